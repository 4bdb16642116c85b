package com.mapbox.mapboxsdk.style.functions.stops;

/**
 * Stand-in for the Mapbox Maps SDK's IntervalStops (the SDK's map needs its native renderer, which
 * cannot load here): each stop applies from its input value up to the next stop's.
 */
public class IntervalStops {

    private final Stop[] stops;

    public IntervalStops(Stop... stops) {
        this.stops = stops;
    }
}
