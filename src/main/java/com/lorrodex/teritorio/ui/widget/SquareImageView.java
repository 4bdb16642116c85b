/*
 * An image view that is always as tall as it is wide, measured from whatever width its layout spec
 * gives.
 */
package com.lorrodex.teritorio.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(final Context context) {
        super(context);
    }

    public SquareImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal measure pass has to run first so that getMeasuredWidth returns the width
        // resolved from the spec before the height is overwritten with it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height always follows the measured width.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
