/*
 * Describes an attack on a field from the current user's side. isAttacked returns true when the
 * cached current user's username matches the attacker's. That flag decides the opponent shown, the
 * title wording, and which analytics event each tap records. Item taps open the attacked field.
 */
package com.lorrodex.teritorio.data.models.archive;

import android.content.Context;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.models.Field;
import com.lorrodex.teritorio.data.models.User;

import org.joda.time.DateTime;

public class FieldAttackArchiveEntry extends ArchiveEntry {

    private User assaulted;
    private User attacker;
    private DateTime date;
    private Field field;
    private String outcome;
    private int protectionLevelReduction;

    /**
     * Cached opponent; transient so serializers that honor the modifier skip it.
     */
    private transient User otherUser;

    //region Utils

    private User getOtherUser() {
        if (otherUser == null) {
            // When the current user attacked and an assaulted user exists, that user is the
            // opponent; otherwise the attacker is. If the current user attacked with no assaulted
            // user, the attacker shown is the current user.
            otherUser = isAttacked() && assaulted != null ? assaulted : attacker;
        }

        return otherUser;
    }

    private boolean isAttacked() {
        // Matches by username rather than id and needs a cached current user; a null attacker
        // counts as not the current user.
        String myUsername = CacheManager.getInstance().getUser().getUsername();
        return attacker != null && myUsername.equals(attacker.getUsername());
    }

    //endregion

    //region Getters

    public User getAssaulted() {
        return assaulted;
    }

    public User getAttacker() {
        return attacker;
    }

    public DateTime getDate() {
        return date;
    }

    public Field getField() {
        return field;
    }

    @Override
    public String getImageUrl() {
        return getOtherUser().getAvatarUrl();
    }

    public String getOutcome() {
        return outcome;
    }

    public int getProtectionLevelReduction() {
        return protectionLevelReduction;
    }

    @Override
    public String getTeamImageUrl() {
        return getOtherUser().getFavouriteTeam().getEmblemUrl();
    }

    @Override
    public DateTime getTime() {
        return date;
    }

    @Override
    public String getTitle() {
        if (isAttacked()) {
            // An attack by the current user with no assaulted user gets the occupies title, which
            // takes no name.
            return (assaulted != null)
                    ? getStringRes(R.string.archive_attack_by_me_title, assaulted.getUsername())
                    : getStringRes(R.string.archive_occupies_title);
        } else {
            // This branch expects a non-null attacker whose name fills the title.
            return getStringRes(R.string.archive_attack_on_me_title, attacker.getUsername());
        }
    }

    @Override
    public void onImageClicked(Context context) {
        // The event name records whether the tap came from the current user's own attack or one
        // made against them.
        if (isAttacked()) {
            App.getInstance().trackEvent("activity_my_attacks_profile");
        } else {
            App.getInstance().trackEvent("activity_attacks_on_me_profile");
        }

        startUserActivity(context, getOtherUser());
    }

    @Override
    public void onItemClicked(Context context) {
        if (isAttacked()) {
            App.getInstance().trackEvent("activity_my_attacks_terr");
        } else {
            App.getInstance().trackEvent("activity_attacks_on_me_terr");
        }

        // Opens the field on the map dialog or on the field screen, depending on whether it has an
        // owner.
        startFieldActivity(context, field);
    }

    //endregion

    //region Setters

    public void setAssaulted(User assaulted) {
        this.assaulted = assaulted;
    }

    public void setAttacker(User attacker) {
        this.attacker = attacker;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public void setOtherUser(User otherUser) {
        this.otherUser = otherUser;
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
    }

    public void setProtectionLevelReduction(int protectionLevelReduction) {
        this.protectionLevelReduction = protectionLevelReduction;
    }

    //endregion
}
