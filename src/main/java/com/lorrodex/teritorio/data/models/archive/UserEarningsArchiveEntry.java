/*
 * Describes one archived earning of the user, with a fixed gold image and title and a message that
 * carries the earned amount.
 */
package com.lorrodex.teritorio.data.models.archive;

import android.content.Context;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.util.NumberUtils;
import com.lorrodex.teritorio.data.models.User;

import org.joda.time.DateTime;

public class UserEarningsArchiveEntry extends ArchiveEntry {

    private long amount;

    private DateTime date;

    private User user;

    public long getAmount() {
        return amount;
    }

    public DateTime getDate() {
        return date;
    }

    @Override
    public int getImageRes() {
        return R.drawable.archive_gold;
    }

    @Override
    public String getMessage() {
        // The amount goes through NumberUtils.formatCount before it is placed in the message
        // string, so the raw long is not shown as it is.
        return getStringRes(R.string.archive_user_earning_message, NumberUtils.formatCount(amount));
    }

    @Override
    public DateTime getTime() {
        return date;
    }

    @Override
    public String getTitle() {
        return getStringRes(R.string.archive_user_earning_title);
    }

    public User getUser() {
        return user;
    }

    /**
     * Clicking an earnings entry has no effect. The stored user is returned by its getter but is
     * not used by any display method here.
     */
    @Override
    public void onItemClicked(Context context) {
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
