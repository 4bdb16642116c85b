/*
 * Hosts a Mapbox map that shows fields and team groups fetched for the visible area, and passes
 * each lifecycle callback on to the MapView. Once the map is ready, setupMap installs the marker
 * adapters, a tap handler and camera listeners. Each time the camera comes to rest, the idle
 * listener compares the zoom with zoomThreshold, clears overlays when that level is crossed, and
 * calls loadFeaturesInView when the view leaves the last loaded bounds. loadFeatures parses the
 * server GeoJSON on an IO thread into fields, team groups and, when there are no team groups, a
 * hexagon layer, then reuses or replaces markers on the main thread. Attack events, observed from
 * onResume to onPause, reload the view when an attacked position is on screen.
 */
package com.lorrodex.teritorio.ui.map;

import static com.mapbox.mapboxsdk.style.functions.stops.Stop.stop;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.fillColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.fillOpacity;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineDasharray;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineOpacity;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.models.AttackData;
import com.lorrodex.teritorio.data.models.Field;
import com.lorrodex.teritorio.data.models.MapFeaturesWrapper;
import com.lorrodex.teritorio.data.models.TeamsInfo;
import com.lorrodex.teritorio.data.util.GeoUtils;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.BaseFragment;
import com.lorrodex.teritorio.ui.LocationActivity;
import com.lorrodex.teritorio.ui.attack.AttackDataStore;
import com.lorrodex.teritorio.ui.fields.FieldMapper;
import com.lorrodex.teritorio.ui.map.marker.FieldMarker;
import com.lorrodex.teritorio.ui.map.marker.FieldMarkerAdapter;
import com.lorrodex.teritorio.ui.map.marker.FieldMarkerOptions;
import com.lorrodex.teritorio.ui.map.marker.TeamsMarker;
import com.lorrodex.teritorio.ui.map.marker.TeamsMarkerAdapter;
import com.lorrodex.teritorio.ui.map.marker.TeamsMarkerOptions;
import com.lorrodex.teritorio.ui.util.UiUtils;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.constants.MyBearingTracking;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.style.functions.Function;
import com.mapbox.mapboxsdk.style.functions.stops.IntervalStops;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.Feature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import retrofit2.Response;

/**
 * Map state is protected so subclasses can read it; map stays null until setupMap runs, so
 * moveCamera, clearOverlays and the other map calls need the map to be ready first.
 */
public abstract class BaseMapFragment extends BaseFragment {

    /**
     * IDs shared by the GeoJSON source and the two layers drawn from it; showHexagons looks them
     * up so it creates each one only once.
     */
    private static final String HEXAGON_SOURCE = "hexagon-source";
    private static final String BG_LAYER = "bg-layer";
    private static final String LINES_LAYER = "lines-layer";
    /**
     * Set by BaseMapFragment_ViewBinding after inflation; every lifecycle override below forwards
     * to it.
     */
    @BindView(R.id.map_view) MapView mapView;

