/*
 * Holds one clan-versus-clan challenge: the two clans, the list of user pairings, a status string,
 * the points and hit totals of each side, a reward and an end date. The display and outcome
 * helpers only read these fields. createScoreSpannable builds the score text, and the winner
 * checks compare points and hits. The object moves between Android components as a Parcelable, so
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.lorrodex.teritorio.data.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import java.util.List;

import org.joda.time.DateTime;

public class ClanChallenge implements Parcelable {

    private Long id;

    private Clan leftClan;

    private Clan rightClan;

    private List<ClanChallengeUserPair> pairs;

    private String status;

    private int participantCount = 0;

    private int reward = 0;

    private int leftClanPoints = 0;

    private int rightClanPoints = 0;

    /**
     * Hit totals start at -1. createScoreSpannable treats -1 as "no hit count" and leaves it out
     * of the score text.
     */
    private int leftClanHits = -1;

    private int rightClanHits = -1;

    private DateTime endDate;

    /**
     * For example, leftClanPoints 12, leftClanHits 3, rightClanPoints 8 and rightClanHits -1 give
     * "12 (3) : 8", with " (3)" drawn at 60% of the normal size. SPAN_EXCLUSIVE_EXCLUSIVE stops
     * that smaller size from spreading onto the " : " appended after it.
     */
    public Spannable createScoreSpannable() {
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        spannableBuilder
                .append(String.valueOf(leftClanPoints));
        if (leftClanHits != -1) {
            spannableBuilder.append(" (" + leftClanHits + ")", new RelativeSizeSpan(0.6f), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        spannableBuilder.append(" : ");
        spannableBuilder.append(String.valueOf(rightClanPoints));
        if (rightClanHits != -1) {
            spannableBuilder.append(" (" + rightClanHits + ")", new RelativeSizeSpan(0.6f), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableBuilder;
    }

    public ClanChallenge() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    public Long getId() {
        return id;
    }

    public Clan getLeftClan() {
        return leftClan;
    }

    /**
     * Boxes the int field, so -1 comes back when no hit count was set.
     */
    public Integer getLeftClanHits() {
        return leftClanHits;
    }

    public int getLeftClanPoints() {
        return leftClanPoints;
    }

    public List<ClanChallengeUserPair> getPairs() {
        return pairs;
    }

    public int getParticipantCount() {
        return participantCount;
    }

    public int getReward() {
        return reward;
    }

    public Clan getRightClan() {
        return rightClan;
    }

    public Integer getRightClanHits() {
        return rightClanHits;
    }

    public int getRightClanPoints() {
        return rightClanPoints;
    }

    public String getStatus() {
        return status;
    }

    public boolean isFinished() {
        return "FINISHED".equals(status);
    }

    /**
     * True if the left clan leads on points or on hits; for example, points 5:5 with hits 4:2
     * gives true. The two tests are joined by OR, so with points 6:5 and hits 1:3 both this method
     * and isRightClanWinner return true.
     */
    public boolean isLeftClanWinner() {
        return leftClanPoints > rightClanPoints || leftClanHits > rightClanHits;
    }

    public boolean isRightClanWinner() {
        return rightClanPoints > leftClanPoints || rightClanHits > leftClanHits;
    }

    public boolean isStarted() {
        return "STARTED".equals(status);
    }

    public void setEndDate(DateTime endDate) {
        this.endDate = endDate;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLeftClan(Clan leftClan) {
        this.leftClan = leftClan;
    }

    /**
     * The Integer is unboxed into an int field, so passing null throws NullPointerException.
     */
    public void setLeftClanHits(Integer leftClanHits) {
        this.leftClanHits = leftClanHits;
    }

    public void setLeftClanPoints(int leftClanPoints) {
        this.leftClanPoints = leftClanPoints;
    }

    public void setPairs(List<ClanChallengeUserPair> pairs) {
        this.pairs = pairs;
    }

    public void setParticipantCount(int participantCount) {
        this.participantCount = participantCount;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public void setRightClan(Clan rightClan) {
        this.rightClan = rightClan;
    }

    public void setRightClanHits(Integer rightClanHits) {
        this.rightClanHits = rightClanHits;
    }

    public void setRightClanPoints(int rightClanPoints) {
        this.rightClanPoints = rightClanPoints;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * A Parcel cannot hold a null long, so a presence byte is written before id: 0 for null, or 1
     * followed by the long. Every later field is written in the order the Parcel constructor reads
     * it back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeParcelable(this.leftClan, flags);
        dest.writeParcelable(this.rightClan, flags);
        dest.writeTypedList(pairs);
        dest.writeString(this.status);
        dest.writeInt(this.participantCount);
        dest.writeInt(this.reward);
        dest.writeInt(this.leftClanPoints);
        dest.writeInt(this.rightClanPoints);
        dest.writeInt(this.leftClanHits);
        dest.writeInt(this.rightClanHits);
        dest.writeSerializable(this.endDate);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reordering either side shifts
     * every later value. Clans and pairs are rebuilt through their own Parcelable support, and
     * endDate comes back through Java serialization.
     */
    protected ClanChallenge(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        this.leftClan = in.readParcelable(Clan.class.getClassLoader());
        this.rightClan = in.readParcelable(Clan.class.getClassLoader());
        this.pairs = in.createTypedArrayList(ClanChallengeUserPair.CREATOR);
        this.status = in.readString();
        this.participantCount = in.readInt();
        this.reward = in.readInt();
        this.leftClanPoints = in.readInt();
        this.rightClanPoints = in.readInt();
        this.leftClanHits = in.readInt();
        this.rightClanHits = in.readInt();
        this.endDate = (DateTime) in.readSerializable();
    }

    public static final Creator<ClanChallenge> CREATOR = new Creator<ClanChallenge>() {
        @Override
        public ClanChallenge createFromParcel(Parcel source) {
            return new ClanChallenge(source);
        }

        @Override
        public ClanChallenge[] newArray(int size) {
            return new ClanChallenge[size];
        }
    };
}
