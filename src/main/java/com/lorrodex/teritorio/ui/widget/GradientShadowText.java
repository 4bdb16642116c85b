package com.lorrodex.teritorio.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.lorrodex.teritorio.R;

/**
 * A {@link TextView} subclass that draws its text with colored vertical gradient,
 * and has a shadow underneath the text for a more dimensional look.
 */
public class GradientShadowText extends AppCompatTextView {


    /**
     * Colors pair index by index with the matching positions array, so both arrays must have the
     * same length.
     */
    private static final int[] darkColors = {
            0xFF5987B7, 0xFFBFDCFF, 0xFF6892BE, 0xFFCBE3FF, 0xFF5E89B6
    };
    /**
     * Positions are fractions from 0 to 1 along the gradient.
     */
    public static final float[] darkPositions = {
            0.00f, 0.24f, 0.46f, 0.76f, 1.00f
    };

    private static final int[] lightColors = {
            0xFF906000, 0xFFDBA500, 0xFF906000, 0xFFD89800, 0xFFD59900
    };
    public static final float[] lightPositions = {
            0.06f, 0.24f, 0.49f, 0.76f, 1.00f
    };

    private int shadowColor;
    private int[] currentColors;

    private float[] currentPositions;
    private float shadowRadius, shadowDx, shadowDy;
    private Shader gradient;

    public GradientShadowText(Context context) {
        super(context);
        initAttributes(null);
    }

    public GradientShadowText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public GradientShadowText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    /**
     * Defaults to the dark gradient with an opaque black shadow.
     */
    private void initAttributes(AttributeSet attrs) {
        shadowColor = 0xFF000000;
        currentColors = darkColors;
        currentPositions = darkPositions;

        // The shadow is offset right by its radius (0.5dp) and down by 2.5dp.
        shadowRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f,
                getContext().getResources().getDisplayMetrics());
        shadowDx = shadowRadius;
        shadowDy = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f,
                getContext().getResources().getDisplayMetrics());

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.GradientShadowText);
            // Attribute 0 selects the gradient; 1 gives the light one, any other value keeps dark.
            int type = a.getInteger(0, 0);
            if (type == 1) {
                currentColors = lightColors;
                currentPositions = lightPositions;
            }
            a.recycle();
        }
    }

    /**
     * Text is drawn twice. The first pass draws plain text with the shadow, and the second draws
     * the gradient on top with no shadow.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // draw the shadow
        getPaint().setShader(null);
        getPaint().setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        super.onDraw(canvas);
        // Cleared so the gradient pass does not draw a second shadow.
        getPaint().clearShadowLayer();
        // draw the gradient
        getPaint().setShader(gradient);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs from the bottom (y = h) to the top, so the first color sits at the bottom. Built
        // from the colors current at this moment.
        gradient = new LinearGradient(0, h, 0, 0, currentColors, currentPositions, Shader.TileMode.CLAMP);
    }

    /**
     * There are 2 predefined gradient types that can be applied to the text:
     * 1 selects the second one, any other value the first one.
     *
     * @param type the gradient type
     */
    public void setGradientType(int type) {
        if (type == 1) {
            currentColors = lightColors;
            currentPositions = lightPositions;
        } else {
            currentColors = darkColors;
            currentPositions = darkPositions;
        }
        // Once laid out, the gradient is rebuilt at the current height for the new colors.
        if (gradient != null) {
            gradient = new LinearGradient(0, getHeight(), 0, 0, currentColors, currentPositions, Shader.TileMode.CLAMP);
            invalidate();
        }
    }
}
