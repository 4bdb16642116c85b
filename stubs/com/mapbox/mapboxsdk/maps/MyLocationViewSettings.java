package com.mapbox.mapboxsdk.maps;

/**
 * Stand-in for the Mapbox Maps SDK's MyLocationViewSettings (the SDK's map needs its native
 * renderer, which cannot load here). The stand-in map draws no location dot, so its colours
 * change nothing on screen.
 */
public final class MyLocationViewSettings {

    MyLocationViewSettings() {
    }

    public void setForegroundTintColor(int foregroundTintColor) {
    }

    public void setAccuracyTintColor(int accuracyTintColor) {
    }

    public void setAccuracyAlpha(int accuracyAlpha) {
    }
}
