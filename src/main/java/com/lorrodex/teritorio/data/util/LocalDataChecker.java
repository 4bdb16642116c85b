package com.lorrodex.teritorio.data.util;

import android.content.Context;

import com.lorrodex.teritorio.data.account.CacheManager;

public class LocalDataChecker {

    /**
     * True when a signed-in player is already stored on this device, so there is nothing to
     * register.
     */
    public static boolean check(Context context) {
        CacheManager cache = CacheManager.getInstance();
        return cache.hasUserToken() && cache.getUser() != null;
    }
}
