package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.mapbox.mapboxsdk.annotations.BaseMarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.services.android.telemetry.location.LocationEngine;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.models.Position;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Mapbox Maps SDK's MapboxMap (the SDK's map needs its native renderer, which
 * cannot load here). It keeps the camera, the markers, the style sources and layers the app adds,
 * and draws the markers as views over an empty map: no tiles, no location dot. A camera change
 * takes effect at once and then reports the camera idle.
 */
public final class MapboxMap {

    /** The layer the markers are drawn in, as queryRenderedFeatures names it. */
    private static final String MARKER_LAYER = "com.mapbox.annotations.points";

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final TrackingSettings trackingSettings = new TrackingSettings();
    private final MyLocationViewSettings myLocationViewSettings = new MyLocationViewSettings();
    private final Projection projection;
    private final MarkerViewManager markerViewManager;
    private final List<Marker> markers = new ArrayList<>();
    private final Map<String, Source> sources = new HashMap<>();
    private final Map<String, Layer> layers = new HashMap<>();
    private final List<OnCameraMoveListener> cameraMoveListeners = new ArrayList<>();
    private final List<OnCameraIdleListener> cameraIdleListeners = new ArrayList<>();
    private CameraPosition cameraPosition;
    private double minZoom;
    private LatLngBounds cameraTargetBounds;

    MapboxMap(MapView mapView, ViewGroup markerViewContainer, CameraPosition cameraPosition) {
        this.mapView = mapView;
        this.cameraPosition = cameraPosition;
        projection = new Projection(mapView, this);
        markerViewManager = new MarkerViewManager(this, markerViewContainer);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public TrackingSettings getTrackingSettings() {
        return trackingSettings;
    }

    public MyLocationViewSettings getMyLocationViewSettings() {
        return myLocationViewSettings;
    }

    public MarkerViewManager getMarkerViewManager() {
        return markerViewManager;
    }

    public Projection getProjection() {
        return projection;
    }

    /**
     * The stand-in draws no location dot, so the engine is not asked for fixes.
     */
    public void setLocationSource(LocationEngine locationSource) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setMinZoomPreference(double minZoom) {
        this.minZoom = minZoom;
        moveCamera(cameraPosition);
    }

    /**
     * Keeps the camera target inside the bounds from now on; null lifts the limit.
     */
    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        cameraTargetBounds = bounds;
        moveCamera(cameraPosition);
    }

    public void addOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListeners.add(listener);
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListeners.add(listener);
    }

    /**
     * Moves the camera at once whatever the duration, then calls onFinish and the idle listeners.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update.getCameraPosition(this));
        if (callback != null) {
            callback.onFinish();
        }
        for (OnCameraIdleListener listener : new ArrayList<>(cameraIdleListeners)) {
            listener.onCameraIdle();
        }
    }

    private void moveCamera(CameraPosition position) {
        LatLng target = position.target;
        if (cameraTargetBounds != null) {
            target = new LatLng(
                    Math.max(cameraTargetBounds.getLatSouth(), Math.min(cameraTargetBounds.getLatNorth(), target.getLatitude())),
                    Math.max(cameraTargetBounds.getLonWest(), Math.min(cameraTargetBounds.getLonEast(), target.getLongitude())));
        }
        cameraPosition = new CameraPosition(target, Math.max(minZoom, position.zoom));
        for (OnCameraMoveListener listener : new ArrayList<>(cameraMoveListeners)) {
            listener.onCameraMove();
        }
        markerViewManager.update();
    }

    /**
     * Adds the marker the options build and draws it with the adapter registered for its class.
     */
    public <U extends MarkerView> U addMarker(BaseMarkerViewOptions<U, ?> options) {
        U marker = options.getMarker();
        marker.setMapboxMap(this);
        markers.add(marker);
        markerViewManager.add(marker);
        return marker;
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
        if (marker instanceof MarkerView) {
            markerViewManager.remove((MarkerView) marker);
        }
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * Selection has no look of its own on the stand-in map.
     */
    public void selectMarker(Marker marker) {
    }

    /**
     * Removes every marker. Style sources and layers stay.
     */
    public void clear() {
        for (Marker marker : getMarkers()) {
            marker.remove();
        }
    }

    /**
     * The markers drawn inside the rectangle of view pixels, as features whose id is the marker's
     * id, the one nearest the rectangle's centre first. Only the marker layer has features here.
     */
    public List<Feature> queryRenderedFeatures(RectF coordinates, String... layerIds) {
        List<Feature> features = new ArrayList<>();
        if (layerIds.length > 0 && !Arrays.asList(layerIds).contains(MARKER_LAYER)) {
            return features;
        }
        final float centerX = coordinates.centerX();
        final float centerY = coordinates.centerY();
        final Map<Marker, PointF> hits = new HashMap<>();
        for (Marker marker : markers) {
            PointF point = projection.toScreenLocation(marker.getPosition());
            if (coordinates.contains(point.x, point.y)) {
                hits.put(marker, point);
            }
        }
        List<Marker> found = new ArrayList<>(hits.keySet());
        Collections.sort(found, new Comparator<Marker>() {
            @Override
            public int compare(Marker first, Marker second) {
                PointF a = hits.get(first);
                PointF b = hits.get(second);
                return Double.compare(Math.hypot(a.x - centerX, a.y - centerY), Math.hypot(b.x - centerX, b.y - centerY));
            }
        });
        for (Marker marker : found) {
            Position position = Position.fromCoordinates(marker.getPosition().getLongitude(), marker.getPosition().getLatitude());
            features.add(Feature.fromGeometry(Point.fromCoordinates(position), null, String.valueOf(marker.getId())));
        }
        return features;
    }

    @SuppressWarnings("unchecked")
    public <T extends Source> T getSourceAs(String sourceId) {
        return (T) sources.get(sourceId);
    }

    public void addSource(Source source) {
        sources.put(source.getId(), source);
    }

    @SuppressWarnings("unchecked")
    public <T extends Layer> T getLayerAs(String layerId) {
        return (T) layers.get(layerId);
    }

    public void addLayer(Layer layer) {
        layers.put(layer.getId(), layer);
    }

    /**
     * Hands over, on the main thread, a picture of the map without its marker views: the empty map's
     * background at the map view's size.
     */
    public void snapshot(final SnapshotReadyCallback callback) {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mapView.getWidth()), Math.max(1, mapView.getHeight()),
                        Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(MapView.BACKGROUND_COLOR);
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    /**
     * Makes the view drawn for each marker of class U. The class is the adapter's type argument,
     * as in {@code extends MarkerViewAdapter<FieldMarker>}.
     */
    public abstract static class MarkerViewAdapter<U extends MarkerView> {

        private final Context context;
        private final Class<U> markerClass;

        @SuppressWarnings("unchecked")
        public MarkerViewAdapter(Context context) {
            this.context = context;
            markerClass = (Class<U>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        }

        public Context getContext() {
            return context;
        }

        Class<U> getMarkerClass() {
            return markerClass;
        }

        public abstract View getView(U marker, View convertView, ViewGroup parent);
    }

    public interface OnMarkerViewClickListener {
        boolean onMarkerClick(Marker marker, View view, MarkerViewAdapter adapter);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
