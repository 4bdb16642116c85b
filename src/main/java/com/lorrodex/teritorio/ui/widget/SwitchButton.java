/*
 * A fixed-size on/off toggle with its own fonts, colors and background. Each change of checked
 * state, whether from a tap or from code, goes through the overridden setChecked. That method
 * moves the label to the right when on and to the left when off, and swaps its color. The last
 * listener handed to setOnCheckedChangeListener is kept in a field so that setCheckState can
 * detach it for one change and then put it back.
 */
package com.lorrodex.teritorio.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ToggleButton;

import com.lorrodex.teritorio.R;

public class SwitchButton extends ToggleButton {

    private OnCheckedChangeListener checkedChangeListener;

    private int onColor;
    private int offColor;

    private int paddingLeft;
    private int paddingRight;

    public SwitchButton(Context context) {
        super(context);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Colors and paddings are loaded before the closing setChecked(false), so the label's first
     * gravity, color and padding use the loaded values rather than zero.
     */
    private void init() {
        onColor = ContextCompat.getColor(getContext(), R.color.switch_on);
        offColor = ContextCompat.getColor(getContext(), R.color.switch_off);

        paddingLeft = dpToPx(8);
        paddingRight = dpToPx(12);

        setTextSize(13);
        setShadowLayer(10, 0, 10, Color.BLACK);
        setBackgroundResource(R.drawable.switch_selector);
        setTextOn(getResources().getString(R.string.switch_on));
        setTextOff(getResources().getString(R.string.switch_off));
        setChecked(false);
        // Clears any text transformation the inherited button style may apply, so the on/off
        // strings show exactly as written in resources.
        setTransformationMethod(null);
        setSoundEffectsEnabled(false);
        setTypeface(ResourcesCompat.getFont(getContext(), R.font.russo_one_regular));
    }

    /**
     * Converts through the display density and truncates to int, e.g. 8 dp at density 2.0 gives 16
     * px.
     */
    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Ignores both measure specs: the switch is always 68×38 dp, e.g. 136×76 px at density 2.0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(dpToPx(68), dpToPx(38));
    }

    /**
     * Changes the state without notifying the listener, by detaching it for the one setChecked
     * call and then restoring the stored one.
     */
    public void setCheckState(final boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        int gravity = Gravity.CENTER_VERTICAL;
        if (checked) {
            gravity |= Gravity.RIGHT;
        } else {
            gravity |= Gravity.LEFT;
        }
        setGravity(gravity);
        setTextColor(checked ? onColor : offColor);
        setPadding(paddingLeft, getPaddingTop(), paddingRight, getPaddingBottom());
    }

    /**
     * Stores the listener as well so setCheckState can put it back after detaching it.
     */
    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }
}
