/*
 * Shows one player in a stats list. The name and image come from the nested user, and a tap opens
 * that player's UserActivity with the user id as the "userId" extra. With no user, the name and
 * image are null and a tap does nothing, although isClickable still reports true.
 */
package com.lorrodex.teritorio.data.models;

import android.content.Context;
import android.content.Intent;

import com.lorrodex.teritorio.ui.user.UserActivity;

public class StatsUser extends StatsItem {
    private User user;

    public User getUser() {
        return user;
    }

    @Override
    public String getImageUrl() {
        if (user != null) {
            return user.getAvatarUrl();
        }
        return null;
    }

    /**
     * Players have no members: -1 hides the member count.
     */
    @Override
    public double getMembersCount() {
        return -1;
    }

    @Override
    public String getName() {
        if (user != null) {
            return user.getUsername();
        }
        return null;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public void onClick(Context context) {
        if (user != null) {
            Intent userIntent = new Intent(context, UserActivity.class);
            userIntent.putExtra("userId", user.getId());
            context.startActivity(userIntent);
        }
    }
}
