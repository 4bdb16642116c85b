/*
 * Builder for TeamsMarker: setTeams stores the TeamsInfo and sets the marker position from its
 * location, and build or getMarker create a TeamsMarker that reads the teams from these options.
 * Parcelling writes and reads only the TeamsInfo and derives the position from it again when
 * restoring.
 */
package com.lorrodex.teritorio.ui.map.marker;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrodex.teritorio.data.models.TeamsInfo;
import com.mapbox.mapboxsdk.annotations.BaseMarkerViewOptions;

public class TeamsMarkerOptions extends BaseMarkerViewOptions<TeamsMarker, TeamsMarkerOptions>
{
    private TeamsInfo teams;

    public TeamsMarkerOptions()
    {
    }

    protected TeamsMarkerOptions(Parcel in)
    {
        teams = in.readParcelable(TeamsInfo.class.getClassLoader());
        // A null TeamsInfo in the parcel leaves the position unset.
        if (teams != null)
        {
            position(teams.getLocation());
        }
    }

    public TeamsInfo getTeams()
    {
        return teams;
    }

    /**
     * teams must be non-null, since its location is read at once; call this before build so the
     * marker gets both the data and its position.
     */
    public TeamsMarkerOptions setTeams(TeamsInfo teams)
    {
        this.teams = teams;
        this.position(teams.getLocation());
        return this;
    }

    public TeamsMarkerOptions self()
    {
        return this;
    }

    public TeamsMarker build()
    {
        return new TeamsMarker(this);
    }

    @Override
    public TeamsMarker getMarker()
    {
        return build();
    }

    @Override
    public TeamsMarkerOptions getThis()
    {
        return self();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(teams, flags);
    }

    public static final Parcelable.Creator<TeamsMarkerOptions> CREATOR = new Parcelable.Creator<TeamsMarkerOptions>()
    {
        @Override
        public TeamsMarkerOptions createFromParcel(Parcel in)
        {
            return new TeamsMarkerOptions(in);
        }

        @Override
        public TeamsMarkerOptions[] newArray(int size)
        {
            return new TeamsMarkerOptions[size];
        }
    };
}
