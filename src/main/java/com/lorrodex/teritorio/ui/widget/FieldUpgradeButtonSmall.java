/*
 * Shows a compact upgrade button for a field's protection level, switching between an offer to buy
 * the next level and a live countdown while an upgrade runs. setField stores the field and picks
 * the path, and refreshCountdown is meant to be called repeatedly with the current time. When the
 * remaining time reaches zero, refreshCountdown raises the level on the field object itself,
 * redraws the offer and tells the listener. Both paths write the display state inherited from
 * UpgradeBtnSmall before calling updateViews.
 */
package com.lorrodex.teritorio.ui.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.models.Field;
import com.lorrodex.teritorio.data.util.TimeUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class FieldUpgradeButtonSmall extends UpgradeBtnSmall{

    private Field upgradeField;
    private UpgradeListener upgradeListener;

    public FieldUpgradeButtonSmall(Context context) {
        super(context);
    }

    public FieldUpgradeButtonSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FieldUpgradeButtonSmall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Offers the next level only while the current level is below the maximum and a next level
     * exists; otherwise the whole button is hidden with GONE.
     */
    private void updateButtonState() {
        if (upgradeField.getCurrentProtectionLevel() < upgradeField.getMaxProtectionLevel() &&
                upgradeField.getNextProtectionLevel() != null) {
            upgradePending= false;

            SpannableString string = new SpannableString(getContext().getString(R.string.upgrade_to_level, upgradeField.getCurrentProtectionLevel() + 1).toUpperCase());
            // Everything before the last space is drawn at 80% size, leaving the final word at
            // full size. The formatted label must contain a space, because lastIndexOf returns -1
            // otherwise and setSpan rejects a negative end.
            string.setSpan(new RelativeSizeSpan(0.8f), 0, string.toString().lastIndexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            upgradeActionText = string;
            upgrade_action_text.setText(upgradeActionText);
            upgradeButtonText = String.valueOf(upgradeField.getNextProtectionLevelPrice());
            updateViews();

            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    /** Method to refresh this UpgradeButton base on the current countdown time for the field **/
    public void refreshCountdown(DateTime time) {
        if (upgradeField != null) {
            if (upgradeField.isProtectionUpgradeInProgress()) {
                long duration = upgradeField.getNextProtectionLevelRemainingTime(time);
                // A remaining time of zero or less counts as finished, even though the field still
                // reports the upgrade as in progress.
                if (duration > 0) {
                    upgradePending = true;
                    upgradeProgress = upgradeField.getNextProtectionLevelEndProgress(time);
                    upgradeActionText = TimeUtils.formatDuration(duration);
                    upgrade_action_text.setText(upgradeActionText);
                    updateViews();

                    this.setVisibility(VISIBLE);
                } else {
                    upgradePending = false;

                    // The level is raised on the shared Field instance before updateButtonState,
                    // so the new offer is built from the finished level.
                    upgradeField.incrementProtectionLevel();
                    updateButtonState();
                    if (upgradeListener != null)
                        upgradeListener.onUpgradeFinished();
                }
            } else {
                upgradePending = false;

                updateButtonState();
            }

        }
    }

    public void setField(Field upgradeField){
        // upgradeField must not be null, since it is dereferenced at once; the countdown path is
        // seeded with the current time in UTC.
        this.upgradeField = upgradeField;
        if (this.upgradeField.isProtectionUpgradeInProgress()) {
            this.refreshCountdown(DateTime.now(DateTimeZone.UTC));
        } else {
            this.updateButtonState();
        }
    }


    public void setUpgradeButtonListener(UpgradeListener listener){
        this.upgradeListener = listener;
    }

    public interface UpgradeListener{
        void onUpgradeFinished();
    }
}
