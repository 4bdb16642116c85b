package com.mapbox.mapboxsdk.constants;

/**
 * Stand-in for the Mapbox Maps SDK's MyBearingTracking modes (the SDK's map needs its native
 * renderer, which cannot load here).
 */
public final class MyBearingTracking {

    /** The map does not turn with the device's bearing. */
    public static final int NONE = 0;

    private MyBearingTracking() {
    }
}
