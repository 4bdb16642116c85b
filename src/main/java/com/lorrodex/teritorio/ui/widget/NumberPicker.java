/*
 * Integer stepper made of an input field between a decrement and an increment button, with a
 * cleared state that reports no value. Button presses and the bound setters pass through
 * applyValue, which runs the optional validator and then clamps to the min and max bounds, while
 * typed text updates value directly. linkTo couples two pickers so this one stays strictly below
 * the other unless the other is cleared.
 */
package com.lorrodex.teritorio.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnLongClick;
import butterknife.OnTextChanged;

import com.lorrodex.teritorio.R;

public class NumberPicker extends LinearLayout {

    @BindView(R.id.number_picker_input)
    EditText valueView;

    private boolean ignoreNextChange;
    private boolean cleared;
    private int value;
    private int minValue;
    private int maxValue;
    private ValueValidator validator;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        if (attrs != null) {
            TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NumberPicker, defStyleAttr, 0);
            // Styleable indices: 0 is cleared, 1 the initial value, 2 the maximum (default
            // Integer.MAX_VALUE) and 3 the minimum (default 0).
            value = array.getInteger(1, 0);
            cleared = array.getBoolean(0, false);
            minValue = array.getInteger(3, 0);
            maxValue = array.getInteger(2, Integer.MAX_VALUE);
            array.recycle();
        } else {
            cleared = false;
            value = 0;
            minValue = 0;
            maxValue = Integer.MAX_VALUE;
        }
    }

    private void applyValue(int enteredValue) {
        cleared = false;
        value = enteredValue;
        if (validator != null) {
            value = validator.validate(enteredValue);
        }
        // the bounds are checked against the validated value
        if (value > maxValue) {
            value = maxValue;
        } else if (value < minValue) {
            value = minValue;
        }

        // Marks the change that setText is about to fire as internal, so onTextChanged does not
        // parse it back into value.
        ignoreNextChange = true;
        valueView.setText(String.valueOf(value));
        valueView.setSelection(valueView.getText().length());
    }

    public void clearValue() {
        // value keeps its last number: setText(null) empties the field and onTextChanged ignores
        // empty text, so only getCurrentValueOrNull reflects the clearing.
        cleared = true;
        NumberPicker.this.valueView.setText(null);
    }

    public void linkTo(final NumberPicker other) {
        // Replaces any validator on both pickers. Each pushes its picker past the opposite one
        // only while that one is not cleared: with this at 3 and the other at 5, raising this to 5
        // yields 4, and lowering the other to 3 yields 4.
        validator = new ValueValidator() {
            @Override
            public int validate(int value) {
                if (value >= other.value) {
                    if (!other.cleared)
                        value = other.value - 1;
                }
                return value;
            }
        };
        other.validator = new ValueValidator() {
            @Override
            public int validate(int value) {
                if (value <= NumberPicker.this.value) {
                    if (!NumberPicker.this.cleared)
                        value = NumberPicker.this.value + 1;
                }
                return value;
            }
        };
    }

    public int getCurrentValue() {
        return value;
    }

    public Integer getCurrentValueOrNull() {
        return cleared ? null : value;
    }

    @Override
    protected void onFinishInflate() {
        // Runs only when the picker is inflated from XML; valueView, and so every method that
        // writes to it, is usable only after this binding.
        super.onFinishInflate();
        inflate(getContext(), R.layout.layout_number_picker, this);
        ButterKnife.bind(this, this);

        if (!cleared)
            valueView.setText(String.valueOf(value));
    }

    @OnFocusChange(R.id.number_picker_input)
    void onFocusChange(boolean hasFocus) {
        if (!hasFocus) {
            // On losing focus, a typed number goes through the validator and the bounds only when
            // the validator would change it.
            if (value != validator.validate(value))
                applyValue(value);
        }
    }

    @OnClick(R.id.number_picker_left)
    void onLeftClick() {
        int newValue = value - 1;
        applyValue(newValue);
    }

    @OnLongClick(R.id.number_picker_left)
    boolean onLeftLongClick() {
        // Long presses step by ten; returning true consumes the press so the click handler does
        // not fire as well.
        int newValue = value - 10;
        applyValue(newValue);
        return true;
    }

    @OnClick(R.id.number_picker_right)
    void onRightClick() {
        int newValue = value + 1;
        applyValue(newValue);
    }

    @OnLongClick(R.id.number_picker_right)
    boolean onRightLongClick() {
        int newValue = value + 10;
        applyValue(newValue);
        return true;
    }

    @OnTextChanged(R.id.number_picker_input)
    void onTextChanged(CharSequence text, int start, int before, int count) {
        if (ignoreNextChange) {
            ignoreNextChange = false;
        } else {
            if (text.length() > 0) {
                // Typed text bypasses the validator and the bounds until applied. Text that is not
                // an int leaves value as it was.
                try {
                    value = Integer.parseInt(text.toString());
                } catch (NumberFormatException e) {
                    // keep the previous value
                }
            }
        }
    }

    /**
     * Skips the validator and the bounds and leaves ignoreNextChange unset, so onTextChanged
     * parses the same number back into value.
     */
    public void setCurrentValue(int value) {
        cleared = false;
        this.value = value;
        valueView.setText(String.valueOf(this.value));
    }

    public void setMaxValue(int value) {
        // Re-clamps the current value through applyValue. If the bounds cross, the max check runs
        // first: with min 10 and max 5, a value of 7 becomes 5 and a value of 3 becomes 10.
        maxValue = value;
        applyValue(this.value);
    }

    public void setMinValue(int value) {
        minValue = value;
        applyValue(this.value);
    }

    public void setValidator(ValueValidator validator) {
        this.validator = validator;
    }

    interface ValueValidator {
        int validate(int value);
    }
}
