package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import com.unity.plugins.PenaltyPlugin;

/**
 * Stands in for the Unity engine's player view (native, not served): it draws nothing and takes
 * no input. On its first resume it reports the game as loaded, as the game's plugin does.
 */
public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    private boolean loaded;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    protected void kill() {
    }

    public boolean injectEvent(InputEvent event) {
        return false;
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void lowMemory() {
    }

    public void pause() {
    }

    public void resume() {
        if (!loaded) {
            loaded = true;
            PenaltyPlugin.send("INIT");
        }
    }

    public void quit() {
        if (currentActivity == getContext()) {
            currentActivity = null;
        }
        kill();
    }
}