    /**
     * fetchDisposable is the in-flight feature request, disposed before a new fetch and in
     * clearOverlays so a stale response cannot redraw cleared markers; attackDisposable lives from
     * onResume to onPause.
     */
    protected io.reactivex.disposables.Disposable fetchDisposable, attackDisposable;
    protected MapboxMap map;
    protected List<FieldMarker> fieldMarkers;
    protected List<TeamsMarker> teamMarkers;
    /**
     * Area covered by the last load; the idle listener skips reloading while the visible region
     * stays inside it, and onError resets it to null to force the next load.
     */
    protected LatLngBounds viewBounds;
    protected Gson gson;
    protected MapboxMap.OnCameraMoveListener cameraMoveListener;
    /**
     * Zoom at or above which the map is in field detail mode; also used as the minimum zoom of the
     * hexagon layers when they are first created.
     */
    protected float zoomThreshold;
    /**
     * detailZoomed is the mode last acted on, animating stops the move listener from switching
     * modes during animateCamera, and mapReady gates refreshAttackLocations until setupMap has
     * finished.
     */
    protected boolean detailZoomed, animating, mapReady;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The MapView must get onCreate before getMapAsync is called.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                // The callback can arrive after the fragment is detached; setupMap needs a context
                // and the activity, so it is skipped then.
                if (isAdded()) setupMap(mapboxMap);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = App.getGson();
        // Lists are created here, before any view exists, so onDestroyView and clearOverlays never
        // meet null lists.
        fieldMarkers = new ArrayList<>();
        teamMarkers = new ArrayList<>();
        // Uses the cached zoom, or 17.2 when none is stored.
        zoomThreshold = CacheManager.getInstance().getMapFieldZoom(17.2f);
    }

    @Override
    public void onDestroyView() {
        // Only the Java lists are emptied; the markers themselves go away with the MapView in
        // onDestroy.
        fieldMarkers.clear();
        teamMarkers.clear();
        mapView.onDestroy();
        if (fetchDisposable != null) fetchDisposable.dispose();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        // The subscription made in onResume is dropped here and recreated on the next resume.
        attackDisposable.dispose();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Resubscribes only if the previous subscription was disposed, so repeated resumes keep
        // one observer.
        subscribeToAttacks();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    /**
     * Rebinds only when the protection level, status, siege flag or owner changed. Owners are
     * compared with equals: null to null counts as unchanged, while a set owner becoming null, or
     * the reverse, counts as a change. When the marker has no view, only its stored field is
     * replaced.
     */
    private void updateFieldMarker(FieldMarker marker, Field field) {
        Field current = marker.getField();
        if (current.getCurrentProtectionLevel() != field.getCurrentProtectionLevel() ||
                current.getStatus() != field.getStatus() ||
                current.isBesieged() != field.isBesieged() ||
                current.getOwner() != null && !current.getOwner().equals(field.getOwner()) ||
                current.getOwner() == null && field.getOwner() != null) {

            marker.setField(field);
            View markerView = map.getMarkerViewManager().getView(marker);
            if (markerView != null) {
                ((FieldMarkerAdapter.FieldHolder) markerView.getTag()).bind(field, GlideApp.with(this));
            }
        }
    }

    /**
     * Uses the bounds of the projection's current visible region, so the result depends on the
     * camera at the moment of the call.
     */
    private boolean isOnScreen(LatLng position) {
        VisibleRegion region = map.getProjection().getVisibleRegion();
        return region.latLngBounds.contains(position);
    }

    /**
     * Matches teams by name, and each old marker is taken from the list when it matches, so it is
     * reused at most once. Example: old markers A and B with new data B and C reuse B, add a
     * marker for C, and remove A from the map. A second team with a name already matched gets a
     * new marker.
     */
    private void updateTeamMarkers(List<TeamsInfo> list) {
        List<TeamsMarker> teamsMarkers = new ArrayList<>(list.size());

        for (TeamsInfo team : list) {
            TeamsMarker marker = null;
            Iterator<TeamsMarker> iterator = teamMarkers.iterator();
            while (iterator.hasNext()) {
                TeamsMarker next = iterator.next();
                // Old markers with no teams object are never matched and end up removed.
                if (next.getTeams() != null && next.getTeams().getName().equals(team.getName())) {
                    next.setTeams(team);
                    marker = next;
                    iterator.remove();
                    break;
                }
            }

            if (marker != null) {
                teamsMarkers.add(marker);
            } else {
                TeamsMarker newMarker = (TeamsMarker) map.addMarker(
                        new TeamsMarkerOptions()
                                .setTeams(team)
                                .anchor(0.5f, 0.5f)
                );

                teamsMarkers.add(newMarker);
            }
        }

        for (TeamsMarker marker : teamMarkers) {
            marker.remove();
        }

        teamMarkers = teamsMarkers;
    }

    /**
     * A new subscription is made only when there is none or isDisposed() is true. Every event triggers
     * refreshAttackLocations.
     */
    private void subscribeToAttacks() {
        if (attackDisposable == null || attackDisposable.isDisposed()) {
            // Events are delivered on the main thread because refreshAttackLocations reads the map
            // projection and may start a load.
            attackDisposable = AttackDataStore.getInstance().observe()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<AttackData>() {
                        @Override
                        public void accept(AttackData attackData) throws Exception {
                            refreshAttackLocations();
                        }
                    });
        }
    }

    /**
     * Zooms to zoomThreshold, so the camera ends in field detail mode.
     */
    public void moveCamera(double lat, double lng) {
        animateCamera(lat, lng, zoomThreshold);
    }

    /**
     * Overlays are cleared and animating is set before the 1000 ms animation starts, so the move
     * listener does not switch modes or clear overlays while the camera is in flight.
     */
    public void animateCamera(double lat, double lng, float zoom) {
        detailZoomed = true;
        clearOverlays();
        animating = true;
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom), 1000,
                new MapboxMap.CancelableCallback() {
                    @Override
                    public void onCancel() {
                        animating = false;
                        // A cancelled animation can stop at any zoom, so the mode is recomputed
                        // from the actual camera.
                        detailZoomed = (float) map.getCameraPosition().zoom >= zoomThreshold;
                    }

                    @Override
                    public void onFinish() {
                        animating = false;
                        // Set to true even when zoom was below zoomThreshold; the next idle
                        // callback then sees the mismatch and clears overlays.
                        detailZoomed = true;
                    }
                });
    }

    /**
     * Affects later zoom comparisons only; hexagon layers that already exist keep the minimum zoom
     * they were created with.
     */
    public void setZoomThreshold(float zoomThreshold) {
        this.zoomThreshold = zoomThreshold;
    }

    public void moveToLocation(Location lastLocation) {
        if (lastLocation != null) {
            moveCamera(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
    }

    protected void setupMap(MapboxMap mapboxMap) {
        map = mapboxMap;
        map.getUiSettings().setAttributionTintColor(0xFFE7F1FB);
        // Each adapter renders the views for its own marker type, FieldMarker or TeamsMarker.
        map.getMarkerViewManager().addMarkerViewAdapter(new FieldMarkerAdapter(getContext()));
        map.getMarkerViewManager().addMarkerViewAdapter(new TeamsMarkerAdapter(getContext(), map));
        // Returning true marks every marker-view click as handled; selection is done by the touch
        // listener below.
        map.getMarkerViewManager().setOnMarkerViewClickListener(
                new MapboxMap.OnMarkerViewClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker, View view,
                                                 MapboxMap.MarkerViewAdapter adapter) {
                        return true;
                    }
                }
        );

        // A short tap selects the marker rendered under it.
        View.OnTouchListener listener = new View.OnTouchListener() {

            private float downX, downY;
            // Half the side of the area searched for markers around the tap; it is separate from
            // the 10 px movement limit in isTap.
            private float touchSlop = UiUtils.dpToPx(requireContext(), 50);

            private boolean isTap(float startX, float stopX, float startY, float stopY) {
                float x = Math.abs(startX - stopX);
                float y = Math.abs(startY - stopY);
                // A tap means the finger moved at most 10 px on both axes; for example, moving 8
                // px across and 12 px down is not a tap.
                return !(x > 10) && !(y > 10);
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float upX = event.getX(), upY = event.getY();
                        if (isTap(downX, upX, downY, upY)) {
                            // The touch point is shifted by the marker container's translation so
                            // the search rectangle is in the container's coordinates.
                            float markerConX = upX - map.getMarkerViewManager()
                                    .getMarkerViewContainer().getTranslationX();
                            float markerConY = upY - map.getMarkerViewManager()
                                    .getMarkerViewContainer().getTranslationY();

                            RectF rectF = new RectF(
                                    markerConX - touchSlop,
                                    markerConY - touchSlop,
                                    markerConX + touchSlop,
                                    markerConY + touchSlop
                            );
                            // Searches only the point-annotation layer, which holds the marker
                            // views.
                            List<Feature> features = map.queryRenderedFeatures(rectF,
                                    "com.mapbox.annotations.points");

                            if (features.size() > 0) {
                                // Only the first rendered feature is used; its id is matched
                                // against each marker id turned into a string.
                                Feature feature = features.get(0);

                                for (Marker marker : map.getMarkers()) {
                                    if (feature.getId().equals(String.valueOf(marker.getId()))) {
                                        map.selectMarker(marker);
                                        // A matched team marker is only selected; only field
                                        // markers go on to onFieldSelected.
                                        if (marker instanceof FieldMarker) {
                                            onFieldSelected(((FieldMarker) marker).getField());
                                        }
                                    }
                                }
                            }
                            // A tap consumes the up event; every other event returns false, so the
                            // map still handles pans and zooms.
                            return true;
                        }
                        break;

                    default:
                        return false;
                }

                return false;
            }
        };

        mapView.setOnTouchListener(listener);

        // The cast requires the host activity to be a LocationActivity.
        map.setLocationSource(((LocationActivity) getActivity()).getLocationEngine());
        map.setMinZoomPreference(4.5);
        map.getTrackingSettings().setMyBearingTrackingMode(MyBearingTracking.NONE);
        map.setMyLocationEnabled(true);
        map.getMyLocationViewSettings().setForegroundTintColor(0xFF2C4461);
        map.getMyLocationViewSettings().setAccuracyTintColor(0xFF2C4461);
        map.getMyLocationViewSettings().setAccuracyAlpha(40);

        // Starts in detail mode; the first idle callback corrects it from the real zoom.
        detailZoomed = true;

        // Switches modes as soon as the zoom crosses zoomThreshold while the user moves the map,
        // clearing overlays so markers from the old mode do not stay shown.
        cameraMoveListener = new MapboxMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                if (!animating) {
                    boolean detail = false;

                    if ((float) map.getCameraPosition().zoom >= zoomThreshold) {
                        detail = true;
                    }

                    if (detailZoomed != detail) {
                        detailZoomed = detail;
                        clearOverlays();
                    }
                }
            }
        };
        map.addOnCameraMoveListener(cameraMoveListener);

        map.addOnCameraIdleListener(new MapboxMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // This local shadows the field; the field is reached through BaseMapFragment.this.
                boolean detailZoomed = false;

                if ((float) map.getCameraPosition().zoom >= zoomThreshold) {
                    detailZoomed = true;
                }

                boolean reload = true;
                boolean isListEmpty = fieldMarkers.isEmpty();

                // Clear when the zoom crosses the threshold, or when zoomed out with field markers left.
                if (BaseMapFragment.this.detailZoomed == detailZoomed && (detailZoomed || isListEmpty)) {
                    // With the mode unchanged, reload stays true only when there are no field
                    // markers. Example: zoomed in with markers shown, reload is false, and data is
                    // fetched only if the view leaves viewBounds.
                    reload = isListEmpty;
                } else {
                    // Reached when the mode changed, or when zoomed out with field markers still
                    // shown; clearOverlays removes them and reload stays true.
                    BaseMapFragment.this.detailZoomed = detailZoomed;
                    clearOverlays();
                }

                try {
                    VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
                    // Groups as (detailZoomed && reload) || viewBounds == null || the view is not
                    // inside viewBounds, so a zoomed-out map reloads only when it leaves the
                    // loaded area or after an error.
                    if (detailZoomed && reload || viewBounds == null ||
                            !viewBounds.contains(visibleRegion.latLngBounds)) {
                        viewBounds = visibleRegion.latLngBounds;
                        loadFeaturesInView();
                    }
                } catch (Exception ignore) {
                }

                // Refreshes the marker views 600 ms after the camera settles.
                mapView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        map.getMarkerViewManager().update();
                    }
                }, 600);
            }
        });

        // Set last, so attack events that arrive before setup finishes are ignored.
        mapReady = true;
    }

    /**
     * Arguments are the strings built by loadFeaturesInView; center may be null.
     */
    protected void loadFeatures(String minPosition, String maxPosition,
                                String zoom, String center) {
        // A one-element array lets the parsing step on the IO thread pass the field bounds to the
        // observer on the main thread.
        final LatLngBounds[] fieldBounds = new LatLngBounds[1];
        fetchDisposable = ApiClient.getService()
                .getFieldsInBounds(minPosition, maxPosition, zoom, center)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new io.reactivex.functions.Function<Response<String>, MapFeaturesWrapper>() {
                    @Override
                    public MapFeaturesWrapper apply(Response<String> response) throws Exception {
                        String body = response.body();

                        if (response.isSuccessful() && body != null) {
                            JsonObject headObject = new JsonParser().parse(body).getAsJsonObject();

                            List<Field> fields = new ArrayList<>();
                            List<TeamsInfo> teamsInfoList = new ArrayList<>();

                            if (headObject.has("features")) {
                                JsonArray array = headObject.getAsJsonArray("features");
                                for (int i = 0; i < array.size(); i++) {
                                    JsonObject object = array.get(i).getAsJsonObject();
                                    JsonObject properties = object.getAsJsonObject("properties");

                                    if (properties != null) {
                                        if (properties.has("field")) {
                                            // Each field is parsed from its nested object, its
                                            // status is written as a flat property for the layer
                                            // style, and the nested object is removed. The GeoJSON
                                            // passed to showHexagons therefore carries only the
                                            // status.
                                            Field field = FieldMapper.parseField(
                                                    properties.getAsJsonObject("field")
                                            );

                                            // Status 6 marks a besieged field in the hexagon layer.
                                            properties.addProperty("status",
                                                    field.isBesieged() ? 6 :
                                                            field.getStatus().toInt());

                                            properties.remove("field");
                                            fields.add(field);
                                        } else if (properties.has("teams") && object.has("geometry")) {
                                            teamsInfoList.add(TeamsInfo.from(object, properties));
                                        }
                                    }
                                }

                                // Bounds are built only from two or more field centres, and then
                                // become viewBounds, so later idle checks compare against where
                                // the fields lie rather than the requested viewport.
                                if (fields.size() > 1) {
                                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                                    for (Field field : fields) {
                                        boundsBuilder.include(field.getCenterPosition());
                                    }
                                    fieldBounds[0] = boundsBuilder.build();
                                }
                            }

                            // The hexagon JSON is passed only when no team groups came back;
                            // otherwise it is null and the hexagon source keeps its old data.
                            return new MapFeaturesWrapper(
                                    teamsInfoList.isEmpty() ? headObject.toString() : null,
                                    fields, teamsInfoList);
                        }

                        // RxJava 2 does not allow null from map, so a failed or empty response
                        // ends in onError.
                        return null;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver() {
                    public void onFeaturesLoaded(MapFeaturesWrapper wrapper) {
                        if (wrapper != null) {
                            if (fieldBounds[0] != null) {
                                viewBounds = fieldBounds[0];
                            }
                            if (wrapper.getJson() != null) {
                                showHexagons(wrapper.getJson());
                            }

                            // An empty field list leaves the current field markers as they are;
                            // the team list is handled the same way below.
                            if (!wrapper.getFields().isEmpty()) {
                                updateFieldMarkers(wrapper.getFields());
                            }

                            if (!wrapper.getTeamsInfoList().isEmpty()) {
                                updateTeamMarkers(wrapper.getTeamsInfoList());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Clearing viewBounds makes the next idle callback fetch again whatever
                        // the view.
                        viewBounds = null;
                    }

                    @Override
                    public void onSuccess(Object result) {
                        onFeaturesLoaded((MapFeaturesWrapper) result);
                    }
                });
    }

    /**
     * Reuses the marker whose field equals the new one and refreshes it through updateFieldMarker.
     * Markers left unmatched in the old list are removed from the map. Example: old markers for
     * fields 1 and 2 with new fields 2 and 3 keep 2, add 3 and remove 1.
     */
    protected void updateFieldMarkers(List<Field> list) {
        List<FieldMarker> markers = new ArrayList<>(list.size());

        for (Field field : list) {
            FieldMarker savedMarker = null;

            Iterator<FieldMarker> iterator = fieldMarkers.iterator();
            while (iterator.hasNext()) {
                FieldMarker next = iterator.next();
                if (next.getField().equals(field)) {
                    savedMarker = next;
                    iterator.remove();
                    break;
                }
            }

            if (savedMarker != null) {
                markers.add(savedMarker);
                updateFieldMarker(savedMarker, field);
            } else {
                FieldMarker newMarker = (FieldMarker) map.addMarker(
                        new FieldMarkerOptions()
                                .setField(field)
                                .anchor(0.5f, 0.5f)
                );

                markers.add(newMarker);
            }
        }

        for (FieldMarker marker : fieldMarkers) {
            marker.remove();
        }

        fieldMarkers = markers;
    }

    protected void showHexagons(String geoJson) {
        // The source is created on the first call; later calls only replace its GeoJSON.
        GeoJsonSource source = (GeoJsonSource) map.getSourceAs(HEXAGON_SOURCE);

        if (source == null) {
            source = new GeoJsonSource(HEXAGON_SOURCE, geoJson);
            map.addSource(source);
        } else {
            source.setGeoJson(geoJson);
        }

        FillLayer bgLayer = (FillLayer) map.getLayerAs(BG_LAYER);

        if (bgLayer == null) {
            bgLayer = new FillLayer(BG_LAYER, HEXAGON_SOURCE);
            bgLayer.setMinZoom(zoomThreshold);
            // Interval stops use the stop with the largest key not above the status: 1 gets the
            // first colour, 2 and 3 are transparent, 4 and 5 share a colour, and 6, the siege
            // value set in loadFeatures, gets its own.
            bgLayer.setProperties(
                    fillOpacity(0.35f),
                    fillColor(
                            Function.property(
                                    "status",
                                    new IntervalStops(
                                            stop(1, fillColor(0xFF0C448B)),
                                            stop(2, fillColor(Color.TRANSPARENT)),
                                            stop(3, fillColor(Color.TRANSPARENT)),
                                            stop(4, fillColor(0xFFF7AC5C)),
                                            stop(5, fillColor(0xFFF7AC5C)),
                                            stop(6, fillColor(0xFFFF0000))
                                    )
                            )
                    )
            );
            map.addLayer(bgLayer);
        }

        LineLayer linesLayer = (LineLayer) map.getLayerAs(LINES_LAYER);
        if (linesLayer == null) {
            linesLayer = new LineLayer(LINES_LAYER, HEXAGON_SOURCE);
            linesLayer.setMinZoom(zoomThreshold);
            // Draws the hexagon outlines as dashes of 3 on and 5 off.
            linesLayer.setProperties(
                    lineDasharray(new Float[]{3.0f, 5.0f}),
                    lineWidth(1.0f),
                    lineOpacity(0.2f),
                    lineColor(Color.parseColor("#161819"))
            );
            map.addLayer(linesLayer);
        }
    }

    public void onFieldSelected(Field field) {
        // Overlays are cleared on every selection, even one that leads to no action.
        clearOverlays();

        // Owned fields open their detail screen; unowned fields go to the occupy flow only when
        // AVAILABLE; any other status does nothing further.
        if (field.getOwner() != null) {
            App.getAnalytics().logEvent("map_territory");
            notifyFieldSelected(field);
            return;
        }

        if (field.getStatus() == Field.Status.AVAILABLE) {
            ((BaseActivity) getActivity()).occupyWithConfirmation(field, getLastLocation(),
                    new BaseActivity.OccupyCallback() {
                        @Override
                        public void onFieldResult(Field field) {
                            // The callback can arrive after the fragment is detached, when
                            // getActivity would no longer be usable.
                            if (!isAdded()) return;
                            App.getAnalytics().logConversion("occupy_free_territory");
                            refreshFieldMarker(field);
                            ((BaseActivity) getActivity()).showOccupyToast();
                        }

                        @Override
                        public void onMessageResult(String message) {
                            // Tokens are deducted before the isAdded check, so the deduction
                            // happens even when the fragment is gone; field here is the selected
                            // field, not a callback parameter.
                            CacheManager.getInstance().deductTokens(field.getPrice());
                            if (!isAdded()) return;
                            ((BaseActivity) getActivity()).openConquerResult(message);
                        }
                    }
            );
        }
    }

    /**
     * Updates only the first marker whose field equals the given one; when none matches, nothing
     * happens.
     */
    protected void refreshFieldMarker(Field field) {
        for (FieldMarker marker : fieldMarkers) {
            if (field.equals(marker.getField())) {
                updateFieldMarker(marker, field);
                return;
            }
        }
    }

    /**
     * Keeps viewBounds, so whether the cleared area is fetched again depends on the next idle
     * check.
     */
    protected void clearOverlays() {
        if (fetchDisposable != null) fetchDisposable.dispose();
        fieldMarkers.clear();
        teamMarkers.clear();
        map.clear();
    }

    protected void notifyFieldSelected(Field field) {
        // Hosts other than BaseActivity get no navigation.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).openFieldSingle(field);
        }
    }

    /**
     * Any pending request is dropped first, so only the newest response updates the map.
     */
    protected void loadFeaturesInView() {
        if (fetchDisposable != null) fetchDisposable.dispose();
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        // Corners are sent as south,west and north,east; for example, latitudes 50.1 to 50.2 and
        // longitudes 14.3 to 14.5 give "50.1,14.3" and "50.2,14.5". %s on a double uses
        // Double.toString, so the decimal point does not depend on locale.
        loadFeatures(String.format("%s,%s", bounds.getLatSouth(), bounds.getLonWest()),
                String.format("%s,%s", bounds.getLatNorth(), bounds.getLonEast()),
                String.format("%s", map.getCameraPosition().zoom),
                getLastLocation() != null ? String.format("%s,%s", getLastLocation().getLatitude(),
                        getLastLocation().getLongitude()) : null);
    }

    /**
     * Reloads the view at most once per event, on the first attack key that parses to a position
     * on screen; keys that do not parse are skipped.
     */
    public void refreshAttackLocations() {
        if (!mapReady) return;

        Collection<String> keys = AttackDataStore.getInstance().keys();
        if (keys == null) return;

        for (String geoPos : keys) {
            LatLng position = GeoUtils.parseLatLng(geoPos);
            if (position != null && isOnScreen(position)) {
                loadFeaturesInView();
                return;
            }
        }
    }

    /**
     * Null when the host is not a LocationActivity or has no location; loadFeaturesInView then
     * sends no center.
     */
    protected Location getLastLocation() {
        if (getActivity() instanceof LocationActivity) {
            return ((LocationActivity) getActivity()).getCurrentLocation();
        }
        return null;
    }

    public interface MapRefreshListener {
        void onRefresh();
    }
}
