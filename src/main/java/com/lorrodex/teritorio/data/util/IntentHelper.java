/*
 * Starts system intents from a context. openLink views a URL in whatever app handles it, and
 * throws ActivityNotFoundException if none does. shareImage sends an image URI through a chooser.
 */
package com.lorrodex.teritorio.data.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentHelper {

    public static void openLink(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void shareImage(Context context, Uri image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, image);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
