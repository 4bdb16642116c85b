package com.mapbox.mapboxsdk.maps;

/**
 * Stand-in for the Mapbox Maps SDK's UiSettings (the SDK's map needs its native renderer, which
 * cannot load here). The stand-in map draws no logo and no attribution, so these settings change
 * nothing on screen.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setAttributionTintColor(int tintColor) {
    }

    public void setLogoMargins(int left, int top, int right, int bottom) {
    }

    public void setAttributionMargins(int left, int top, int right, int bottom) {
    }
}
