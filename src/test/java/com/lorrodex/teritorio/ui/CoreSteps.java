package com.lorrodex.teritorio.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baneizalfe.cropimage.CropImageActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.User;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Collections;
import java.util.Scanner;

/** What a user does on the core screens: tap a text shown on screen, tap a dialog's button. */
public final class CoreSteps {

    /** A small picture (2 by 2 pixels). */
    public static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEUlEQVR4nGP4z8AARAxg8j8AG/ID/fPnS7EAAAAASUVORK5CYII=");

    /** A player signed in on this device, whom the launcher has loaded (as the screens after it find them). */
    public static User signedInAs(String token) {
        StandIn.signedIn(token);
        User[] loaded = new User[1];
        ApiClient.getService().getMe().subscribe(response -> CacheManager.getInstance().setUser(loaded[0] = response.body()));
        StandIn.await(() -> loaded[0] != null);
        return loaded[0];
    }

    /** Waits for the screen the app starts next and checks its type (null: a system screen), without starting it. */
    public static Intent nextIntent(Class<? extends Activity> type) {
        Intent[] started = new Intent[1];
        StandIn.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type == null ? null : type.getName(), started[0].getComponent() == null ? null : started[0].getComponent().getClassName());
        return started[0];
    }

    /**
     * The phone's gallery app holds this one photo, and the app may read it.
     */
    public static Uri galleryHolds(byte[] picture) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
        Uri photo = Uri.parse("content://com.example.gallery/photos/1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(picture));
        return photo;
    }

    /**
     * The app may use the camera. FileProvider keeps its paths in a static cache, which Robolectric
     * keeps from test to test: it would still point at an earlier test's files folder.
     */
    public static void cameraAllowed() throws ReflectiveOperationException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** The player picks the gallery's photo in the screen's photo dialog; the crop screen returns it. */
    public static void pickPhoto(Activity screen, Uri photo) {
        tapInDialog(R.id.pick_gallery_photo);
        shadowOf(screen).receiveResult(nextIntent(null), Activity.RESULT_OK, new Intent().setData(photo));
        returnTo(screen, StandIn.next(CropImageActivity.class));
    }

    /** Taps the view and lets the tap's work run (a tap right after another one is otherwise ignored). */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the clickable view (or its nearest clickable parent) that shows this text. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        click(view);
    }

    /** Taps the button with this id in the dialog shown last (and lets the tap's work run). */
    public static void tapInDialog(int id) {
        // the dialog's views are attached to its window on the next frame; a tap before that
        // would leave ButterKnife's taps switched off for good
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** The link in the last mail the game's server sent to this address. */
    public static String mailedLink(String to) {
        try {
            URL url = new URL(System.getProperty("teritorio.api.url") + "standin/mail?to=" + URLEncoder.encode(to, "UTF-8"));
            try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
                return in.useDelimiter("\\A").next();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The player as the game's server has him now (read as the app does, with his token). */
    public static JsonObject onServer(String token) {
        try {
            URLConnection me = new URL(System.getProperty("teritorio.api.url") + "users/me").openConnection();
            me.setRequestProperty("Authorization", "bearer " + token);
            try (Reader in = new InputStreamReader(me.getInputStream(), "UTF-8")) {
                return new JsonParser().parse(in).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Google's sign-in screen, started by the screen, returns this signed-in account. */
    public static void googleSignsIn(Activity screen, String idToken) {
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GoogleSignInAccount account;
        try {
            // the account as Play services keeps it (its JSON form)
            account = GoogleSignInAccount.zaa("{\"id\":\"id-" + idToken + "\",\"tokenId\":\"" + idToken
                    + "\",\"expirationTime\":\"" + Long.MAX_VALUE / 1000 + "\",\"obfuscatedIdentifier\":\"account-" + idToken + "\",\"grantedScopes\":[]}");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        Intent result = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, result);
    }

    /** Facebook's login screen, started by the screen, returns a token with the e-mail permission for this user. */
    public static void facebookSignsIn(Activity screen, String userId, String token) {
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken granted = new AccessToken(token, FacebookSdk.getApplicationId(), userId,
                Collections.singletonList("email"), null, null, null, null);
        try {
            // the login screen's result, as Facebook's own screen makes it
            Method result = Class.forName("com.facebook.login.LoginClient$Result")
                    .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
            result.setAccessible(true);
            shadowOf(screen).receiveResult(login, Activity.RESULT_OK, new Intent()
                    .putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, granted)));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The finished screen's result reaches the screen that started it for a result. */
    public static void returnTo(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
