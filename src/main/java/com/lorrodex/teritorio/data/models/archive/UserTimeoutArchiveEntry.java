/*
 * Describes one archived timeout of the user, with a fixed title and the same timeout image that
 * field timeouts use.
 */
package com.lorrodex.teritorio.data.models.archive;

import android.content.Context;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.models.User;

import org.joda.time.DateTime;

public class UserTimeoutArchiveEntry extends ArchiveEntry {

    private DateTime date;

    private User user;

    public DateTime getDate() {
        return date;
    }

    @Override
    public int getImageRes() {
        return R.drawable.archive_timeout;
    }

    @Override
    public DateTime getTime() {
        return date;
    }

    @Override
    public String getTitle() {
        return getStringRes(R.string.archive_user_timeout_title);
    }

    public User getUser() {
        return user;
    }

    /**
     * Field timeouts open the field, but this entry opens the user's own profile. The stored user
     * is kept and returned by its getter but is not read here.
     */
    @Override
    public void onItemClicked(Context context) {
        startMyProfileActivity(context);
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
