/*
 * Describes one archived improvement of a field and turns its stored type, level, field and date
 * into the title, message, image and click action that ArchiveEntry exposes. Only the profit
 * constant selects the shop image and the profit strings. Every other type value, null included,
 * falls through to the stadium image and the protection strings. Clicking the entry opens the
 * improved field.
 */
package com.lorrodex.teritorio.data.models.archive;

import android.content.Context;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.models.Field;

import org.joda.time.DateTime;

public class FieldImprovementArchiveEntry extends ArchiveEntry {

    private static final String TYPE_PROFIT     = "PROFIT";
    private static final String TYPE_PROTECTION = "PROTECTION";

    private DateTime date;

    private String type;

    private Field field;

    private int level;

    private boolean isProfitType() {
        return TYPE_PROFIT.equals(type);
    }

    private boolean isProtectionType() {
        return TYPE_PROTECTION.equals(type);
    }

    public DateTime getDate() {
        return date;
    }

    public Field getField() {
        return field;
    }

    @Override
    public int getImageRes() {
        // The image name is the prefix plus the level, so a profit entry at level 2 asks
        // getDrawableRes for "archive_shop_2". Each level that can occur needs a drawable with
        // that name.
        String fileName = isProfitType() ? "archive_shop_" : "archive_stadium_";
        fileName += String.valueOf(level);
        return getDrawableRes(fileName);
    }

    public int getLevel() {
        return level;
    }

    @Override
    public String getMessage() {
        // The field must be set before this runs, because its name is read directly into the
        // message.
        return getStringRes(isProfitType() ? R.string.archive_field_profit_improvement_message
                                           : R.string.archive_field_protection_improvement_message,
                            field.getName(), level);
    }

    @Override
    public DateTime getTime() {
        return date;
    }

    @Override
    public String getTitle() {
        return getStringRes(isProfitType() ? R.string.archive_field_profit_improvement_title
                                           : R.string.archive_field_protection_improvement_title);
    }

    public String getType() {
        return type;
    }

    @Override
    public void onItemClicked(Context context) {
        startFieldActivity(context, field);
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setType(String type) {
        this.type = type;
    }
}
