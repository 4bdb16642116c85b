/*
 * Builds a popup menu from a title, a list of option buttons and an optional extra view group.
 * Callers chain the set and add methods, then call build or show. build inflates the popup layout
 * and adds one button per option, in the order they were added. The custom view goes after the
 * buttons. The context is held only weakly, so it must still be alive when resource-based options
 * are added and when build or show runs.
 */
package com.lorrodex.teritorio.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrodex.teritorio.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PopupWindowBuilder {

    private WeakReference<Context> contextRef;
    private List<PopupOption> options;
    private ViewGroup customView;
    private String title;
    /**
     * A value of zero or less makes build use an empty BitmapDrawable instead of a resource.
     */
    private int backgroundRes = R.drawable.bg_popup_window;

    public PopupWindowBuilder(Context context) {
        contextRef = new WeakReference<>(context);
        options = new ArrayList<>();
    }

    @SuppressLint("InflateParams")
    public PopupWindow build() {
        Context context = contextRef.get();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.layout_popup_window, null);
        TextView titleView = (TextView) view.findViewById(R.id.popup_window_title);
        if (TextUtils.isEmpty(title))
            titleView.setVisibility(View.GONE);
        else
            titleView.setText(title);

        // The final true makes the popup focusable, so it takes input focus while shown.
        PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(backgroundRes > 0 ? ContextCompat.getDrawable(context, backgroundRes) : new BitmapDrawable());
        window.setOutsideTouchable(true);

        ViewGroup buttonsContainer = (ViewGroup) view.findViewById(R.id.popup_window_options_container);

        for (PopupOption option : options) {
            // Inflating against the container without attaching gives the button the container's
            // layout params. The button is attached later by addView.
            Button button = (Button) inflater.inflate(R.layout.popup_window_button, buttonsContainer, false);
            button.setText(option.text);

            // add icon if present
            if (option.iconRes != 0) button.setCompoundDrawablesWithIntrinsicBounds(option.iconRes, 0, 0, 0);

            // The listener captures this loop's option and the window being built. The option's
            // callback runs before any dismissal.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (option.listener != null) {
                        option.listener.onClick();
                    }
                    if (option.dismissOnClick) window.dismiss();
                }
            });

            buttonsContainer.addView(button);
        }

        // add custom view if present
        if (customView != null) {
            // A view can have only one parent. Detaching it first lets build run repeatedly, with
            // the custom view moving into the newest popup each time.
            if (customView.getParent() instanceof ViewGroup) ((ViewGroup) customView.getParent()).removeView(customView);
            buttonsContainer.addView(customView);
        }

        return window;
    }

    public PopupWindowBuilder setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
        return this;
    }

    /**
     * The text resource is resolved right away, so the stored option holds a string.
     */
    public PopupWindowBuilder addOption(int text, int iconRes, OnOptionClickListener listener, boolean dismissOnClick) {
        options.add(new PopupOption(contextRef.get().getString(text), iconRes, listener, dismissOnClick));
        return this;
    }

    /**
     * Adds an option with no icon that dismisses the popup when clicked.
     */
    public PopupWindowBuilder addOption(int text, OnOptionClickListener listener) {
        addOption(contextRef.get().getString(text), listener, true);
        return this;
    }

    public PopupWindowBuilder addOption(String text, OnOptionClickListener listener, boolean dismissOnClick) {
        options.add(new PopupOption(text, 0, listener, dismissOnClick));
        return this;
    }

    public PopupWindowBuilder setCustomView(ViewGroup customView) {
        this.customView = customView;
        return this;
    }

    public PopupWindowBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public void show(View view) {
        PopupWindow window = build();
        int displayHeight = contextRef.get().getResources().getDisplayMetrics().heightPixels;
        int[] viewPosition = new int[2];
        view.getLocationInWindow(viewPosition);
        // The distance from the view's bottom edge to the bottom of the display. For example, a
        // display 1920 high with the view at y 1700 and 100 high gives 120. With bottom gravity,
        // this lines the popup's bottom up with the view's bottom.
        int offsetFromBottom = displayHeight - viewPosition[1] - view.getHeight();

        int rightOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, contextRef.get().getResources().getDisplayMetrics());
        // The popup is pinned 8dp in from the right edge.
        window.showAtLocation(view, Gravity.BOTTOM | Gravity.RIGHT, rightOffset, offsetFromBottom);
    }

    private class PopupOption {
        String text;
        /**
         * Zero means no icon, and build skips the compound drawable in that case.
         */
        int iconRes;
        OnOptionClickListener listener;
        boolean dismissOnClick;

        PopupOption(String text, int iconRes, OnOptionClickListener listener, boolean dismissOnClick) {
            this.text = text;
            this.listener = listener;
            this.dismissOnClick = dismissOnClick;
            this.iconRes = iconRes;
        }
    }

    public interface OnOptionClickListener {
        void onClick();
    }
}
