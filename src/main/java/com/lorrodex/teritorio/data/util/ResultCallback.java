/*
 * Callback base where only onMessage is required; the other hooks default to preloading, no-op
 * start and finish, and no title.
 */
package com.lorrodex.teritorio.data.util;

public abstract class ResultCallback {

    public abstract void onMessage(String message);

    public boolean preloadAd() {
        return true;
    }

    public void onStart() {

    }

    public void onFinish() {

    }

    public String getTitle() {
        return null;
    }
}
