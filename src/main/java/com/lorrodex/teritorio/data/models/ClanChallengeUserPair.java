/*
 * Models one user-against-user pairing inside a clan challenge: the two users, the hits, misses
 * and finished flag of each side, a status string and per-defender level values. Helpers compare
 * hit counts to pick a winner or a tie, format a short score, and match a given User against
 * either side using User.equals. ClanChallenge writes and reads lists of this type through
 * CREATOR, so the write and read orders here must stay in step.
 */
package com.lorrodex.teritorio.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class ClanChallengeUserPair implements Parcelable {

    private long id;

    private String status;

    private User leftUser;

    private User rightUser;

    private int leftUserHits = 0;

    private int leftUserMisses = 0;

    private boolean leftUserFinished;

    private int rightUserHits = 0;

    private int rightUserMisses = 0;

    private boolean rightUserFinished;

    /**
     * The array is boxed, so the array and any element may be null; it goes through the Parcel as
     * a generic array.
     */
    private Integer[] defenderLevels;

    public ClanChallengeUserPair() {
    }

    public Integer[] getDefenderLevels() {
        return defenderLevels;
    }

    public long getId() {
        return id;
    }

    /**
     * Returns the finished flag of whichever side equals the given user, checking the left side
     * first. A null user, or a user on neither side, gives false, which looks the same as "not
     * finished".
     */
    public boolean hasUserFinished(User user) {
        if (user != null) {
            if (user.equals(leftUser)) {
                return leftUserFinished;
            } else if (user.equals(rightUser)) {
                return rightUserFinished;
            }
        }

        return false;
    }

    public boolean isRightUserFinished() {
        return rightUserFinished;
    }

    public boolean isLeftUserFinished() {
        return leftUserFinished;
    }

    public boolean isFinished() {
        return "FINISHED".equals(status);
    }

    public User getLeftUser() {
        return leftUser;
    }

    public int getLeftUserHits() {
        return leftUserHits;
    }

    public int getLeftUserMisses() {
        return leftUserMisses;
    }

    public User getRightUser() {
        return rightUser;
    }

    public int getRightUserHits() {
        return rightUserHits;
    }

    public int getRightUserMisses() {
        return rightUserMisses;
    }

    /**
     * A side shows its hits only once it has any hits or misses; with no attempts it shows "-".
     * For example, left 2 hits and 1 miss with right 0 hits and 0 misses gives "2:-", while right
     * 0 hits and 1 miss gives "2:0".
     */
    public String getScoreString() {
        StringBuilder builder = new StringBuilder();
        if (leftUserHits == 0 && leftUserMisses == 0) {
            builder.append("-");
        } else {
            builder.append(leftUserHits);
        }
        builder.append(":");
        if (rightUserHits == 0 && rightUserMisses == 0) {
            builder.append("-");
        } else {
            builder.append(rightUserHits);
        }

        return builder.toString();
    }

    public String getStatus() {
        return status;
    }

    /**
     * The winner and tie checks use hits alone; misses and finished flags play no part, so 3 hits
     * to 3 hits is a tie whatever the misses.
     */
    public boolean isLeftWinner() {
        return leftUserHits > rightUserHits;
    }

    public boolean isRightWinner() {
        return rightUserHits > leftUserHits;
    }

    public boolean isStarted() {
        return "STARTED".equals(status);
    }

    public boolean isTied() {
        return leftUserHits == rightUserHits;
    }

    /**
     * A null user gives false instead of calling equals on null.
     */
    public boolean isUserParticipant(User user) {
        if (user != null) {
            return user.equals(leftUser) || user.equals(rightUser);
        }

        return false;
    }

    public void setDefenderLevels(Integer[] defenderLevels) {
        this.defenderLevels = defenderLevels;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLeftUser(User leftUser) {
        this.leftUser = leftUser;
    }

    public void setLeftUserFinished(boolean leftUserFinished) {
        this.leftUserFinished = leftUserFinished;
    }

    public void setLeftUserHits(int leftUserHits) {
        this.leftUserHits = leftUserHits;
    }

    public void setLeftUserMisses(int leftUserMisses) {
        this.leftUserMisses = leftUserMisses;
    }

    public void setRightUser(User rightUser) {
        this.rightUser = rightUser;
    }

    public void setRightUserFinished(boolean rightUserFinished) {
        this.rightUserFinished = rightUserFinished;
    }

    public void setRightUserHits(int rightUserHits) {
        this.rightUserHits = rightUserHits;
    }

    public void setRightUserMisses(int rightUserMisses) {
        this.rightUserMisses = rightUserMisses;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean goes out as one byte (1 or 0) and is read back as byte != 0. The order here
     * must match the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.status);
        dest.writeParcelable(this.leftUser, flags);
        dest.writeInt(this.leftUserHits);
        dest.writeInt(this.leftUserMisses);
        dest.writeByte(this.leftUserFinished ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.rightUser, flags);
        dest.writeInt(this.rightUserHits);
        dest.writeInt(this.rightUserMisses);
        dest.writeByte(this.rightUserFinished ? (byte) 1 : (byte) 0);
        dest.writeArray(this.defenderLevels);
    }

    protected ClanChallengeUserPair(Parcel in) {
        this.id = in.readLong();
        this.status = in.readString();
        this.leftUser = in.readParcelable(User.class.getClassLoader());
        this.leftUserHits = in.readInt();
        this.leftUserMisses = in.readInt();
        this.leftUserFinished = in.readByte() != 0;
        this.rightUser = in.readParcelable(User.class.getClassLoader());
        this.rightUserHits = in.readInt();
        this.rightUserMisses = in.readInt();
        this.rightUserFinished = in.readByte() != 0;
        // readArray returns Object[], which cannot be cast to Integer[], so the elements are
        // copied into a new Integer[]. A null array stays null.
        Object[] levels = in.readArray(Integer.class.getClassLoader());
        this.defenderLevels = levels == null ? null : Arrays.copyOf(levels, levels.length, Integer[].class);
    }

    public static final Creator<ClanChallengeUserPair> CREATOR = new Creator<ClanChallengeUserPair>() {
        @Override
        public ClanChallengeUserPair createFromParcel(Parcel source) {
            return new ClanChallengeUserPair(source);
        }

        @Override
        public ClanChallengeUserPair[] newArray(int size) {
            return new ClanChallengeUserPair[size];
        }
    };
}
