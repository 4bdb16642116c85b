/*
 * Sets BaseMapFragment.mapView from the view with ID map_view when constructed, failing if that
 * view is missing, and clears the field on unbind.
 */
package com.lorrodex.teritorio.ui.map;

import android.view.View;

import butterknife.Unbinder;

import com.lorrodex.teritorio.R;
import com.mapbox.mapboxsdk.maps.MapView;

public class BaseMapFragment_ViewBinding implements Unbinder {
    private BaseMapFragment target;

    public BaseMapFragment_ViewBinding(BaseMapFragment target, View source) {
        this.target = target;
        target.mapView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mapView'", MapView.class);
    }

    @Override
    public void unbind() {
        BaseMapFragment target = this.target;
        if (target == null) {
            // A second unbind throws, because the first one cleared target.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mapView = null;
        }
    }
}
