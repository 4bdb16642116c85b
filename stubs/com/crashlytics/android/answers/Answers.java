package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stands in for Crashlytics Answers (not served): the called member only, writing each event to
 * the log instead of sending it.
 */
public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logPurchase(PurchaseEvent event) {
        Log.i("Answers", "purchase " + event);
    }
}
