/*
 * Carries the result of one attack on a field between two users, and lets it pass between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor form a pair: the
 * constructor reads the same fields in the same order with matching types, and CREATOR hands that
 * constructor to Android. The outcome is kept as a free string, and ATTACK_OUTCOME lists the three
 * values the class names.
 */
package com.lorrodex.teritorio.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class AttackResponse implements Parcelable {

    /**
     * Outcome values as string constants; setOutcome accepts any string, so these values are not
     * enforced and comparisons must use equals against them.
     */
    public interface ATTACK_OUTCOME {
        String FAIL = "FAIL";
        String PARTIAL = "PARTIAL";
        String SUCCESS = "SUCCESS";
    }

    /**
     * Required by the Parcelable contract; Android looks it up by name to rebuild single instances
     * and arrays.
     */
    public static final Creator<AttackResponse> CREATOR = new Creator<AttackResponse>() {
        @Override
        public AttackResponse createFromParcel(Parcel in) {
            return new AttackResponse(in);
        }

        @Override
        public AttackResponse[] newArray(int size) {
            return new AttackResponse[size];
        }
    };

    private User assaulted;
    private User attacker;
    private List<String> attemptCosts;
    private int currentBalance;
    private int currentAttemptCount;
    private DateTime date;
    private Field field;
    private DateTime lastActivityTime;
    private String outcome;
    private int protectionLevelReduction;
    private DateTime startTime;

    /**
     * No-argument constructor so an instance can be created empty and then filled through the
     * setters.
     */
    public AttackResponse() {

    }

    /**
     * Reads mirror writeToParcel. The three parcelables come first, then the three serialized
     * DateTime values, then the ints, list and string.
     */
    protected AttackResponse(Parcel in) {
        // Each nested parcelable is read with its own class's loader, matching the writeParcelable
        // call that wrote it.
        field = in.readParcelable(Field.class.getClassLoader());
        attacker = in.readParcelable(User.class.getClassLoader());
        assaulted = in.readParcelable(User.class.getClassLoader());
        // The Joda DateTime values travel as Java serialized objects, which works because DateTime
        // is Serializable; a null written here reads back as null.
        startTime = (DateTime) in.readSerializable();
        lastActivityTime = (DateTime) in.readSerializable();
        date = (DateTime) in.readSerializable();
        protectionLevelReduction = in.readInt();
        currentAttemptCount = in.readInt();
        // A fresh list is created before readList because readList appends into the list it is
        // given rather than returning one.
        attemptCosts = new ArrayList<String>();
        in.readList(attemptCosts, String.class.getClassLoader());
        currentBalance = in.readInt();
        outcome = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public User getAssaulted() {
        return assaulted;
    }

    public User getAttacker() {
        return attacker;
    }

    public List<String> getAttemptCosts() {
        return attemptCosts;
    }

    public int getCurrentAttemptCount() {
        return currentAttemptCount;
    }

    public int getCurrentBalance() {
        return currentBalance;
    }

    public DateTime getDate() {
        return date;
    }

    public Field getField() {
        return field;
    }

    public DateTime getLastActivityTime() {
        return lastActivityTime;
    }

    public String getOutcome() {
        return outcome;
    }

    public int getProtectionLevelReduction() {
        return protectionLevelReduction;
    }

    public DateTime getStartTime() {
        return startTime;
    }

    public void setAssaulted(User assaulted) {
        this.assaulted = assaulted;
    }

    public void setAttacker(User attacker) {
        this.attacker = attacker;
    }

    public void setAttemptCosts(List<String> attemptCosts) {
        this.attemptCosts = attemptCosts;
    }

    public void setCurrentAttemptCount(int currentAttemptCount) {
        this.currentAttemptCount = currentAttemptCount;
    }

    public void setCurrentBalance(int currentBalance) {
        this.currentBalance = currentBalance;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public void setLastActivityTime(DateTime lastActivityTime) {
        this.lastActivityTime = lastActivityTime;
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
    }

    public void setProtectionLevelReduction(int protectionLevelReduction) {
        this.protectionLevelReduction = protectionLevelReduction;
    }

    public void setStartTime(DateTime startTime) {
        this.startTime = startTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format: adding, removing or reordering a write here without the
        // same change in the Parcel constructor makes every later field read back shifted and
        // wrong.
        dest.writeParcelable(field, flags);
        dest.writeParcelable(attacker, flags);
        dest.writeParcelable(assaulted, flags);

        dest.writeSerializable(startTime);
        dest.writeSerializable(lastActivityTime);
        dest.writeSerializable(date);
        dest.writeInt(protectionLevelReduction);
        dest.writeInt(currentAttemptCount);
        // writeList stores each element with its type, so the cost strings come back as strings in
        // the same order.
        dest.writeList(attemptCosts);
        dest.writeInt(currentBalance);
        dest.writeString(outcome);
    }
}
