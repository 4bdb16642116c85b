/*
 * Describes one archived timeout of a field, with a fixed title and image and a message that
 * depends on the stored duration string. Clicking the entry opens the field it refers to.
 */
package com.lorrodex.teritorio.data.models.archive;

import android.content.Context;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.models.Field;

import org.joda.time.DateTime;

public class FieldTimeoutArchiveEntry extends ArchiveEntry {

    /**
     * getMessage tests only DURATION_SHORT. Any other value, including DURATION_LONG or null,
     * produces the long-timeout message.
     */
    public static final String DURATION_LONG  = "LONG";
    public static final String DURATION_SHORT = "SHORT";

    private DateTime date;

    private String duration;

    private Field field;

    public DateTime getDate() {
        return date;
    }

    public String getDuration() {
        return duration;
    }

    public Field getField() {
        return field;
    }

    @Override
    public int getImageRes() {
        return R.drawable.archive_timeout;
    }

    @Override
    public String getMessage() {
        // Both branches read the field's name, so the field must be set before the message is
        // built.
        return DURATION_SHORT.equals(duration)
               ? getStringRes(R.string.archive_field_short_timeout_message, field.getName())
               : getStringRes(R.string.archive_field_long_timeout_message, field.getName());
    }

    @Override
    public DateTime getTime() {
        return date;
    }

    @Override
    public String getTitle() {
        return getStringRes(R.string.archive_field_timeout_title);
    }

    @Override
    public void onItemClicked(Context context) {
        startFieldActivity(context, field);
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setField(Field field) {
        this.field = field;
    }
}
