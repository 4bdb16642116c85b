/*
 * Sets a view's background to a drawable resource, resolved through the view's own context.
 */
package com.lorrodex.teritorio.data.util;

import android.support.v4.content.ContextCompat;
import android.view.View;

public class ViewUtils {

    public static void setBackground(View view, int drawableId) {
        view.setBackground(ContextCompat.getDrawable(view.getContext(), drawableId));
    }
}
