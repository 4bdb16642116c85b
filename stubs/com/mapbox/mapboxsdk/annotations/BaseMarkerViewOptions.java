package com.mapbox.mapboxsdk.annotations;

import android.os.Parcelable;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Stand-in for the Mapbox Maps SDK's BaseMarkerViewOptions (the SDK's map needs its native
 * renderer, which cannot load here): the builder a MarkerView is made from.
 *
 * @param <U> the marker class it builds
 * @param <T> the builder class itself, returned by the setters
 */
public abstract class BaseMarkerViewOptions<U extends MarkerView, T extends BaseMarkerViewOptions<U, T>>
        implements Parcelable {

    LatLng position;
    float anchorU = 0.5f;
    float anchorV = 1f;

    protected BaseMarkerViewOptions() {
    }

    public T position(LatLng position) {
        this.position = position;
        return getThis();
    }

    public T anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return getThis();
    }

    public abstract T getThis();

    public abstract U getMarker();
}
