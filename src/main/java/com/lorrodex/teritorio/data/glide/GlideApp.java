/*
 * Static entry points that pass a context, fragment, activity or view to Glide.with and cast the
 * returned request manager to GlideRequests, so callers get builders typed as GlideRequest.
 */
package com.lorrodex.teritorio.data.glide;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;

/**
 * Entry point that hands out {@link GlideRequests} instead of plain request managers.
 */
public final class GlideApp {

    /**
     * The cast throws ClassCastException unless Glide has been set up to create GlideRequests
     * instances.
     */
    public static GlideRequests with(Context context) {
        return (GlideRequests) Glide.with(context);
    }

    public static GlideRequests with(Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    public static GlideRequests with(FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    public static GlideRequests with(View view) {
        return (GlideRequests) Glide.with(view);
    }
}
