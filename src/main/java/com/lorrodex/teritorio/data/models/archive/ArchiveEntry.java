/*
 * Base type for entries in an activity archive feed. Each entry supplies a time and a title, and
 * may supply an image resource, image URL, message and team emblem URL, whose defaults here mean
 * "none". Subclasses react to taps through onItemClicked and optionally onImageClicked, usually by
 * calling the shared navigation helpers, which build Intents for the challenge, field, own-profile
 * and user screens. The string and drawable helpers resolve resources through the App singleton,
 * so model code can use them without holding a Context.
 */
package com.lorrodex.teritorio.data.models.archive;

import android.content.Context;
import android.content.Intent;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.data.models.Challenge;
import com.lorrodex.teritorio.data.models.Field;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.challenge.ChallengesActivity;
import com.lorrodex.teritorio.ui.fields.FieldSingleActivity;
import com.lorrodex.teritorio.ui.map.MapDialogActivity;
import com.lorrodex.teritorio.ui.profile.MyProfileActivity;
import com.lorrodex.teritorio.ui.user.UserActivity;

import org.joda.time.DateTime;

public abstract class ArchiveEntry {

    public abstract DateTime getTime();

    public abstract String getTitle();

    /**
     * 0 means no drawable; entries that show a bundled image override this.
     */
    public int getImageRes() {
        return 0;
    }

    public String getImageUrl() {
        return null;
    }

    public String getMessage() {
        return null;
    }

    public String getTeamImageUrl() {
        return null;
    }

    /**
     * Image taps are ignored unless a subclass overrides this.
     */
    public void onImageClicked(Context context) {
        // do nothing
    }

    public abstract void onItemClicked(Context context);

    //region Utils

    public int getDrawableRes(String drawableName) {
        // Looks up a drawable by its name at runtime; getIdentifier returns 0 when no drawable of
        // that name exists, matching the "no image" default of getImageRes.
        Context context = App.getInstance();
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    public String getStringRes(int resId) {
        return App.getInstance().getString(resId);
    }

    public String getStringRes(int resId, Object... format) {
        return App.getInstance().getString(resId, format);
    }

    public void startChallengeActivity(Context context, Challenge challenge) {
        // Inside a BaseActivity the finished challenge is shown in place; from any other context
        // the challenges screen opens with its history shown first.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showChallengeFinished(challenge);
        } else {
            Intent intent = new Intent(context, ChallengesActivity.class);
            intent.putExtra("showHistoryFirst", true);
            context.startActivity(intent);
        }
    }

    public void startFieldActivity(Context context, Field field) {
        Intent intent;

        // A field without an owner is passed whole to the map dialog, while an owned field is
        // opened by its center coordinates only. field must be non-null.
        if (field.getOwner() == null) {
            intent = new Intent(context, MapDialogActivity.class);
            intent.putExtra("field", field);
        } else {
            intent = new Intent(context, FieldSingleActivity.class);
            intent.putExtra("latitude", field.getCenterLatitude());
            intent.putExtra("longitude", field.getCenterLongitude());
        }

        context.startActivity(intent);
    }

    public void startMyProfileActivity(Context context) {
        context.startActivity(new Intent(context, MyProfileActivity.class));
    }

    public void startUserActivity(Context context, User user) {
        Intent intent = new Intent(context, UserActivity.class);
        // Only the user's id goes into the Intent, and user must be non-null.
        intent.putExtra("userId", user.getId());
        context.startActivity(intent);
    }

    //endregion
}
