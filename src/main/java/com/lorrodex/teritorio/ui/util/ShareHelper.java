/*
 * Turns a view, or a given bitmap, into an image in the device's media store and opens a share
 * intent for it, after asking for external storage write permission through Dexter. shareView and
 * shareViewHidingControl share one path. The view and an optional control are held by weak
 * references; the control is hidden while the view is drawn and shown again afterwards or on
 * denial. A successful view share also logs an analytics event through App, while shareBitmap only
 * shares.
 */
package com.lorrodex.teritorio.ui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.util.IntentHelper;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.BasePermissionListener;

import java.lang.ref.WeakReference;

public class ShareHelper {

    /**
     * Same as shareViewHidingControl with no control to hide.
     */
    public static void shareView(Activity activity, View view, String title) {
        ShareHelper.shareViewHidingControl(activity, view, title, null);
    }

    public static void shareViewHidingControl(Activity activity, View view,
                                              final String title, View controlToHide) {

        // The permission callback may arrive later, so the views are only weakly held; if the view
        // has been collected by then, nothing is drawn or shared.
        final WeakReference<View> contentRef = new WeakReference<>(controlToHide);
        final WeakReference<View> viewRef = new WeakReference<>(view);

        Dexter.withActivity(activity)
                .withPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new BasePermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {

                        if (viewRef.get() == null) {
                            return;
                        }
                        Context context = viewRef.get().getContext();
                        View view = viewRef.get();

                        // The control is hidden before drawing so it does not appear in the image.
                        if (contentRef.get() != null) {
                            contentRef.get().setVisibility(View.GONE);
                        }

                        Bitmap bitmap;
                        // A RecyclerView is drawn into a screen-sized bitmap filled with the
                        // primary color. The content is shifted down by margin_medium and clipped
                        // so it ends at the screen's bottom edge. Example: on a 1080x1920 screen
                        // with a 48 px margin, the list is drawn at bitmap rows 48 to 1920.
                        if (view instanceof RecyclerView) {
                            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                            bitmap = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels,
                                    Bitmap.Config.ARGB_4444);
                            Canvas canvas = new Canvas(bitmap);
                            canvas.drawColor(ContextCompat.getColor(view.getContext(),
                                    R.color.colorPrimary));
                            int margin = context.getResources().
                                    getDimensionPixelOffset(R.dimen.margin_medium);
                            canvas.translate(0, margin);
                            canvas.clipRect(0, 0, displayMetrics.widthPixels,
                                    displayMetrics.heightPixels - margin);

                            // Re-lays out the list from top 0 to the full screen height before
                            // drawing; this changes the view's own bounds.
                            view.layout(view.getLeft(), 0, view.getRight(), displayMetrics.heightPixels);
                            view.draw(canvas); // convert list to Bitmap
                        } else {
                            // Any other view is drawn at its measured size, so it must already be
                            // measured, because createBitmap rejects a zero width or height.
                            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                                    Bitmap.Config.ARGB_4444);
                            Canvas canvas = new Canvas(bitmap);
                            canvas.drawColor(ContextCompat.getColor(view.getContext(),
                                    R.color.colorPrimary));
                            view.draw(canvas); // convert view to Bitmap
                        }

                        // insertImage returns the new image's URI string, or null if the insert
                        // fails; the title becomes the image title.
                        String path = MediaStore.Images.Media.insertImage(
                                context.getContentResolver(), bitmap, title, null);

                        // The control is shown again whether or not the insert succeeded.
                        if (contentRef.get() != null) {
                            contentRef.get().setVisibility(View.VISIBLE);
                        }

                        // Sharing and the analytics event happen only when the image was stored.
                        if (path != null) {
                            IntentHelper.shareImage(context, Uri.parse(path));
                            Bundle params = new Bundle();
                            params.putString("name", title);
                            App.getInstance().logEvent("Share with friends", params);
                        }
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        if (contentRef.get() != null) {
                            contentRef.get().setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // The request continues without showing any rationale to the user.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * The context must be an Activity, because it is cast for Dexter; the image is titled with the
     * app name.
     */
    public static void shareBitmap(final Context context, final Bitmap bitmap) {

        final WeakReference<Context> contextRef = new WeakReference<>(context);

        Dexter.withActivity((Activity) context)
                .withPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new BasePermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {

                        // If the context has been collected before permission arrives, the bitmap
                        // is not saved or shared.
                        if (contextRef.get() == null) {
                            return;
                        }
                        Context context = contextRef.get();
                        String path = MediaStore.Images.Media.insertImage(
                                context.getContentResolver(), bitmap,
                                context.getString(R.string.app_name), null);

                        if (path != null) {
                            IntentHelper.shareImage(context, Uri.parse(path));
                        }
                    }
                }).check();
    }
}
