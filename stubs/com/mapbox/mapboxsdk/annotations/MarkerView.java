package com.mapbox.mapboxsdk.annotations;

/**
 * Stand-in for the Mapbox Maps SDK's MarkerView (the SDK's map needs its native renderer, which
 * cannot load here): a marker drawn as an Android view, which the map's MarkerViewAdapter for its
 * class makes.
 */
public class MarkerView extends Marker {

    private final float anchorU;
    private final float anchorV;

    public MarkerView(BaseMarkerViewOptions<?, ?> options) {
        position = options.position;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    /**
     * The horizontal point of the view that sits on the position, from 0 (left) to 1 (right).
     */
    public float getAnchorU() {
        return anchorU;
    }

    /**
     * The vertical point of the view that sits on the position, from 0 (top) to 1 (bottom).
     */
    public float getAnchorV() {
        return anchorV;
    }
}
