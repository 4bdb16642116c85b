/*
 * A map marker view that carries the TeamsInfo it displays, read from the options when it is built
 * so the adapter can bind it later.
 */
package com.lorrodex.teritorio.ui.map.marker;

import com.lorrodex.teritorio.data.models.TeamsInfo;
import com.mapbox.mapboxsdk.annotations.MarkerView;

public class TeamsMarker extends MarkerView
{
    private TeamsInfo teams;

    public TeamsMarker(TeamsMarkerOptions options)
    {
        super(options);
        this.teams = options.getTeams();
    }

    public TeamsInfo getTeams()
    {
        return teams;
    }

    public void setTeams(TeamsInfo teams)
    {
        this.teams = teams;
    }
}
