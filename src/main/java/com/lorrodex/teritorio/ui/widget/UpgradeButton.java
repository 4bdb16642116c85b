/*
 * An upgrade panel with a title, a start button and a stop button, inflated from a layout and
 * bound in onFinishInflate. All visibility decisions go through updateVisibility. When disabled,
 * the whole panel is hidden. Otherwise, the start button shows when no upgrade is pending and the
 * stop button shows when one is, and the title shows only when it is non-empty. Calling
 * setUpgradePending re-enables the panel.
 */
package com.lorrodex.teritorio.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrodex.teritorio.R;

public class UpgradeButton extends LinearLayout {

    @BindView(R.id.upgrade_text)
    TextView textView;

    @BindView(R.id.upgrade_start)
    TextView startButton;

    @BindView(R.id.upgrade_stop)
    TextView stopButton;

    protected boolean upgradePending;
    protected String titleText;
    protected String buttonText;
    protected boolean upgradeEnabled = true;

    public UpgradeButton(Context context) {
        super(context);
        init(context, null);
    }

    public UpgradeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public UpgradeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        inflate(context, R.layout.upgrade_button, this);
    }

    /**
     * Requires bound views. The title is hidden for null or empty text.
     */
    protected void updateVisibility() {
        if (upgradeEnabled) {
            setVisibility(View.VISIBLE);
            startButton.setVisibility(upgradePending ? View.GONE : View.VISIBLE);
            stopButton.setVisibility(upgradePending ? View.VISIBLE : View.GONE);
            textView.setVisibility(!TextUtils.isEmpty(titleText) ? View.VISIBLE : View.GONE);
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);

        updateVisibility();
    }

    /**
     * The stored text is only pushed to the start button. Nothing here reads the field back.
     */
    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;

        startButton.setText(buttonText);
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;

        textView.setText(titleText);
        // Can only reveal the title. A null or empty title is hidden again by the next
        // updateVisibility.
        if (titleText != null && textView.getVisibility() == GONE) {
            textView.setVisibility(VISIBLE);
        }
    }

    public void setUpgradeEnabled(boolean upgradeEnabled) {
        this.upgradeEnabled = upgradeEnabled;

        updateVisibility();
    }

    public void setUpgradePending(boolean upgradePending) {
        this.upgradePending = upgradePending;
        // Setting a pending state always re-enables the panel, undoing any earlier
        // setUpgradeEnabled(false).
        this.upgradeEnabled = true;

        updateVisibility();
    }
}
