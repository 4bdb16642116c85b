/*
 * Callbacks for user actions on a field row in the list. They cover opening the field, starting,
 * rushing, cancelling or completing a protection upgrade, store upgrade events, bookmarking, and
 * tapping the distance.
 */
package com.lorrodex.teritorio.ui.fields;

import com.lorrodex.teritorio.data.models.Field;

public interface FieldActionListener {
    void onItemClick(Field field);

    //protection
    void onUpgradeClick(Field field);

    void onInstantUpgradeClick(Field field);

    void onUpgradeCancelClick(Field field);

    void onUpgradeCompleted(Field field);

    // profit
    void onStoreUpgradeClick(Field field);

    void onStoreUpgradeCancel(Field field);

    void onStoreUpgradeFinished(Field field);

    void onBookmarkClick(Field field);

    void onDistanceClick(Field field);
}
