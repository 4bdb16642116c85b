/*
 * Keeps four edges as given, without checking that north lies above south.
 */
package com.mapbox.mapboxsdk.geometry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Mapbox Maps SDK's LatLngBounds (the SDK's map needs its native renderer, which
 * cannot load here): a rectangle of latitudes and longitudes, with the members the app calls.
 */
public class LatLngBounds implements Parcelable {

    public static final Creator<LatLngBounds> CREATOR = new Creator<LatLngBounds>() {
        @Override
        public LatLngBounds createFromParcel(Parcel in) {
            return new LatLngBounds(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
        }

        @Override
        public LatLngBounds[] newArray(int size) {
            return new LatLngBounds[size];
        }
    };

    private final double latNorth;
    private final double lonEast;
    private final double latSouth;
    private final double lonWest;

    LatLngBounds(double latNorth, double lonEast, double latSouth, double lonWest) {
        this.latNorth = latNorth;
        this.lonEast = lonEast;
        this.latSouth = latSouth;
        this.lonWest = lonWest;
    }

    public static LatLngBounds from(double latNorth, double lonEast, double latSouth, double lonWest) {
        return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
    }

    public double getLatNorth() {
        return latNorth;
    }

    public double getLatSouth() {
        return latSouth;
    }

    public double getLonEast() {
        return lonEast;
    }

    public double getLonWest() {
        return lonWest;
    }

    public boolean contains(LatLng point) {
        return point.getLatitude() <= latNorth && point.getLatitude() >= latSouth
                && point.getLongitude() <= lonEast && point.getLongitude() >= lonWest;
    }

    /**
     * True when the other bounds lie wholly inside these.
     */
    public boolean contains(LatLngBounds other) {
        return contains(new LatLng(other.latNorth, other.lonEast))
                && contains(new LatLng(other.latSouth, other.lonWest));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(latNorth);
        out.writeDouble(lonEast);
        out.writeDouble(latSouth);
        out.writeDouble(lonWest);
    }

    /**
     * Grows a bounds around the points it is given.
     */
    public static final class Builder {
        private double latNorth = -90, lonEast = -180, latSouth = 90, lonWest = 180;

        public Builder include(LatLng point) {
            latNorth = Math.max(latNorth, point.getLatitude());
            latSouth = Math.min(latSouth, point.getLatitude());
            lonEast = Math.max(lonEast, point.getLongitude());
            lonWest = Math.min(lonWest, point.getLongitude());
            return this;
        }

        /**
         * With no point included this builds inverted bounds (north -90, south 90) that contain
         * nothing, while the SDK's builder throws when given fewer than two points.
         */
        public LatLngBounds build() {
            return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
        }
    }
}
