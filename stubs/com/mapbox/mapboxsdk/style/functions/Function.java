package com.mapbox.mapboxsdk.style.functions;

import com.mapbox.mapboxsdk.style.functions.stops.IntervalStops;

/**
 * Stand-in for the Mapbox Maps SDK's style Function (the SDK's map needs its native renderer,
 * which cannot load here): a style value read from a feature property through stops.
 */
public class Function {

    private final String property;
    private final IntervalStops stops;

    private Function(String property, IntervalStops stops) {
        this.property = property;
        this.stops = stops;
    }

    public static Function property(String property, IntervalStops stops) {
        return new Function(property, stops);
    }
}
