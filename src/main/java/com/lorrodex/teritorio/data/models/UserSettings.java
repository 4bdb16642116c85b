/*
 * Carries seven push-notification on/off flags for a user and lets them cross Android component
 * boundaries as a Parcelable. The copy constructor duplicates another instance flag by flag, so a
 * screen can edit a copy and leave the original untouched. writeToParcel and the Parcel
 * constructor are paired through CREATOR. Each flag travels as one byte, 1 for true and 0 for
 * false, so both methods must handle the flags in the same order.
 */
package com.lorrodex.teritorio.data.models;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class UserSettings implements Parcelable {

    /**
     * Android uses this factory to rebuild instances from a Parcel and to allocate typed arrays;
     * rebuilding goes through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<UserSettings> CREATOR = new Parcelable.Creator<UserSettings>() {
        public UserSettings createFromParcel(Parcel in) {
            return new UserSettings(in);
        }

        public UserSettings[] newArray(int size) {
            return new UserSettings[size];
        }
    };

    /**
     * All flags start as false when the no-argument constructor is used.
     */
    private boolean pushNotificationGeneral;
    private boolean pushNotificationDirectMessage;
    private boolean pushNotificationFieldBesieged;
    private boolean pushNotificationUpgrade;
    private boolean pushNotificationAlert;
    private boolean pushNotificationTopTeams;
    private boolean pushNotificationQuestAssigned;

    public UserSettings() {
    }

    /**
     * The argument must be non-null, because its getters are called without a check; all seven
     * flags are copied, so a new flag needs a line here as well.
     */
    public UserSettings(UserSettings userSettings) {
        this.pushNotificationGeneral = userSettings.isPushNotificationGeneral();
        this.pushNotificationDirectMessage = userSettings.isPushNotificationDirectMessage();
        this.pushNotificationFieldBesieged = userSettings.isPushNotificationFieldBesieged();
        this.pushNotificationUpgrade = userSettings.isPushNotificationUpgrade();
        this.pushNotificationAlert = userSettings.isPushNotificationAlert();
        this.pushNotificationTopTeams = userSettings.isPushNotificationTopTeams();
        this.pushNotificationQuestAssigned = userSettings.isPushNotificationQuestAssigned();
    }


    //region Parcels

    protected UserSettings(Parcel in) {
        // Reads the bytes in exactly the order writeToParcel writes them; swapping two lines would
        // silently move one flag's value into another. Any nonzero byte reads as true.
        this.pushNotificationGeneral = in.readByte() != 0;
        this.pushNotificationDirectMessage = in.readByte() != 0;
        this.pushNotificationFieldBesieged = in.readByte() != 0;
        this.pushNotificationUpgrade = in.readByte() != 0;
        this.pushNotificationAlert = in.readByte() != 0;
        this.pushNotificationTopTeams = in.readByte() != 0;
        this.pushNotificationQuestAssigned = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean becomes one byte. A flag added here needs a matching read at the same
        // position in the Parcel constructor, or every later flag is read one position off.
        dest.writeByte(pushNotificationGeneral ? (byte) 1 : (byte) 0);
        dest.writeByte(pushNotificationDirectMessage ? (byte) 1 : (byte) 0);
        dest.writeByte(pushNotificationFieldBesieged ? (byte) 1 : (byte) 0);
        dest.writeByte(pushNotificationUpgrade ? (byte) 1 : (byte) 0);
        dest.writeByte(pushNotificationAlert ? (byte) 1 : (byte) 0);
        dest.writeByte(pushNotificationTopTeams ? (byte) 1 : (byte) 0);
        dest.writeByte(pushNotificationQuestAssigned ? (byte) 1 : (byte) 0);
    }

    //endregion

    //region Getters

    public boolean isPushNotificationAlert() {
        return pushNotificationAlert;
    }

    public boolean isPushNotificationDirectMessage() {
        return pushNotificationDirectMessage;
    }

    public boolean isPushNotificationFieldBesieged() {
        return pushNotificationFieldBesieged;
    }

    public boolean isPushNotificationGeneral() {
        return pushNotificationGeneral;
    }

    public boolean isPushNotificationQuestAssigned() {
        return pushNotificationQuestAssigned;
    }

    public boolean isPushNotificationTopTeams() {
        return pushNotificationTopTeams;
    }

    public boolean isPushNotificationUpgrade() {
        return pushNotificationUpgrade;
    }

    //endregion

    //region Setters

    public void setPushNotificationAlert(boolean pushNotificationAlert) {
        this.pushNotificationAlert = pushNotificationAlert;
    }

    public void setPushNotificationDirectMessage(boolean pushNotificationDirectMessage) {
        this.pushNotificationDirectMessage = pushNotificationDirectMessage;
    }

    public void setPushNotificationFieldBesieged(boolean pushNotificationFieldBesieged) {
        this.pushNotificationFieldBesieged = pushNotificationFieldBesieged;
    }

    public void setPushNotificationGeneral(boolean pushNotificationGeneral) {
        this.pushNotificationGeneral = pushNotificationGeneral;
    }

    public void setPushNotificationQuestAssigned(boolean pushNotificationQuestAssigned) {
        this.pushNotificationQuestAssigned = pushNotificationQuestAssigned;
    }

    public void setPushNotificationTopTeams(boolean pushNotificationTopTeams) {
        this.pushNotificationTopTeams = pushNotificationTopTeams;
    }

    public void setPushNotificationUpgrade(boolean pushNotificationUpgrade) {
        this.pushNotificationUpgrade = pushNotificationUpgrade;
    }

    //endregion
}
