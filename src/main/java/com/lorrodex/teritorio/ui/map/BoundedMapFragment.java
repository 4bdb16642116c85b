/*
 * A map fragment that adds two things to its parent. It can confine the camera target to a
 * coordinate rectangle passed in its arguments, and it turns off the my-location layer. The start
 * point and the bounds travel in the argument bundle under the keys "location" and "bounds". The
 * parent reads "location" once the map is laid out.
 */
package com.lorrodex.teritorio.ui.map;

import android.os.Bundle;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public class BoundedMapFragment extends FieldMapFragment {

    public static BoundedMapFragment newInstanceWithBounds(LatLng point, LatLngBounds bounds) {
        BoundedMapFragment fieldCaptureFragment = new BoundedMapFragment();
        Bundle bundle = new Bundle();
        if (point != null) bundle.putParcelable("location", point);
        if (bounds != null) bundle.putParcelable("bounds", bounds);
        fieldCaptureFragment.setArguments(bundle);
        return fieldCaptureFragment;
    }

    @Override
    protected void setupMap(MapboxMap map) {
        super.setupMap(map);
        if (getArguments() != null) {
            LatLngBounds bounds = getArguments().getParcelable("bounds");
            // The limit is set only when bounds were supplied; a fragment built with null bounds
            // sets no camera limit here.
            if (bounds != null) map.setLatLngBoundsForCameraTarget(bounds);
        }
        this.map.setMyLocationEnabled(false);
    }

    @Override
    public void onResume() {
        // Clearing runs before the parent's onResume, which reloads features under the same
        // ready-and-zoom condition, so the reload always follows the clear.
        if (mapReady && map.getCameraPosition().zoom >= zoomThreshold) clearOverlays();
        super.onResume();
    }

}
