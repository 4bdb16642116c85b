/*
 * Archive entry for a boost applied to a field, shown with a fixed bundled image, a fixed title
 * and a message naming the field. Tapping it opens the field through the shared helper, on the map
 * dialog or on the field screen depending on ownership.
 */
package com.lorrodex.teritorio.data.models.archive;

import android.content.Context;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.models.Field;

import org.joda.time.DateTime;

public class FieldBoostArchiveEntry extends ArchiveEntry {

    private DateTime date;
    private Field field;

    //region Getters

    public DateTime getDate() {
        return date;
    }

    public Field getField() {
        return field;
    }

    @Override
    public int getImageRes() {
        return R.drawable.archive_boost;
    }

    @Override
    public String getMessage() {
        // Requires field to be set; its name fills the message.
        return getStringRes(R.string.archive_field_boost_message, field.getName());
    }

    @Override
    public DateTime getTime() {
        return date;
    }

    @Override
    public String getTitle() {
        return getStringRes(R.string.archive_field_boost_title);
    }

    @Override
    public void onItemClicked(Context context) {
        startFieldActivity(context, field);
    }

    //endregion

    //region Setters

    public void setDate(DateTime date) {
        this.date = date;
    }

    public void setField(Field field) {
        this.field = field;
    }

    //endregion
}
