/*
 * Describes one archived upgrade of a user skill. Its type string becomes a localized label that
 * both the title and the message reuse, and the message adds the new level after that label. Every
 * type shows the same skill-upgrade image, and clicking opens the user's own profile.
 */
package com.lorrodex.teritorio.data.models.archive;

import android.content.Context;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.models.User;

import org.joda.time.DateTime;

public class UserImprovementArchiveEntry extends ArchiveEntry {

    private static final String TYPE_DEFENSE    = "DEFENSE";
    private static final String TYPE_LEADERSHIP = "LEADERSHIP";
    private static final String TYPE_MOBILITY   = "MOBILITY";
    private static final String TYPE_PROSPERITY = "PROSPERITY";

    private DateTime date;

    private int level;

    private String type;

    private User user;

    /**
     * Maps the four known type constants to their label resources by exact, case-sensitive match.
     * An unknown or null type returns the empty literal without a resource lookup. The title and
     * message are then still formatted, just without a type word.
     */
    private String getTypeLabel() {
        int stringRes;
        if (TYPE_MOBILITY.equals(type)) {
            stringRes = R.string.archive_user_improvement_type_mobility;
        } else if (TYPE_DEFENSE.equals(type)) {
            stringRes = R.string.archive_user_improvement_type_defense;
        } else if (TYPE_LEADERSHIP.equals(type)) {
            stringRes = R.string.archive_user_improvement_type_leadership;
        } else if (TYPE_PROSPERITY.equals(type)) {
            stringRes = R.string.archive_user_improvement_type_prosperity;
        } else {
            return "";
        }
        return getStringRes(stringRes);
    }

    public DateTime getDate() {
        return date;
    }

    @Override
    public int getImageRes() {
        return R.drawable.archive_skill_upgrade;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public String getMessage() {
        // The arguments go in the order label, then level: type MOBILITY at level 3 passes the
        // mobility label and 3 to the message format.
        return getStringRes(R.string.archive_user_improvement_message, getTypeLabel(), level);
    }

    @Override
    public DateTime getTime() {
        return date;
    }

    @Override
    public String getTitle() {
        return getStringRes(R.string.archive_user_improvement_title, getTypeLabel());
    }

    public String getType() {
        return type;
    }

    public User getUser() {
        return user;
    }

    @Override
    public void onItemClicked(Context context) {
        startMyProfileActivity(context);
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
