/*
 * A full-screen map fragment that enlarges its map view past the screen edges after the first
 * layout. It then waits until the map object exists, fixes the logo and attribution margins, and
 * finishes setup in onMapLaidOut. That setup shows the map, starts background music, asks the host
 * activity to refresh, and places the camera at the argument point or the last known location. A
 * track is loaded in onCreate, faded in on resume after a short delay if music is enabled, faded
 * out on pause, and released on destroy. showField draws a field marker, fetching the field from
 * the API first when the current user does not own it.
 */
package com.lorrodex.teritorio.ui.map;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import butterknife.ButterKnife;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.Field;
import com.lorrodex.teritorio.ui.util.FadingPlayer;
import com.lorrodex.teritorio.ui.util.UiUtils;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class FieldMapFragment extends BaseMapFragment {
    /**
     * Loaded with the map_bg track in onCreate; every call on it goes through a wrapper that
     * swallows exceptions.
     */
    private FadingPlayer soundPlayer;
    /**
     * A quarter of the laid-out map height, set by the layout listener and reused for the logo and
     * attribution margins.
     */
    private int mapOffset;
    private Runnable logoMarginTask;
    /**
     * Set true in onMapLaidOut; startMusicTask starts nothing before that point.
     */
    private boolean mapVisible;
    /**
     * Refreshed from CacheManager on every onResume; startMusic does nothing while it is false.
     */
    private boolean musicEnabled;

    public FieldMapFragment() {
    }

    public static FieldMapFragment newInstance(LatLng startPoint) {
        FieldMapFragment fragment = new FieldMapFragment();
        Bundle bundle = new Bundle();
        if (startPoint != null) bundle.putParcelable("location", startPoint);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Follows the zoom-10 animation in onMapLaidOut with moveCamera to the same point.
     */
    private void scheduleCameraMove(final double x, final double y) {
        // Completable.timer emits on a background scheduler by default, so observeOn moves the
        // moveCamera call back to the main thread.
        addDisposable(io.reactivex.Completable.timer(5L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Action() {
                    @Override
                    public void run() {
                        moveCamera(x, y);
                    }
                }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        ButterKnife.bind(this, rootView);
        // Each new view, a recreated one too, is enlarged and shown once it is laid out.
        addLayoutListener();
        return rootView;
    }


    /**
     * Posted 500 ms after onResume and removed in onPause. The checks skip music if the fragment
     * was detached or hidden in the meantime, or if the map is not laid out yet; in that last case
     * onMapLaidOut starts the music itself.
     */
    final Runnable startMusicTask = new Runnable() {
        @Override
        public void run() {
            if (isAdded() && isVisible() && mapVisible) startMusic();
        }
    };

    /**
     * Reached only from the margin task, once the map object exists. The "location" argument wins
     * over the last known location, and -1 in either coordinate means no position was found, which
     * leaves the camera untouched.
     */
    protected void onMapLaidOut() {
        mapVisible = true;
        mapView.setVisibility(View.VISIBLE);
        startMusic();
        // The host activity must implement MapRefreshListener or the cast throws
        // ClassCastException; a null activity just skips the refresh.
        MapRefreshListener listener = (MapRefreshListener) getActivity();
        if (listener != null) listener.onRefresh();
        Location myLocation = getLastLocation();
        double latitude = -1, longitude = -1;
        LatLng arg = null;

        if (getArguments() != null)
            arg = getArguments().getParcelable("location");

        if (arg != null) {
            latitude = arg.getLatitude();
            longitude = arg.getLongitude();
        } else if (myLocation != null) {
            latitude = myLocation.getLatitude();
            longitude = myLocation.getLongitude();
        }

        if (latitude != -1 && longitude != -1) {
            // The && short-circuits, so consumeMapWideZoom is not called in training mode. When it
            // returns true, the camera animates to zoom 10 and moves again to the same point five
            // seconds later; otherwise it jumps straight to the point.
            if (!CacheManager.getInstance().isTrainingMode() && CacheManager.getInstance().consumeMapWideZoom()) {
                animateCamera(latitude, longitude, 10f);
                scheduleCameraMove(latitude, longitude);
            } else {
                moveCamera(latitude, longitude);
            }
        }
    }

    private void addLayoutListener() {
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first because setLayoutParams below triggers another
                // layout; left in place, it would enlarge the map again on every pass.
                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Grow the map past the screen edges by a quarter of its height on each side
                int offset = mapView.getHeight() / 2;
                mapOffset = offset / 2;
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mapView.getLayoutParams();

                lp.width = mapView.getWidth() + offset;
                lp.height = mapView.getHeight() + offset;
                lp.leftMargin = -mapOffset;
                lp.topMargin = -mapOffset;

                mapView.setLayoutParams(lp);
                adjustMapMargins();
            }
        });
    }

    /**
     * Polls every 400 ms until map is non-null. Each retry reposts the same Runnable, so removing
     * logoMarginTask in onDestroy cancels whichever attempt is pending.
     */
    private void adjustMapMargins() {
        logoMarginTask = new Runnable() {
            @Override
            public void run() {
                // requireContext throws once the fragment is detached, so a late run stops here.
                if (!isAdded()) return;
                int logoPadding = UiUtils.dpToPx(requireContext(), 6);
                int attributionPadding = UiUtils.dpToPx(requireContext(), 85);

                if (map != null) {
                    // Without the added mapOffset, the logo would sit in the overhang off screen.
                    // Example: with mapOffset 400 and 6 dp = 12 px, the left and bottom margins
                    // are 412, which puts the logo 12 px inside the visible corner. The
                    // attribution starts a further 85 dp to the right of it.
                    map.getUiSettings().setLogoMargins(mapOffset + logoPadding, 0, 0, mapOffset + logoPadding);
                    map.getUiSettings().setAttributionMargins(mapOffset + logoPadding + attributionPadding, 0, 0,
                            mapOffset + UiUtils.dpToPx(requireContext(), 7));
                    onMapLaidOut();
                } else {
                    mapView.postDelayed(this, 400);
                }
            }
        };
        mapView.postDelayed(logoMarginTask, 400);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player is created once per fragment instance, including after a state restore.
        if (soundPlayer == null) {
            soundPlayer = new FadingPlayer(getContext());
            soundPlayer.loadResource(R.raw.map_bg, true);
        }
    }

    /**
     * Any exception from the player is swallowed, here and in the release and start wrappers, so
     * the lifecycle callbacks still complete when a player call fails.
     */
    private void pauseMusic() {
        try {
            soundPlayer.fadeOut(750);
        } catch (Exception ignored) {
        }
    }

    private void releaseSoundPlayer() {
        try {
            soundPlayer.release();
        } catch (Exception ignored) {
        }
    }

    private void startMusic() {
        if (!musicEnabled) return;
        try {
            soundPlayer.fadeIn(750);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPause() {
        // Cancels a pending startMusicTask so music cannot start after the pause.
        mapView.removeCallbacks(startMusicTask);
        pauseMusic();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cancels a still-pending margin task so it cannot call onMapLaidOut after destroy.
        if (mapView != null && logoMarginTask != null) mapView.removeCallbacks(logoMarginTask);
        releaseSoundPlayer();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on each resume, so a music setting changed elsewhere takes effect when the user
        // comes back.
        musicEnabled = CacheManager.getInstance().isMusicEnabled();
        mapView.postDelayed(startMusicTask, 500);
        // Features are reloaded only when the map is ready and zoomed in to at least
        // zoomThreshold.
        if (mapReady && map.getCameraPosition().zoom >= zoomThreshold) loadFeaturesInView();
    }

    /**
     * A way to show a field that doesn't belong to the curr user
     */
    public void showField(Field field) {
        // A field the user does not own is fetched again by its label before its marker is drawn.
        // An owned field is drawn from the object passed in.
        if (!isFieldOwner(field)) {
            addDisposable(ApiClient.getService()
                    .getFieldById(getFieldLabel(field))
                    .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Field>>() {
                        @Override
                        public void onSuccess(Response<Field> response) {
                            // A non-2xx reply goes to handleResponse instead of being drawn;
                            // transport failures go to handleError.
                            if (response.isSuccessful()) refreshFieldMarker(response.body());
                            else handleResponse(response);
                        }

                        @Override
                        public void onError(Throwable e) {
                            handleError(e);
                        }
                    }));
        } else {
            refreshFieldMarker(field);
        }
    }
}
