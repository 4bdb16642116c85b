/*
 * Holds a training session's area, diamond award, starting location and state, and converts its
 * plain coordinate holders into Mapbox types for the map. getAreaBounds builds a LatLngBounds from
 * the area's upper and lower points, and getInitialLocationLatLng builds a LatLng from the start
 * location. Both return null instead of throwing when a needed part is unset. isTransitionState
 * compares the state string against TRANSITION_STATE.
 */
package com.lorrodex.teritorio.data.models;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

@SuppressWarnings("unused")
public class TrainingInfo {

    public static final String TRANSITION_STATE = "TRANSITION";

    private Area area;
    private int diamondAward;
    private Location initialLocation;
    private String state;

    public Area getArea() {
        return area;
    }

    public LatLngBounds getAreaBounds() {
        // Any missing piece yields null, so callers must handle a training without bounds; an Area
        // with only lowerPoint set still returns null.
        if (area == null || area.upperPoint == null || area.lowerPoint == null) {
            return null;
        }

        // Mapbox's from takes north latitude, east longitude, south latitude, west longitude, so
        // upperPoint is treated as the north-east corner and lowerPoint as the south-west one.
        return LatLngBounds.from(area.upperPoint.getLatitude(), area.upperPoint.getLongitude(),
                area.lowerPoint.getLatitude(), area.lowerPoint.getLongitude());
    }

    public int getDiamondAward() {
        return diamondAward;
    }

    public Location getInitialLocation() {
        return initialLocation;
    }

    public LatLng getInitialLocationLatLng() {
        if (initialLocation == null) {
            return null;
        }

        return new LatLng(initialLocation.latitude, initialLocation.longitude);
    }

    public String getState() {
        return state;
    }

    public boolean isTransitionState() {
        // Calling equals on the constant means a null state reads as not transitioning instead of
        // throwing.
        return TRANSITION_STATE.equals(state);
    }

    public void setArea(Area area) {
        this.area = area;
    }

    public void setDiamondAward(int diamondAward) {
        this.diamondAward = diamondAward;
    }

    public void setInitialLocation(Location initialLocation) {
        this.initialLocation = initialLocation;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Two corners of the training rectangle; either may be null, which getAreaBounds checks.
     */
    public static class Area {
        private Location lowerPoint;
        private Location upperPoint;

        public Location getLowerPoint() {
            return lowerPoint;
        }

        public Location getUpperPoint() {
            return upperPoint;
        }

        public void setLowerPoint(Location lowerPoint) {
            this.lowerPoint = lowerPoint;
        }

        public void setUpperPoint(Location upperPoint) {
            this.upperPoint = upperPoint;
        }
    }

    /**
     * Unset coordinates default to 0.0, so an unfilled Location maps to 0,0 rather than to null.
     */
    public static class Location {
        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }
    }
}
