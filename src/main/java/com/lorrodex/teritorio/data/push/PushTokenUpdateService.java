/*
 * Runs token upload and removal in an IntentService, which handles queued intents one at a time on
 * a worker thread, so the blocking calls inside stay off the main thread. Callers use
 * startRegister or startUnregister, which tag an intent with an action that onHandleIntent routes.
 * A successful upload sets the sent flag in CacheManager that PushRegistrar.register checks, so a
 * failed upload leaves the flag false and a later registration retries.
 */
package com.lorrodex.teritorio.data.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.User;

/**
 * Registers the push notifications token with the server, or deletes the Firebase instance id.
 */
public class PushTokenUpdateService extends IntentService {

    private static final String ACTION_REGISTER = "ACTION_REGISTER";
    private static final String ACTION_UNREGISTER = "ACTION_UNREGISTER";

    private void registerToken() {
        // Does nothing without a cached access token, leaving the sent flag as it was.
        if (CacheManager.getInstance().getAccessToken() == null) {
            return;
        }

        try {
            // getToken can return null before Firebase has generated a token; nothing is sent
            // then, and a later onNewToken in PushMessagingService starts another attempt.
            String token = FirebaseInstanceId.getInstance().getToken();
            if (token != null) {
                User user = ApiClient.getService().updateUser("android", token).blockingGet();
                if (user != null) {
                    // The flag is set only when the server returns a user, so a null reply or any
                    // exception leaves the token marked as unsent.
                    CacheManager.getInstance().setPushTokenSent(true);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static void startRegister(Context context) {
        Intent intent = new Intent(context, PushTokenUpdateService.class);
        intent.setAction(ACTION_REGISTER);
        // startService can throw, for example IllegalStateException when the app is in the
        // background on Android O and later; the request is then dropped.
        try {
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }

    public static void startUnregister(Context context) {
        Intent intent = new Intent(context, PushTokenUpdateService.class);
        intent.setAction(ACTION_UNREGISTER);
        try {
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }

    private void unregisterToken() {
        try {
            // deleteInstanceId blocks on the network and invalidates the current token; the sent
            // flag in CacheManager isn't changed here.
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (Exception ignored) {
        }
    }

    public PushTokenUpdateService() {
        super("PushTokenUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // Intents with any other action, or with none, are ignored.
            if (ACTION_REGISTER.equals(action)) {
                registerToken();
            } else if (ACTION_UNREGISTER.equals(action)) {
                unregisterToken();
            }
        }
    }
}
