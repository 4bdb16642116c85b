package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Stand-in for the Mapbox Maps SDK's MapView (the SDK's map needs its native renderer, which
 * cannot load here): a plain background with a container for the marker views on top. Its map
 * exists from onCreate on and is handed to getMapAsync callbacks on the main thread. The camera is
 * kept across onSaveInstanceState and onCreate.
 */
public class MapView extends FrameLayout {

    static final int BACKGROUND_COLOR = 0xFFE8E4D8;

    private static final String STATE_LATITUDE = "mapbox_camera_latitude";
    private static final String STATE_LONGITUDE = "mapbox_camera_longitude";
    private static final String STATE_ZOOM = "mapbox_camera_zoom";

    private final FrameLayout markerViewContainer;
    private MapboxMap mapboxMap;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(BACKGROUND_COLOR);
        markerViewContainer = new FrameLayout(context);
        addView(markerViewContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void onCreate(Bundle savedInstanceState) {
        CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ZOOM)) {
            camera = new CameraPosition(new LatLng(savedInstanceState.getDouble(STATE_LATITUDE),
                    savedInstanceState.getDouble(STATE_LONGITUDE)), savedInstanceState.getDouble(STATE_ZOOM));
        }
        mapboxMap = new MapboxMap(this, markerViewContainer, camera);
    }

    /**
     * The callback runs on the main thread once this call has returned, unless the view is
     * destroyed by then.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && mapboxMap != null) {
                    callback.onMapReady(mapboxMap);
                }
            }
        });
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mapboxMap != null) {
            CameraPosition camera = mapboxMap.getCameraPosition();
            outState.putDouble(STATE_LATITUDE, camera.target.getLatitude());
            outState.putDouble(STATE_LONGITUDE, camera.target.getLongitude());
            outState.putDouble(STATE_ZOOM, camera.zoom);
        }
    }

    public void onDestroy() {
        destroyed = true;
        if (mapboxMap != null) {
            mapboxMap.clear();
        }
    }
}
