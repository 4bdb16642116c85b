package com.lorrodex.teritorio.ui.chat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.CoreSteps;
import com.lorrodex.teritorio.ui.clan.ClanSteps;

import org.robolectric.RuntimeEnvironment;

/** What a player does on the chat, challenge, stats and purchase screens. */
public final class SocialSteps {

    /** Another player's own call to the server (form fields as "a=1&b=2"): "status body". */
    public static String call(String token, String method, String path, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("teritorio.api.url") + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Authorization", "bearer " + token);
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return status + " " + (body == null ? "" : new String(readAll(body), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The view showing this text, for a tap (its nearest clickable parent) or a long press. */
    public static View shown(View root, String text) {
        View view = ClanSteps.find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text + " in\n" + StandIn.texts(root));
        }
        while (!view.isClickable() && !view.isLongClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }


    /** A seeded player signed in, cached as the server sends it (as the map leaves it). */
    public static User player(String token) {
        StandIn.signedIn(token);
        final User[] me = new User[1];
        ApiClient.getService().getMe().subscribe(response -> me[0] = response.body());
        StandIn.await(() -> me[0] != null);
        CacheManager.getInstance().setUser(me[0]);
        return me[0];
    }

    /**
     * The player taps share on the screen and picks an app in the chooser: the device's media store
     * takes the picture (Robolectric's keeps none); returns the picture's bytes.
     */
    public static byte[] share(Activity screen, View shareButton) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri saved = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        shadowOf(screen.getContentResolver()).registerOutputStream(saved, picture);
        shareButton.performClick();
        Intent send = CoreSteps.nextIntent(null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));
        return picture.toByteArray();
    }
}
