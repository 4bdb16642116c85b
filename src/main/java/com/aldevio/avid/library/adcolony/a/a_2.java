/*
 * Keeps one shared list of entries, each built from an Activity, and adds an entry only when none
 * already matches that activity. b() drops entries whose activity is null, destroyed or finishing.
 * It then returns the decor view of the last remaining entry whose window has focus and is shown,
 * or an empty list.
 */
package com.aldevio.avid.library.adcolony.a;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class a_2 {

    /**
     * Created eagerly when the class loads; a() hands back this one instance, so every caller
     * shares the same list.
     */
    private static a_2 a = new a_2();
    private final ArrayList<com.aldevio.avid.library.adcolony.h.a_2> b = new ArrayList<com.aldevio.avid.library.adcolony.h.a_2>();

    public static a_2 a() {
        return a;
    }

    /**
     * Returns null unless the activity exists, its window exists and has focus, and the decor view
     * is shown, so unfocused or hidden windows are never reported.
     */
    private View b(com.aldevio.avid.library.adcolony.h.a_2 activityRef) {
        Activity owner = activityRef.a();
        if (owner == null) {
            return null;
        }
        Window window = owner.getWindow();
        if ((window == null) || !owner.hasWindowFocus()) {
            return null;
        }
        View view = window.getDecorView();
        if ((view == null) || (!view.isShown())) {
            return null;
        }
        return view;
    }

    /**
     * The b(activity) lookup keeps repeated calls for the same activity from adding duplicate
     * entries.
     */
    public void a(Activity activity) {
        com.aldevio.avid.library.adcolony.h.a_2 ref = b(activity);
        if (ref == null) {
            b.add(new com.aldevio.avid.library.adcolony.h.a_2(activity));
        }
    }

    /**
     * Treats a null activity as gone. isDestroyed() exists only from API 17, so older devices fall
     * back to isFinishing().
     */
    boolean a(com.aldevio.avid.library.adcolony.h.a_2 activityRef) {
        Activity activity = activityRef.a();
        if (activity == null) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= 17) {
            return activity.isDestroyed();
        }
        return activity.isFinishing();
    }

    com.aldevio.avid.library.adcolony.h.a_2 b(Activity activity) {
        for (com.aldevio.avid.library.adcolony.h.a_2 ref : b) {
            if (ref.b(activity)) {
                return ref;
            }
        }
        return null;
    }

    /**
     * Removing through the iterator allows pruning during the walk without a
     * ConcurrentModificationException. Only the last usable view is kept, so the list holds zero
     * or one view. For example, with entries A (focused, shown) and B (finishing), B is removed
     * and the result is [A's decor view].
     */
    public List<View> b() {
        List<View> list = new ArrayList<View>();
        View last = null;
        Iterator<com.aldevio.avid.library.adcolony.h.a_2> iter = b.iterator();
        while (iter.hasNext()) {
            com.aldevio.avid.library.adcolony.h.a_2 ref = iter.next();
            if (a(ref)) {
                iter.remove();
            } else {
                View view = b(ref);
                if (view != null) {
                    last = view;
                }
            }
        }
        if (last != null) {
            list.add(last);
        }
        return list;
    }

    public void c() {
        b.clear();
    }
}
