package com.unity.plugins;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.unity3d.player.UnityPlayer;

/**
 * Stands in for the penalty game's Unity plugin (not served). The stand-in game plays no shot:
 * it keeps the game parameters and ends the game at once, telling the host as the plugin does.
 */
public class PenaltyPlugin {
    public static String lastGame;

    public static void initGame(String json) {
        lastGame = json;
        send("QUIT");
    }

    public static void send(final String action) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (UnityPlayer.currentActivity != null) {
                    LocalBroadcastManager.getInstance(UnityPlayer.currentActivity).sendBroadcast(
                            new Intent("com.lorrodex.teritoriofields.UNITY_BROADCAST_ACTION").putExtra("action", action));
                }
            }
        });
    }
}
