package com.mapbox.mapboxsdk.style.functions.stops;

import com.mapbox.mapboxsdk.style.layers.PropertyValue;

/**
 * Stand-in for the Mapbox Maps SDK's Stop (the SDK's map needs its native renderer, which cannot
 * load here): the style values that apply from one input value on.
 */
public class Stop {

    public final Object in;
    public final PropertyValue<?>[] values;

    private Stop(Object in, PropertyValue<?>[] values) {
        this.in = in;
        this.values = values;
    }

    public static Stop stop(Object in, PropertyValue<?>... values) {
        return new Stop(in, values);
    }
}
