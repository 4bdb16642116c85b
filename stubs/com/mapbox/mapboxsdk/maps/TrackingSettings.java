package com.mapbox.mapboxsdk.maps;

/**
 * Stand-in for the Mapbox Maps SDK's TrackingSettings (the SDK's map needs its native renderer,
 * which cannot load here). The stand-in camera never follows the device, so the mode changes
 * nothing.
 */
public final class TrackingSettings {

    TrackingSettings() {
    }

    public void setMyBearingTrackingMode(int myBearingTrackingMode) {
    }
}
