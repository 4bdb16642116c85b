/*
 * Models a turn-based challenge between a challenger and a challengee, with each side's hits and
 * misses, a stake, complexity, attempts and a status string, and is Parcelable. The turn and
 * finish checks test status against fixed strings. The user checks combine those with which side
 * the given user is on, and isUserTurnToStart also requires that side to have no hits and no
 * misses yet. The Parcel constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.lorrodex.teritorio.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

public class Challenge implements Parcelable {
    public static final Creator<Challenge> CREATOR = new Creator<Challenge>() {
        @Override
        public Challenge createFromParcel(Parcel in) {
            return new Challenge(in);
        }

        @Override
        public Challenge[] newArray(int size) {
            return new Challenge[size];
        }
    };

    private int attempts;
    private User challengee;
    private int challengeeHits;
    private int challengeeMisses;
    private User challenger;
    private int challengerHits;
    private int challengerMisses;
    private int complexity;
    private DateTime date;
    private long id;
    private boolean rematchAvailable;
    private int stake;
    /**
     * Free-form string; isChallengerTurn, isChallengeeTurn and isFinished match it against
     * "CHALLENGER_TURN", "CHALLENGEE_TURN" and "FINISHED". Any other value, including null, makes
     * all three false.
     */
    private String status;

    public Challenge() {

    }

    protected Challenge(Parcel in) {
        id = in.readLong();
        challengee = in.readParcelable(User.class.getClassLoader());
        challenger = in.readParcelable(User.class.getClassLoader());
        status = in.readString();
        date = (DateTime) in.readSerializable();
        stake = in.readInt();
        complexity = in.readInt();
        attempts = in.readInt();
        challengerHits = in.readInt();
        challengerMisses = in.readInt();
        challengeeHits = in.readInt();
        challengeeMisses = in.readInt();
        // A boolean goes through the parcel as one byte: writeToParcel stores 1 for true and 0 for
        // false, and any non-zero byte reads back as true.
        rematchAvailable = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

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

    public long getId() {
        return id;
    }

    public int getStake() {
        return stake;
    }

    public String getStatus() {
        return status;
    }

    public boolean isChallengeeTurn() {
        // The constant is written first so a null status yields false instead of throwing.
        return "CHALLENGEE_TURN".equals(status);
    }

    public boolean isChallengerTurn() {
        return "CHALLENGER_TURN".equals(status);
    }

    public boolean isFinished() {
        return "FINISHED".equals(status);
    }

    public boolean isRematchAvailable() {
        return rematchAvailable;
    }

    /**
     * Matches by id rather than User.equals, so a different User object with the same id counts; a
     * null user or a null challengee gives false.
     */
    public boolean isUserChallengee(User user) {
        return (user != null && challengee != null && challengee.getId() == user.getId());
    }

    /**
     * The user must not be null, since user.equals is called on it directly; a null challenger or
     * challengee only makes that side compare false.
     */
    public boolean isUserInProgress(User user) {
        return !isFinished() && ((isChallengerTurn() && user.equals(challenger)) ||
                (isChallengeeTurn() && user.equals(challengee)));
    }

    public boolean isUserTurnToStart(User user) {
        // A null user or a finished status ends the check early with false.
        if (user == null || isFinished()) {
            return false;
        }

        // The side whose turn it is must also have 0 hits and 0 misses. With status
        // "CHALLENGER_TURN", challengerHits 0 and challengerMisses 0 the result is true, but one
        // recorded miss makes it false.
        return (isChallengerTurn() && user.equals(challenger) && challengerHits == 0 && challengerMisses == 0) ||
                (isChallengeeTurn() && user.equals(challengee) && challengeeHits == 0 && challengeeMisses == 0);
    }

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

    public void setId(long id) {
        this.id = id;
    }

    public void setRematchAvailable(boolean rematchAvailable) {
        this.rematchAvailable = rematchAvailable;
    }

    public void setStake(int stake) {
        this.stake = stake;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Wire order must stay identical to the Parcel constructor's reads, including the hit and
        // miss counts coming challenger first, then challengee.
        dest.writeLong(id);
        dest.writeParcelable(challengee, flags);
        dest.writeParcelable(challenger, flags);
        dest.writeString(status);
        dest.writeSerializable(date);
        dest.writeInt(stake);
        dest.writeInt(complexity);
        dest.writeInt(attempts);
        dest.writeInt(challengerHits);
        dest.writeInt(challengerMisses);
        dest.writeInt(challengeeHits);
        dest.writeInt(challengeeMisses);
        dest.writeByte((byte) (rematchAvailable ? 1 : 0));
    }
}
