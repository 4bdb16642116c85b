/*
 * Static helpers for Android windows, dialogs and views: dp conversion, immersive full-screen
 * system UI flags, keyboard detection and hiding, grid cell filling, and a custom-layout toast.
 * showDialog and restoreDialogFlags work as a pair. The dialog window is made non-focusable before
 * it is shown. After show, the immersive flags are set on its decor view and focus is allowed
 * again, keeping the full-screen state while the dialog is open.
 */
package com.lorrodex.teritorio.ui.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.GridLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class UiUtils {

    /**
     * Result is truncated toward zero; at density 2.0, 16 dp gives 32 px.
     */
    public static int dpToPx(Context context, int dp) {
        int px = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                        context.getResources().getDisplayMetrics());

        return px;
    }

    public static void showDialog(Dialog dialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && dialog.getWindow() != null) {

            // Non-focusable only for the call to show; restoreDialogFlags clears it again.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            // Also keeps the screen on while the dialog is up and adjusts how the window interacts
            // with the input method.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        dialog.show();

        restoreDialogFlags(dialog);
    }

    /**
     * Lays content out as if the system bars were hidden, without hiding them.
     */
    public static void setStableLayout(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }
    }

    public static void enableImmersiveMode(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // FLAG_FULLSCREEN is added only when it is not already set.
            if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // Sticky immersive mode hides both bars; a swipe shows them only for a moment.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * The threshold scales with density: at density 3.0, more than 384 px of covered height counts
     * as an open keyboard.
     */
    public static boolean isKeyboardOpen(View rootView) {

        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        // The visible frame's bottom moves up when the keyboard covers part of the window.
        int heightDiff = rootView.getBottom() - r.bottom;

        return heightDiff > 128 * dm.density;
    }

    public static void hideKeyboard(View rootView) {
        InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    /**
     * Called right after show, it applies the immersive flags to the dialog's own decor view and
     * then lets the dialog take focus.
     */
    public static void restoreDialogFlags(Dialog dialog){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && dialog.getWindow() != null) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);

            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

    }

    /**
     * The view's params must be GridLayout.LayoutParams or the cast throws; weight 1 on both axes
     * with FILL gravity makes it fill its cell.
     */
    public static void centerInGrid(View view) {
        GridLayout.LayoutParams params = (GridLayout.LayoutParams) view.getLayoutParams();
        params.columnSpec = GridLayout.spec(
                GridLayout.UNDEFINED, 1f);
        params.rowSpec = GridLayout.spec(
                GridLayout.UNDEFINED, 1f);
        params.setGravity(Gravity.FILL);

    }

    /**
     * Shows a centered long toast with the given layout and calls show a second time 2000 ms later
     * from the layout's handler.
     */
    @SuppressLint("InflateParams")
    public static Toast makeToast(Context context, int layoutResId) {

        final Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);

        LayoutInflater inflater = LayoutInflater.from(context);
        final View layout = inflater.inflate(layoutResId, null, false);
        toast.setView(layout);
        toast.show();

        layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        }, 2000);

        // The returned toast is already showing, so the caller can only cancel it.
        return toast;
    }
}
