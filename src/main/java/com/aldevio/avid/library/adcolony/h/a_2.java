package com.aldevio.avid.library.adcolony.h;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * A weak reference to an activity that the tracked-activity list holds.
 */
public class a_2 extends WeakReference<Activity> {

    public a_2(Activity activity) {
        super(activity);
    }

    public Activity a() {
        return get();
    }

    /**
     * True when this refers to the given activity.
     */
    public boolean b(Activity activity) {
        return activity != null && activity.equals(get());
    }
}
