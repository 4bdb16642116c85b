package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Stand-in for the Mapbox Maps SDK's Marker (the SDK's map needs its native renderer, which cannot
 * load here): a point on the map with an id unique within the process.
 */
public class Marker {

    private static long lastId;

    private final long id;
    LatLng position;
    private MapboxMap mapboxMap;

    protected Marker() {
        synchronized (Marker.class) {
            id = ++lastId;
        }
    }

    public long getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Called by the map that the marker is added to, so that remove() can take it off again.
     */
    public void setMapboxMap(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public void remove() {
        if (mapboxMap != null) {
            mapboxMap.removeMarker(this);
            mapboxMap = null;
        }
    }
}
