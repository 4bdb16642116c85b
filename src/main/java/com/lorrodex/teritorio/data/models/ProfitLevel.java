/*
 * Describes one profit level: its level number, earnings, price, speed price, period, name, icon,
 * activation date and active flag. It implements Parcelable so it can be passed between Android
 * components. writeToParcel writes the fields in a fixed sequence, and the Parcel constructor
 * reads them back in that same sequence; CREATOR routes unparcelling through that constructor. Any
 * change to one side must be mirrored on the other, or later fields are read from the wrong slots.
 */
package com.lorrodex.teritorio.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

public class ProfitLevel implements Parcelable {
    private int level;
    private int earnings;
    private int price;
    private int speedPrice;
    private int period;
    private String name;
    private String iconUrl;
    private DateTime activationDate;
    private boolean active;
    /**
     * Android uses this factory to rebuild instances and typed arrays from a Parcel.
     */
    public static final Creator<ProfitLevel> CREATOR = new Creator<ProfitLevel>() {
        @Override
        public ProfitLevel createFromParcel(Parcel in) {
            return new ProfitLevel(in);
        }

        @Override
        public ProfitLevel[] newArray(int size) {
            return new ProfitLevel[size];
        }
    };

    public ProfitLevel() {
    }

    /**
     * Reads the ints, then the two strings, then the date, then the flag, exactly matching
     * writeToParcel; a mismatch would shift every later value.
     */
    protected ProfitLevel(Parcel in) {
        level = in.readInt();
        earnings = in.readInt();
        price = in.readInt();
        speedPrice = in.readInt();
        period = in.readInt();
        name = in.readString();
        iconUrl = in.readString();
        // The date travels as a Java-serialized object, so the cast relies on writeToParcel having
        // written a DateTime or null.
        activationDate = (DateTime) in.readSerializable();
        // The boolean is stored as one byte, and any nonzero value reads as true.
        active = in.readByte() != 0;
    }

    public DateTime getActivationDate() {
        return activationDate;
    }

    public int getEarnings() {
        return earnings;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public int getPeriod() {
        return period;
    }

    public int getPrice() {
        return price;
    }

    public int getSpeedPrice() {
        return speedPrice;
    }

    public boolean isActive() {
        return active;
    }

    public void setActivationDate(DateTime activationDate) {
        this.activationDate = activationDate;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setEarnings(int earnings) {
        this.earnings = earnings;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
        dest.writeInt(earnings);
        dest.writeInt(price);
        dest.writeInt(speedPrice);
        dest.writeInt(period);
        dest.writeString(name);
        dest.writeString(iconUrl);
        // A null activation date is written as a serialized null and comes back as null.
        dest.writeSerializable(activationDate);
        // Writes 1 for active and 0 for inactive, which the constructor reads back with a nonzero
        // test.
        dest.writeByte((byte) (active ? 1 : 0));
    }
}
