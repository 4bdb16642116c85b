/*
 * Holds a clan's profile values and round-trips them through a Parcel, with identity defined by id
 * alone. equals and hashCode both use only id, so two Clan objects with the same id match in sets
 * and maps even if their names or counts differ. Country values are read through helpers that
 * return null when no country is set.
 */
package com.lorrodex.teritorio.data.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Clan implements Parcelable {

    public static final Creator<Clan> CREATOR = new Creator<Clan>() {
        @Override
        public Clan createFromParcel(Parcel in) {
            return new Clan(in);
        }

        @Override
        public Clan[] newArray(int size) {
            return new Clan[size];
        }
    };

    private Country country;
    private long fieldsCount;
    private long id;
    private String iconUrl;
    private boolean invitationOnly;
    /**
     * Stored as a double although the setter takes a long. getMembersCount truncates toward zero,
     * so 12.7 read from a parcel becomes 12, while getMembersCountStats returns the double
     * unchanged.
     */
    private double membersCount;
    /**
     * Both memberPoints and seasonAward start at -1 until set. The parcel carries -1 through
     * unchanged, so a rebuilt Clan keeps it too.
     */
    private int memberPoints = -1;
    private String name;
    private int seasonAward = -1;
    private Team team;

    public Clan() {

    }

    protected Clan(Parcel in) {
        id = in.readLong();
        name = in.readString();
        country = in.readParcelable(Country.class.getClassLoader());
        iconUrl = in.readString();
        invitationOnly = in.readByte() != 0;
        membersCount = in.readDouble();
        fieldsCount = in.readLong();
        team = in.readParcelable(Team.class.getClassLoader());
        memberPoints = in.readInt();
        seasonAward = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Clan clan = (Clan) o;

        // Only id decides equality; name, country and counts are ignored.
        return id == clan.id;

    }

    public Country getCountry() {
        return country;
    }

    public String getCountryIcon() {
        return country != null ? country.getIconUrl() : null;
    }

    /**
     * Returns a boxed Long so a missing country can come back as null rather than a number such as
     * 0.
     */
    public Long getCountryId() {
        return country == null ? null : country.getId();
    }

    public String getCountryName() {
        return country != null ? country.getName() : null;
    }

    public long getFieldsCount() {
        return fieldsCount;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public long getId() {
        return id;
    }

    public int getMemberPoints() {
        return memberPoints;
    }

    public long getMembersCount() {
        return (long) membersCount;
    }

    public double getMembersCountStats() {
        return membersCount;
    }

    public String getName() {
        return name;
    }

    public int getSeasonAward() {
        return seasonAward;
    }

    public Team getTeam() {
        return team;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by xoring its high and low halves, consistent with
        // equals: id 4294967301 (high word 1, low word 5) hashes to 1 xor 5 = 4.
        return (int) (id ^ (id >>> 32));
    }

    public boolean isInvitationOnly() {
        return invitationOnly;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public void setFieldsCount(long fieldsCount) {
        this.fieldsCount = fieldsCount;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInvitationOnly(boolean invitationOnly) {
        this.invitationOnly = invitationOnly;
    }

    public void setMemberPoints(int memberPoints) {
        this.memberPoints = memberPoints;
    }

    public void setMembersCount(long membersCount) {
        this.membersCount = membersCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSeasonAward(int seasonAward) {
        this.seasonAward = seasonAward;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Wire order: the Parcel constructor reads these ten values in exactly this sequence, and
        // membersCount goes as a double so no fraction is lost.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeParcelable(country, flags);
        dest.writeString(iconUrl);
        dest.writeByte((byte) (invitationOnly ? 1 : 0));
        dest.writeDouble(membersCount);
        dest.writeLong(fieldsCount);
        dest.writeParcelable(team, flags);
        dest.writeInt(memberPoints);
        dest.writeInt(seasonAward);
    }
}
