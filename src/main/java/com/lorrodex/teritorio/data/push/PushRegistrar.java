/*
 * Thin entry points for push registration: register asks PushTokenUpdateService to send the token
 * only when a user is cached and the token isn't yet marked as sent, while unregister always asks
 * it to drop the instance id.
 */
package com.lorrodex.teritorio.data.push;

import android.content.Context;

import com.lorrodex.teritorio.data.account.CacheManager;

public class PushRegistrar {

    private static final String TAG = "a";

    public static void register(Context context) {
        if (CacheManager.getInstance().getUser() != null && !CacheManager.getInstance().isPushTokenSent()) {
            PushTokenUpdateService.startRegister(context);
        }
    }

    public static void unregister(Context context) {
        PushTokenUpdateService.startUnregister(context);
    }
}
