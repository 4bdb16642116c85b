/*
 * Holds the client-side state of one map field: its center coordinates, owner, status, protection
 * and profit upgrade levels, and boost and timeout settings. Equality and hashing rest only on the
 * center coordinates, so two instances at the same point count as the same field whatever their
 * other values. Values such as the current profit level, upgrade progress and remaining times are
 * computed on demand from the stored profit level list, the pending FieldProtectionLevel and the
 * server time offset read from CacheManager. The object is written to an Android Parcel and
 * rebuilt from it in one fixed field order.
 */
package com.lorrodex.teritorio.data.models;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.util.GeoUtils;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class Field implements Parcelable {

  private int attackComplexity;
  private boolean besieged;
  /**
   * Boxed so an unset coordinate stays null; the parcel code keeps that null by using writeValue
   * and readValue.
   */
  private Double centerLatitude;
  private Double centerLongitude;

  private int currentProtectionLevel;
  /**
   * The pending protection upgrade; when it is null the next-level getters return 0 or null
   * instead of reading it.
   */
  private FieldProtectionLevel nextProtectionLevel;
  private int maxProtectionLevel;
  private int instantMaxProtectionLevelPrice;

  private String name;
  private User owner;
  private Status status;
  private int price;
  private int sellingPrice;
  private int maxAttackCost;

  /**
   * Ordered profit levels; the first entry flagged active is taken as the current level and the
   * entry after it as the next.
   */
  private List<ProfitLevel> profitLevels;

  /* Boost fields */
  private boolean favourite;
  private boolean boostActive;
  private DateTime boostExpiration;
  private double boostPrice;

  /* Timeout fields */
  private boolean timeoutActive;
  private DateTime timeoutExpiration;
  private double longTimeoutPrice;
  private double shortTimeoutPrice;
  private int longTimeoutPeriod;
  private int shortTimeoutPeriod;

  private User attacker;

  @Override
  public boolean equals(Object obj) {
    if(this == obj) {
      return true;
    }

    if(obj == null || this.getClass() != obj.getClass()) {
      return false;
    }

    Field oField = (Field) obj;
    return Double.compare(oField.centerLatitude, this.centerLatitude) == 0 &&
        Double.compare(oField.centerLongitude, this.centerLongitude) == 0;
  }

  @Override
  public int hashCode() {
    // Mixes the same two coordinates as equals with the usual 31 multiplier, so equal fields get
    // equal hashes; a null coordinate adds 0.
    int result = 31 + (this.centerLatitude == null ? 0 : this.centerLatitude.hashCode());
    result = 31*result + (this.centerLongitude != null ? this.centerLongitude.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return centerLatitude + "," + centerLongitude + " - level " + currentProtectionLevel;
  }

  /*
   * GETTERS AND SETTERS
   */

  public void setCenterLatitude(Double centerLatitude) {
    this.centerLatitude = centerLatitude;
  }

  public void setCenterLongitude(Double centerLongitude) {
    this.centerLongitude = centerLongitude;
  }

  /**
   * Unboxes the stored Double, so the latitude must have been set before this is called; the same
   * holds for the longitude getter below.
   */
  public double getCenterLatitude() {
    return centerLatitude;
  }

  public double getCenterLongitude() {
    return centerLongitude;
  }

  public LatLng getCenterPosition() {
    return new LatLng(centerLatitude, centerLongitude);
  }

  public Location getCenterLocation() {
    // The provider string only labels the Location; only latitude and longitude are filled in.
    Location location = new Location("center");
    location.setLatitude(centerLatitude);
    location.setLongitude(centerLongitude);
    return location;
  }

  public void setCenterLatitude(double centerLatitude) {
    this.centerLatitude = centerLatitude;
  }

  public void setCenterLongitude(double centerLongitude) {
    this.centerLongitude = centerLongitude;
  }

  public int getCurrentProtectionLevel() {
    return currentProtectionLevel;
  }

  public void setCurrentProtectionLevel(int currentProtectionLevel) {
    this.currentProtectionLevel = currentProtectionLevel;
  }

  public FieldProtectionLevel getNextProtectionLevel() {
    return nextProtectionLevel;
  }

  public void setNextProtectionLevel(FieldProtectionLevel nextProtectionLevel) {
    this.nextProtectionLevel = nextProtectionLevel;
  }

  public int getInstantMaxProtectionLevelPrice() {
    return instantMaxProtectionLevelPrice;
  }

  public void setInstantMaxProtectionLevelPrice(int instantMaxProtectionLevelPrice) {
    this.instantMaxProtectionLevelPrice = instantMaxProtectionLevelPrice;
  }

  public int getMaxProtectionLevel() {
    return maxProtectionLevel;
  }

  public void setMaxProtectionLevel(int maxProtectionLevel) {
    this.maxProtectionLevel = maxProtectionLevel;
  }

  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  /**
   * Takes the constant name, such as AVAILABLE, not its number; Enum.valueOf throws for any other
   * string.
   */
  public void setStatus(String status) {
    this.status = Status.valueOf(status);
  }

  public boolean isBesieged() {
    return besieged;
  }

  public int getPrice() {
    return price;
  }

  public void setPrice(int price) {
    this.price = price;
  }

  public int getSellingPrice() {
    return sellingPrice;
  }

  public User getOwner() {
    return owner;
  }

  public void setOwner(User owner) {
    this.owner = owner;
  }

  public int getAttackComplexity() {
    return attackComplexity;
  }

  public void setAttackComplexity(int attackComplexity) {
    this.attackComplexity = attackComplexity;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Clears the pending upgrade's activation date first, then raises the level by one while it
   * stays below the maximum and moves the pending level one step ahead. With a maximum of 5, level
   * 3 becomes 4 and the pending level becomes 5. Level 4 fails the 4+1<5 test and is set straight
   * to 5, and the pending level is left as it was.
   */
  public void incrementProtectionLevel() {
    setNextProtectionLevelActivationDate(null);

    if (currentProtectionLevel + 1 < maxProtectionLevel) {
      currentProtectionLevel++;
      if (nextProtectionLevel != null) {
        nextProtectionLevel.setLevel(currentProtectionLevel + 1);
      }
    } else {
      currentProtectionLevel = maxProtectionLevel;
    }
  }

  /**
   * Returns the level number of the first active entry, or 0 when the list is null or no entry is
   * active.
   */
  public int getCurrentProfitLevel() {
    if (profitLevels != null) {
      for (ProfitLevel profitLevel : profitLevels) {
        if (profitLevel.isActive()) {
          return profitLevel.getLevel();
        }
      }
    }

    return 0;
  }

  public int getNextProfitLevel() {
    ProfitLevel nextProfitLevel = getNextProfitLevelObject();

    return (nextProfitLevel == null) ? 0 : nextProfitLevel.getLevel();
  }

  /**
   * Index of the first active entry; it returns 0 both when the first entry is active and when no
   * entry is, so this value alone cannot tell those cases apart.
   */
  public int getCurrentProfitLevelPosition() {
    if (profitLevels != null) {
      for (int i = 0; i < profitLevels.size(); i++) {
        if (profitLevels.get(i).isActive()) {
          return i;
        }
      }
    }

    return 0;
  }

  /* PROFIT LEVEL */

  public ProfitLevel getNextProfitLevelObject() {
    // Takes the entry right after the current position. With no active entry the position is 0, so
    // index 1 is returned. Null when the list is null or the current entry is the last one.
    if (profitLevels != null) {
      int nextProfitLevelPosition = getCurrentProfitLevelPosition() + 1;
      if (nextProfitLevelPosition < profitLevels.size()) {
        return profitLevels.get(nextProfitLevelPosition);
      }
    }

    return null;
  }

  /**
   * Sums earnings from the start of the list through the first active entry inclusive. With
   * earnings 10, 20 and 30 and the second entry active, the result is 30. With no active entry
   * every entry is summed.
   */
  public int getCurrentProfitLevelEarnings() {
    int earnings = 0;

    if (profitLevels != null) {
      for (ProfitLevel profitLevel : profitLevels) {
        earnings += profitLevel.getEarnings();

        if (profitLevel.isActive()) {
          break;
        }
      }
    }

    return earnings;
  }

  /**
   * This getter and the next-level price, speed price and period getters below fall back to an
   * empty string or 0 when there is no next profit level.
   */
  public String getNextProfitLevelName() {
    ProfitLevel nextProfitLevel = getNextProfitLevelObject();

    return (nextProfitLevel == null) ? "" : nextProfitLevel.getName();
  }

  public int getNextProfitLevelPrice() {
    ProfitLevel nextProfitLevel = getNextProfitLevelObject();

    return (nextProfitLevel == null) ? 0 : nextProfitLevel.getPrice();
  }

  public int getNextProfitLevelSpeedPrice() {
    ProfitLevel nextProfitLevel = getNextProfitLevelObject();

    return (nextProfitLevel == null) ? 0 : nextProfitLevel.getSpeedPrice();
  }

  public int getNextProfitLevelPeriod() {
    ProfitLevel nextProfitLevel = getNextProfitLevelObject();
    return (nextProfitLevel == null) ? 0 : nextProfitLevel.getPeriod();
  }

  public DateTime getNextProtectionLevelActivationDate() {
    if (nextProtectionLevel != null) {
      return nextProtectionLevel.getActivationDate();
    }

    return null;
  }

  public void setNextProtectionLevelActivationDate(DateTime date) {
    if (nextProtectionLevel != null) {
      nextProtectionLevel.setActivationDate(date);
    }
  }

  public int getNextProtectionLevelPrice() {
    if (nextProtectionLevel != null) {
      return nextProtectionLevel.getPrice();
    }

    return 0;
  }

  public int getNextProtectionLevelPeriod() {
    if (nextProtectionLevel != null) {
      return nextProtectionLevel.getPeriod();
    }

    return 0;
  }

  /**
   * Measures from the given location to the center. Locale.US keeps the decimal separator a dot,
   * and the value is rounded to two places; the center coordinates must be set.
   */
  public String getFormattedDistance(Location location) {
    return String.format(Locale.US, "%.2f km",
        GeoUtils.distanceKm(location.getLatitude(), location.getLongitude(), centerLatitude, centerLongitude));
  }

  /**
   * Milliseconds until the pending upgrade activates: the activation time minus now, plus the
   * server time offset from CacheManager. Returns 0 when there is no activation date and turns
   * negative once that time has passed.
   */
  public long getNextProtectionLevelRemainingTime(DateTime now) {
    if (getNextProtectionLevelActivationDate() == null) {
      return 0;
    }

    return getNextProtectionLevelActivationDate().getMillis() - now.getMillis() + CacheManager.getInstance().getServerTimeDiff();
  }

  public float getNextProtectionLevelEndProgress(DateTime now) {
    if (getNextProtectionLevel() != null) {
      long remaining = getNextProtectionLevelRemainingTime(now);
      // The period is multiplied by 1000, so it is taken as seconds and set against the
      // millisecond remaining time.
      int period = getNextProtectionLevelPeriod() * 1000;
      // Fraction of the period already elapsed. With a 60 s period and 15000 ms remaining, (60000
      // - 15000) / 60000 = 0.75.
      return (period - remaining) / (period * 1.0f);
    }

    return 0;
  }

  /**
   * True as soon as any profit level has an activation date set, whatever its position in the
   * list.
   */
  public boolean isProfitUpgradeInProgress() {
    if (profitLevels != null) {
      for (ProfitLevel profitLevel : profitLevels) {
        if (profitLevel.getActivationDate() != null) {
          return true;
        }
      }
    }

    return false;
  }

  public boolean isProtectionUpgradeInProgress() {
    return nextProtectionLevel != null && nextProtectionLevel.getActivationDate() != null;
  }

  /* zone Boost */

  public int getMaxAttackCost() {
    return maxAttackCost;
  }

  public void setMaxAttackCost(int maxAttackCost) {
    this.maxAttackCost = maxAttackCost;
  }

  public User getAttacker() {
    return attacker;
  }

  public boolean isFavourite() {
    return favourite;
  }

  public void setFavourite(boolean favourite) {
    this.favourite = favourite;
  }

  public boolean isBoostActive() {
    return boostActive;
  }

  public void setBoostActive(boolean boostActive) {
    this.boostActive = boostActive;
  }

  public DateTime getBoostExpiration() {
    return boostExpiration;
  }

  public void setBoostExpiration(DateTime boostExpiration) {
    this.boostExpiration = boostExpiration;
  }

  public double getBoostPrice() {
    return boostPrice;
  }

  public void setBoostPrice(double boostPrice) {
    this.boostPrice = boostPrice;
  }

  /**
   * Same formula as the protection remaining time: milliseconds to boost expiry corrected by the
   * server offset, or 0 when no expiry is set.
   */
  public long getBoostRemainingTime(DateTime now) {
    if (boostExpiration == null) {
      return 0;
    }

    return boostExpiration.getMillis() - now.getMillis() + CacheManager.getInstance().getServerTimeDiff();
  }

  /* zone Timeout */

  public boolean isTimeoutActive() {
    return timeoutActive;
  }

  public void setTimeoutActive(boolean timeoutActive) {
    this.timeoutActive = timeoutActive;
  }

  public DateTime getTimeoutExpiration() {
    return timeoutExpiration;
  }

  public void setTimeoutExpiration(DateTime timeoutExpiration) {
    this.timeoutExpiration = timeoutExpiration;
  }

  public double getLongTimeoutPrice() {
    return longTimeoutPrice;
  }

  public void setLongTimeoutPrice(double longTimeoutPrice) {
    this.longTimeoutPrice = longTimeoutPrice;
  }

  public double getShortTimeoutPrice() {
    return shortTimeoutPrice;
  }

  public void setShortTimeoutPrice(double shortTimeoutPrice) {
    this.shortTimeoutPrice = shortTimeoutPrice;
  }

  public int getLongTimeoutPeriod() {
    return longTimeoutPeriod;
  }

  public void setLongTimeoutPeriod(int longTimeoutPeriod) {
    this.longTimeoutPeriod = longTimeoutPeriod;
  }

  public int getShortTimeoutPeriod() {
    return shortTimeoutPeriod;
  }

  public void setShortTimeoutPeriod(int shortTimeoutPeriod) {
    this.shortTimeoutPeriod = shortTimeoutPeriod;
  }

  /**
   * Milliseconds until the timeout expires, corrected by the server offset; 0 when there is no
   * expiry date.
   */
  public long getTimeoutRemainingTime(DateTime now) {
    if (timeoutExpiration == null) {
      return 0;
    }

    return timeoutExpiration.getMillis() - now.getMillis() + CacheManager.getInstance().getServerTimeDiff();
  }

  public List<ProfitLevel> getProfitLevels() {
    return profitLevels;
  }

  public void setProfitLevels(List<ProfitLevel> profitLevels) {
    this.profitLevels = profitLevels;
  }

  /**
   * Each constant carries a number returned by toInt. Parceling uses ordinal() instead, which runs
   * 0 to 4, so reordering the constants changes what a written parcel decodes to.
   */
  public enum Status {
    UNAVAILABLE (1),
    AVAILABLE   (2),
    OCCUPIED    (3),
    LOCKED      (4),
    ASSIGNED    (5);

    int status;

    Status(int status) {
      this.status = status;
    }

    public int toInt() {
      return status;
    }
  }

  public Field() {}

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The Parcel constructor reads these values back in exactly this order; any field added,
    // removed or moved here must be changed there too.
    dest.writeInt(this.attackComplexity);
    dest.writeByte(this.besieged ? (byte) 1 : (byte) 0);
    dest.writeValue(this.centerLatitude);
    dest.writeValue(this.centerLongitude);
    dest.writeInt(this.currentProtectionLevel);
    dest.writeParcelable(this.nextProtectionLevel, flags);
    dest.writeInt(this.maxProtectionLevel);
    dest.writeInt(this.instantMaxProtectionLevelPrice);
    dest.writeString(this.name);
    dest.writeParcelable(this.owner, flags);
    // A null status is written as -1; otherwise the ordinal is written, not the toInt value.
    dest.writeInt(this.status == null ? -1 : this.status.ordinal());
    dest.writeInt(this.price);
    dest.writeInt(this.sellingPrice);
    dest.writeInt(this.maxAttackCost);
    dest.writeTypedList(this.profitLevels);
    dest.writeByte(this.favourite ? (byte) 1 : (byte) 0);
    dest.writeByte(this.boostActive ? (byte) 1 : (byte) 0);
    // DateTime goes through Java serialization, and a null expiration reads back as null.
    dest.writeSerializable(this.boostExpiration);
    dest.writeDouble(this.boostPrice);
    dest.writeByte(this.timeoutActive ? (byte) 1 : (byte) 0);
    dest.writeSerializable(this.timeoutExpiration);
    dest.writeDouble(this.longTimeoutPrice);
    dest.writeDouble(this.shortTimeoutPrice);
    dest.writeInt(this.longTimeoutPeriod);
    dest.writeInt(this.shortTimeoutPeriod);
  }

  protected Field(Parcel in) {
    this.attackComplexity = in.readInt();
    this.besieged = in.readByte() != 0;
    this.centerLatitude = (Double) in.readValue(Double.class.getClassLoader());
    this.centerLongitude = (Double) in.readValue(Double.class.getClassLoader());
    this.currentProtectionLevel = in.readInt();
    this.nextProtectionLevel = in.readParcelable(FieldProtectionLevel.class.getClassLoader());
    this.maxProtectionLevel = in.readInt();
    this.instantMaxProtectionLevelPrice = in.readInt();
    this.name = in.readString();
    this.owner = in.readParcelable(User.class.getClassLoader());
    int tmpStatus = in.readInt();
    // Maps -1 back to null and any other number to the constant at that ordinal.
    this.status = tmpStatus == -1 ? null : Status.values()[tmpStatus];
    this.price = in.readInt();
    this.sellingPrice = in.readInt();
    this.maxAttackCost = in.readInt();
    // A null list written by writeTypedList comes back as null here.
    this.profitLevels = in.createTypedArrayList(ProfitLevel.CREATOR);
    this.favourite = in.readByte() != 0;
    this.boostActive = in.readByte() != 0;
    this.boostExpiration = (DateTime) in.readSerializable();
    this.boostPrice = in.readDouble();
    this.timeoutActive = in.readByte() != 0;
    this.timeoutExpiration = (DateTime) in.readSerializable();
    this.longTimeoutPrice = in.readDouble();
    this.shortTimeoutPrice = in.readDouble();
    this.longTimeoutPeriod = in.readInt();
    this.shortTimeoutPeriod = in.readInt();
  }

  /**
   * Parcel readers use this to rebuild a Field through the protected constructor and to allocate
   * typed arrays.
   */
  public static final Parcelable.Creator<Field> CREATOR = new Parcelable.Creator<Field>() {
    @Override
    public Field createFromParcel(Parcel source) {
      return new Field(source);
    }

    @Override
    public Field[] newArray(int size) {
      return new Field[size];
    }
  };
}
