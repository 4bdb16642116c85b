/*
 * Shows a hint and one value from a list of choices, with left and right controls that step
 * through the list and wrap around at either end. The constructor inflates the layout and reads
 * the hint and choices from XML attributes. The text views are bound and filled only in
 * onFinishInflate. selectedIndex is the only selection state, and getValue, the click handlers and
 * setSelectedIndex all read the list through it.
 */
package com.lorrodex.teritorio.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.R;

import java.util.Arrays;
import java.util.List;

public class ChooserTextView extends FrameLayout {

    @BindView(R.id.chooser_value)
    protected TextView valueView;
    @BindView(R.id.chooser_hint)
    protected TextView hintView;
    private String hint;
    private List<? extends CharSequence> values;
    /**
     * Index into values, starting at 0. The click handlers and setSelectedIndex keep it within
     * 0..size-1, and setValues resets it to 0.
     */
    private int selectedIndex;

    public ChooserTextView(Context context) {
        super(context);
        init(context, null);
    }

    public ChooserTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ChooserTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Inflates layout_input_chooser into this frame. attrs is null when the view is built from
     * code, which leaves hint and values null.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.layout_input_chooser, this);

        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.ChooserTextView, 0, 0);

            // Entry 0 of the ChooserTextView styleable is read as the hint and entry 1 as the
            // array of choices. Without that array, values stays null and the arrows do nothing.
            hint = typedArray.getString(0);
            CharSequence[] arrayValues = typedArray.getTextArray(1);
            if (arrayValues != null)
                this.values = Arrays.asList(arrayValues);

            typedArray.recycle();
        }
    }

    public String getHint() {
        return hint;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns null when no list was ever given.
     */
    public CharSequence getValue() {
        if (values == null) {
            return null;
        }
        return values.get(selectedIndex);
    }

    public List<? extends CharSequence> getValues() {
        return values;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The view fields stay null until binding here, so setValues, which writes to valueView,
        // needs this to have run.
        ButterKnife.bind(this, this);

        hintView.setText(hint);
        if (values != null)
            valueView.setText(values.get(selectedIndex));
    }

    @OnClick(R.id.chooser_left)
    void onLeftClick() {
        if (values == null)
            return;
        // Wraps below 0 to the last index: with 3 values, index 0 becomes 2.
        selectedIndex--;
        if (selectedIndex < 0)
            selectedIndex = values.size() - 1;
        valueView.setText(values.get(selectedIndex));
    }

    @OnClick(R.id.chooser_right)
    void onRightClick() {
        if (values == null)
            return;
        selectedIndex++;
        // Wraps past the end back to 0: with 3 values, index 2 becomes 0.
        if (selectedIndex >= values.size())
            selectedIndex = 0;
        valueView.setText(values.get(selectedIndex));
    }

    /**
     * The hint is stored even before binding, and onFinishInflate shows it then.
     */
    public void setHint(String hint) {
        this.hint = hint;
        if (hintView != null)
            hintView.setText(hint);
    }

    public void setSelectedIndex(int index) {

        // With no list, or an index below 0 or at or past its size, nothing happens and the current
        // selection stays.
        if (values == null || index < 0 || index >= values.size()) {
            return;
        }

        this.selectedIndex = index;
        valueView.setText(values.get(selectedIndex));
    }

    /**
     * Resets the selection to the first entry. The list must be non-empty, because get(0) on an
     * empty list throws IndexOutOfBoundsException.
     */
    public void setValues(List<? extends CharSequence> values) {
        this.values = values;
        this.selectedIndex = 0;
        valueView.setText(values.get(selectedIndex));
    }
}
