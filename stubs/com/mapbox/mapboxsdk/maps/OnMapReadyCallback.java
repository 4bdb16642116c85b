package com.mapbox.mapboxsdk.maps;

/**
 * Stand-in for the Mapbox Maps SDK's OnMapReadyCallback (the SDK's map needs its native renderer,
 * which cannot load here).
 */
public interface OnMapReadyCallback {

    void onMapReady(MapboxMap mapboxMap);
}
