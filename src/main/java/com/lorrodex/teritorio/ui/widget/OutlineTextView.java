/*
 * Draws text with a colored outline by rendering it twice per frame: first filled in the normal
 * text color, then stroked in the outline color and width on top. Color and width come from XML
 * attributes, defaulting to black and 1dp.
 */
package com.lorrodex.teritorio.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.lorrodex.teritorio.R;

public class OutlineTextView extends AppCompatTextView {
    private float outlineWidth;
    private int outlineColor;

    public OutlineTextView(Context context) {
        super(context);
        initAttributes(null);
    }

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public OutlineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        float defaultWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.OutlineTextView);
            // Styleable index 0 is the outline color and 1 its width; the 1dp default becomes 2px
            // at a display density of 2.
            outlineColor = a.getColor(0, 0xFF000000);
            outlineWidth = a.getDimension(1, defaultWidth);
            a.recycle();
        } else {
            outlineColor = 0xFF000000;
            outlineWidth = defaultWidth;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Paint paint = getPaint();
        // The style is reset because the previous frame left the paint in STROKE mode.
        paint.setStyle(Paint.Style.FILL);
        super.onDraw(canvas);

        int currentColor = getCurrentTextColor();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outlineWidth);
        setTextColor(outlineColor);
        super.onDraw(canvas);

        // Restores the real text color so getCurrentTextColor returns it and the next frame fills
        // with it.
        setTextColor(currentColor);
    }
}
