package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.annotations.MarkerView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Mapbox Maps SDK's MarkerViewManager (the SDK's map needs its native renderer,
 * which cannot load here): draws each MarkerView as the view its adapter makes, in a container
 * over the map, at the marker's position on screen. The adapter for a marker is the first one
 * registered whose marker class the marker is an instance of.
 */
public class MarkerViewManager {

    private final MapboxMap mapboxMap;
    private final ViewGroup markerViewContainer;
    private final List<MapboxMap.MarkerViewAdapter<?>> adapters = new ArrayList<>();
    private final Map<MarkerView, View> views = new IdentityHashMap<>();

    MarkerViewManager(MapboxMap mapboxMap, ViewGroup markerViewContainer) {
        this.mapboxMap = mapboxMap;
        this.markerViewContainer = markerViewContainer;
    }

    public void addMarkerViewAdapter(MapboxMap.MarkerViewAdapter<?> adapter) {
        adapters.add(adapter);
    }

    /**
     * Marker views here take no clicks of their own: a tap on one goes on to the map view's touch
     * listener, and this listener is never called.
     */
    public void setOnMarkerViewClickListener(MapboxMap.OnMarkerViewClickListener listener) {
    }

    /**
     * The view drawn for the marker, or null when no adapter draws it.
     */
    public View getView(MarkerView marker) {
        return views.get(marker);
    }

    public ViewGroup getMarkerViewContainer() {
        return markerViewContainer;
    }

    /**
     * Puts every marker view where its marker now is on screen.
     */
    public void update() {
        for (Map.Entry<MarkerView, View> entry : views.entrySet()) {
            place(entry.getKey(), entry.getValue());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void add(MarkerView marker) {
        for (MapboxMap.MarkerViewAdapter adapter : adapters) {
            if (adapter.getMarkerClass().isInstance(marker)) {
                View view = adapter.getView(marker, null, markerViewContainer);
                markerViewContainer.addView(view, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                views.put(marker, view);
                place(marker, view);
                return;
            }
        }
    }

    void remove(MarkerView marker) {
        View view = views.remove(marker);
        if (view != null) {
            markerViewContainer.removeView(view);
        }
    }

    private void place(MarkerView marker, View view) {
        if (view.getMeasuredWidth() == 0) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
        PointF point = mapboxMap.getProjection().toScreenLocation(marker.getPosition());
        view.setX(point.x - marker.getAnchorU() * view.getMeasuredWidth());
        view.setY(point.y - marker.getAnchorV() * view.getMeasuredHeight());
    }
}
