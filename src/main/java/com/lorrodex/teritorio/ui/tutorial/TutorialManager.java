/*
 * Tracks how many times each tutorial showcase has been shown, keeping counts in a private
 * SharedPreferences file under keys built from the tutorial id. A showcase should be shown only
 * while its count is under a limit and no tutorial overlay is already attached to the activity's
 * window. Registered ids live only in an in-memory list, separate from the stored counts. Builders
 * for overlays are created per activity and id.
 */
package com.lorrodex.teritorio.ui.tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.widget.TutorialOverlay;

import java.util.ArrayList;
import java.util.List;

public class TutorialManager {
    private static TutorialManager instance;

    /**
     * List of all registered tutorial IDs.
     */
    private List<String> tutorialIds = new ArrayList();

    private SharedPreferences prefs;

    public static TutorialManager getInstance() {
        if (instance == null) {
            instance = new TutorialManager();
        }
        return instance;
    }

    /**
     * Needs the App instance to exist, since preferences are opened from its application context.
     */
    public TutorialManager() {
        prefs = App.getInstance().getApplicationContext().getSharedPreferences("com.lorrodex.teritorio.Tutorial",
                Context.MODE_PRIVATE);
    }

    public void register(String id) {
        tutorialIds.add(id);
    }

    public boolean isTutorialShowing(Activity activity) {
        // A tutorial counts as showing when a view with the tutorial container id is present
        // anywhere in the window's decor view.
        return activity.getWindow().getDecorView().findViewById(R.id.tutorial_container) != null;
    }

    public boolean shouldShowShowcase(Activity activity, String id) {
        return shouldShowShowcaseLimit(activity, id, 1);
    }

    public boolean shouldShowShowcaseLimit(Activity activity, String id, int limit) {
        // With limit 1, a count of 0 allows the showcase; after one incrementShowcaseCount the
        // count is 1 and it is refused.
        return getShowcaseCount(id) < limit && !isTutorialShowing(activity);
    }

    public TutorialOverlay.Builder createBuilder(Activity activity, String id) {
        return new TutorialOverlay.Builder(activity, id);
    }

    public boolean isRegistered(String id) {
        return tutorialIds.contains(id);
    }

    public void unregister(String id) {
        tutorialIds.remove(id);
    }

    public int getShowcaseCount(String id) {
        // Ids never incremented read as 0.
        return prefs.getInt("showcase_count_" + id, 0);
    }

    public void incrementShowcaseCount(String id) {
        int count = getShowcaseCount(id);
        // apply writes to disk in the background, but the in-memory preferences see the new value
        // at once.
        prefs.edit().putInt("showcase_count_" + id, ++count).apply();
    }
}
