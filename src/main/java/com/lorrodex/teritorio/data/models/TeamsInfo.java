/*
 * Holds the team breakdown for one map location: a place name, a country name, a LatLng and a list
 * of TeamItems. The static from method builds it from a GeoJSON feature and a separate properties
 * object. It implements Parcelable; writeToParcel and the Parcel constructor share one field
 * sequence, and the item list is parcelled through TeamItem.CREATOR.
 */
package com.lorrodex.teritorio.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class TeamsInfo implements Parcelable {
    private String name;
    private String countryName;
    private LatLng location;
    private List<TeamItem> teamItems;
    public static final Creator<TeamsInfo> CREATOR = new Creator<TeamsInfo>() {
        @Override
        public TeamsInfo createFromParcel(Parcel in) {
            return new TeamsInfo(in);
        }

        @Override
        public TeamsInfo[] newArray(int size) {
            return new TeamsInfo[size];
        }
    };

    public TeamsInfo() {
    }

    /**
     * The LatLng is read with its own class loader, and the list is rebuilt with TeamItem.CREATOR;
     * both must mirror writeToParcel.
     */
    protected TeamsInfo(Parcel in) {
        name = in.readString();
        countryName = in.readString();
        location = in.readParcelable(LatLng.class.getClassLoader());
        teamItems = in.createTypedArrayList(TeamItem.CREATOR);
    }

    /**
     * The name and country name are optional. The feature's geometry coordinates and the "teams"
     * array are required, and a missing one makes the JSON calls fail with an exception.
     */
    public static TeamsInfo from(JsonObject feature, JsonObject geoJsonObject) {
        TeamsInfo teamsInfo = new TeamsInfo();
        if (geoJsonObject.has("name")) {
            teamsInfo.setName(geoJsonObject.get("name").getAsString());
        }
        if (geoJsonObject.has("countryName")) {
            teamsInfo.setCountryName(geoJsonObject.get("countryName").getAsString());
        }
        JsonArray coordinates = feature.getAsJsonObject("geometry").get("coordinates").getAsJsonArray();
        // GeoJSON stores longitude before latitude, so [13.4, 52.5] becomes LatLng(52.5, 13.4).
        LatLng latLng = new LatLng(coordinates.get(1).getAsDouble(), coordinates.get(0).getAsDouble());
        teamsInfo.setLocation(latLng);

        JsonArray teamsData = geoJsonObject.get("teams").getAsJsonArray();
        // Sized to the input array, but the result may hold fewer items because incomplete entries
        // are skipped.
        List<TeamItem> teamItemList = new ArrayList<>(teamsData.size());

        for (int j = 0; j < teamsData.size(); j++) {
            JsonObject teamData = teamsData.get(j).getAsJsonObject();
            // An entry without both "percentage" and "team" is dropped, not added with defaults.
            if (!teamData.has("percentage") || !teamData.has("team")) {
                continue;
            }
            TeamItem teamItem = new TeamItem();
            // The percentage is read as an int, so a fractional value in the JSON is truncated.
            teamItem.setPercentage(teamData.get("percentage").getAsInt());
            JsonObject team = teamData.get("team").getAsJsonObject();
            if (team.has("name")) {
                teamItem.setName(team.get("name").getAsString());
            }
            if (team.has("emblemUrl")) {
                teamItem.setImageUrl(team.get("emblemUrl").getAsString());
            }
            teamItemList.add(teamItem);
        }
        teamsInfo.setTeamItems(teamItemList);
        return teamsInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCountryName() {
        return countryName;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public List<TeamItem> getTeamItems() {
        return teamItems;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTeamItems(List<TeamItem> teamItems) {
        this.teamItems = teamItems;
    }

    /**
     * The list is written with writeTypedList, which the constructor's createTypedArrayList must
     * mirror.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(countryName);
        dest.writeParcelable(location, flags);
        dest.writeTypedList(teamItems);
    }
}
