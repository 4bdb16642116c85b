/*
 * Represents a recorded challenge between two users in the archive feed, described from the
 * current user's point of view. getOtherUser picks the opponent once, by comparing the
 * challengee's id with the cached current user. The opponent then supplies the avatar, the team
 * emblem, the title wording and the win or loss message. Taps either open the opponent's profile
 * or rebuild a Challenge from the stored fields for the challenge screen, each after recording an
 * analytics event.
 */
package com.lorrodex.teritorio.data.models.archive;

import android.content.Context;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.models.Challenge;
import com.lorrodex.teritorio.data.models.User;

import org.joda.time.DateTime;

public class ChallengeArchiveEntry extends ArchiveEntry {

    private int attempts;
    private User challengee;
    private int challengeeHits;
    private int challengeeMisses;
    private User challenger;
    private int challengerHits;
    private int challengerMisses;
    private int complexity;
    private DateTime date;
    private int stake;
    private String status;

    /**
     * Cached opponent; transient so serializers that honor the modifier skip it.
     */
    private transient User otherUser;

    //region Utils

    private User getOtherUser() {
        if (otherUser == null) {
            User currentUser = CacheManager.getInstance().getUser();
            // The challengee is the opponent only when it and the current user are both known and
            // their ids differ; in every other case, including no cached user, the challenger is
            // used. Once cached, a change of logged-in user is not picked up.
            otherUser = (challengee != null && currentUser != null && challengee.getId() != currentUser.getId())
                    ? challengee
                    : challenger;
        }

        return otherUser;
    }

    private Challenge toChallenge() {
        // Copies every stored challenge field into a new Challenge so startChallengeActivity can
        // show it.
        Challenge challenge = new Challenge();
        challenge.setChallengee(challengee);
        challenge.setChallenger(challenger);
        challenge.setStatus(status);
        challenge.setDate(date);
        challenge.setStake(stake);
        challenge.setComplexity(complexity);
        challenge.setAttempts(attempts);
        challenge.setChallengerHits(challengerHits);
        challenge.setChallengerMisses(challengerMisses);
        challenge.setChallengeeHits(challengeeHits);
        challenge.setChallengeeMisses(challengeeMisses);
        return challenge;
    }

    //endregion

    //region Getters

    public int getAttempts() {
        return attempts;
    }

    public User getChallengee() {
        return challengee;
    }

    public int getChallengeeHits() {
        return challengeeHits;
    }

    public int getChallengeeMisses() {
        return challengeeMisses;
    }

    public User getChallenger() {
        return challenger;
    }

    public int getChallengerHits() {
        return challengerHits;
    }

    public int getChallengerMisses() {
        return challengerMisses;
    }

    public int getComplexity() {
        return complexity;
    }

    public DateTime getDate() {
        return date;
    }

    @Override
    public String getImageUrl() {
        return getOtherUser().getAvatarUrl();
    }

    @Override
    public String getMessage() {
        int resId;
        Object[] format;

        // Equal hits is a draw whatever the misses; 3 hits to 3 gives the draw message with both
        // counts.
        if (challengeeHits == challengerHits) {
            resId = R.string.archive_challenge_draw_message;
            format = new Object[]{challengeeHits, challengerHits};
        } else if ((getOtherUser().equals(challengee) && challengerHits > challengeeHits)
                || (getOtherUser().equals(challenger) && challengeeHits > challengerHits)) {
            resId = R.string.archive_challenge_won_message;
            format = new Object[]{challengerHits, challengeeHits, stake};
        } else {
            resId = R.string.archive_challenge_lost_message;
            // Won and lost messages both list challenger hits before challengee hits, whichever
            // side the current user was on.
            format = new Object[]{challengerHits, challengeeHits, stake};
        }

        return getStringRes(resId, format);
    }

    public int getStake() {
        return stake;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String getTeamImageUrl() {
        // The opponent must have a non-null favourite team here.
        return getOtherUser().getFavouriteTeam().getEmblemUrl();
    }

    @Override
    public DateTime getTime() {
        return date;
    }

    @Override
    public String getTitle() {
        int resId;
        Object[] format;

        // An opponent who is the challenger means the current user received the challenge;
        // otherwise the current user sent it.
        if (getOtherUser().equals(challenger)) {
            resId = R.string.archive_challenge_received_title;
            format = new Object[]{getOtherUser().getUsername()};
        } else {
            resId = R.string.archive_challenge_sent_title;
            format = new Object[]{getOtherUser().getUsername()};
        }

        return getStringRes(resId, format);
    }

    //endregion

    //region Actions

    @Override
    public void onImageClicked(Context context) {
        // Each tap records its analytics event before navigating.
        App.getInstance().trackEvent("activity_challenge_profile");
        startUserActivity(context, getOtherUser());
    }

    @Override
    public void onItemClicked(Context context) {
        App.getInstance().trackEvent("activity_challenge");
        startChallengeActivity(context, toChallenge());
    }

    //endregion

    //region Setters

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setChallengee(User challengee) {
        this.challengee = challengee;
    }

    public void setChallengeeHits(int challengeeHits) {
        this.challengeeHits = challengeeHits;
    }

    public void setChallengeeMisses(int challengeeMisses) {
        this.challengeeMisses = challengeeMisses;
    }

    public void setChallenger(User challenger) {
        this.challenger = challenger;
    }

    public void setChallengerHits(int challengerHits) {
        this.challengerHits = challengerHits;
    }

    public void setChallengerMisses(int challengerMisses) {
        this.challengerMisses = challengerMisses;
    }

    public void setComplexity(int complexity) {
        this.complexity = complexity;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    /**
     * Presetting the opponent skips the id comparison in getOtherUser.
     */
    public void setOtherUser(User otherUser) {
        this.otherUser = otherUser;
    }

    public void setStake(int stake) {
        this.stake = stake;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    //endregion
}
