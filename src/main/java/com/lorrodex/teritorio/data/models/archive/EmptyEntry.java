/*
 * Placeholder feed entry with no title, image or message, timed at the moment getTime is called,
 * that ignores taps.
 */
package com.lorrodex.teritorio.data.models.archive;

import android.content.Context;

import org.joda.time.DateTime;

public class EmptyEntry extends ArchiveEntry {

    @Override
    public DateTime getTime() {
        return new DateTime();
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onItemClicked(Context context) {
        // do nothing
    }
}
