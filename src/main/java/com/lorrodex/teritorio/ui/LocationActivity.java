/*
 * Base activity that gets the device location from Google Play services' fused provider and
 * republishes each fix app-wide and to a Mapbox LocationEngine adapter. A mock fix also triggers a
 * cheat report to the server, at most once every 24 hours. onCreate builds the client, request and
 * listener. onStart connects, and onConnected checks permission before using the last known fix,
 * starting updates only if there is no fix or shouldKeepUpdating returns true. Updates stop after
 * the first delivered fix unless a subclass keeps them on, and onPause and onStop stop updates and
 * disconnect. A receiver registered in onResume, along with checks in several paths, shows a
 * blocking dialog whenever location is switched off.
 */
package com.lorrodex.teritorio.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.Window;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.util.GeoUtils;
import com.lorrodex.teritorio.data.util.PermissionUtils;
import com.lorrodex.teritorio.ui.util.UiUtils;
import com.lorrodex.teritorio.ui.widget.ConfirmDialog;
import com.mapbox.services.android.telemetry.location.LocationEngine;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;

import java.lang.ref.WeakReference;

import org.joda.time.DateTime;

import retrofit2.Response;

public abstract class LocationActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = "d";

    protected GoogleApiClient apiClient;
    protected LocationRequest locationRequest;
    protected LocationListener locationListener;

    /**
     * The most recent fix handled here, which the Mapbox adapter also returns from
     * getLastLocation. getCurrentLocation reads the app-wide copy instead.
     */
    protected Location currentLocation;

    private SharedPreferences preferences;

    /**
     * Stops a second resolution or error dialog from starting while one is open. Reset by
     * onActivityResult with code 1001, by LocationErrorDialog on dismissal, or when a resolution
     * fails to start.
     */
    private boolean isResolving = false;

    /**
     * Only one location-off dialog is kept: checkLocationEnabled dismisses the old one before
     * deciding whether to show a new one.
     */
    private AppCompatDialog settingsDialog;

    private AlertDialog locationProgressDialog;
    private LocationEngineAdapter locationEngine;

    /**
     * A cached fix, if any, is handled at once. Updates are still requested when there is no
     * cached fix or when the subclass wants continuous updates, after checking that location is
     * switched on.
     */
    private void fetchLastLocation() {
        try {
            currentLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if (currentLocation != null) {
                handleLocation(currentLocation);
            }

            if (currentLocation == null || shouldKeepUpdating()) {
                checkLocationEnabled(LocationActivity.this);
                startLocationUpdates();
            }
        } catch (SecurityException e) {
            // do nothing
        }
    }

    /**
     * The stored "cheat_last_sent" defaults to now, so when nothing has been saved diff is 0 and a
     * report is due. Otherwise 86400000 ms is 24 hours: lastSent 1000 and now 86401000 give diff
     * 86400000 and return true, while one millisecond less returns false.
     */
    private boolean isCheatReportDue() {
        long now = DateTime.now().getMillis();
        long lastSent = preferences.getLong("cheat_last_sent", now);
        long diff = now - lastSent;
        return diff == 0 || diff >= 86400000;
    }

    /**
     * Called only after the server accepts a report, so a failed request leaves a report due on
     * the next mock fix.
     */
    private void saveCheatReportTime() {
        final long now = DateTime.now().getMillis();
        preferences.edit().putLong("cheat_last_sent", now).apply();
    }

    /**
     * Tries the location source settings screen first. If no activity handles it, the code falls
     * back to the general settings screen, but only when that one resolves.
     */
    private void openLocationSettings() {
        Intent settingsIntent;
        try {
            settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settingsIntent);
        } catch (ActivityNotFoundException e) {
            settingsIntent = new Intent(Settings.ACTION_SETTINGS);
            if (settingsIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(settingsIntent);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private boolean isMockLocation(Context context, Location location) {
        // From API 18 each fix carries its own mock flag. Earlier versions only have the global
        // developer setting, so any value other than "0" marks every fix as mock.
        if (Build.VERSION.SDK_INT >= 18) {
            return location.isFromMockProvider();
        } else {
            String mockLocation = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
            return !mockLocation.equals("0");
        }
    }

    /* Creates a dialog for an error message */
    private void showErrorDialog(int errorCode) {
        // Create a fragment for the error dialog
        LocationErrorDialog dialogFragment = new LocationErrorDialog();
        // Pass the error that should be displayed
        Bundle args = new Bundle();
        // LocationErrorDialog.onCreateDialog reads the code back under this same key.
        args.putInt("dialog_error", errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "errordialog");
    }

    /* Called from LocationErrorDialog when the dialog is dismissed. */
    public void clearResolving() {
        isResolving = false;
    }

    /**
     * Requests permission when isLocationPermissionMissing() returns true, and fetches a location
     * otherwise.
     */
    protected void ensureLocationPermission() {
        if (isLocationPermissionMissing()) {
            requestLocationPermission();
        } else {
            fetchLastLocation();
        }
    }

    protected boolean isLocationPermissionMissing() {
        return PermissionUtils.isMissingPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    protected void requestLocationPermission() {
        // Request code 12 is the one matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                12);
    }

    @SuppressWarnings("MissingPermission")
    public void startLocationUpdates() {
        // Does nothing without both permissions or while apiClient.isConnected() is false. Callers are not
        // told which condition stopped it.
        if (PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationListener);
            }
        }
    }

    /**
     * This method has no guard of its own; onPause and onLocationChanged check apiClient.isConnected()
     * first.
     */
    public void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);
    }

    /**
     * Reads the app-wide location stored by handleLocation rather than this activity's
     * currentLocation field.
     */
    public Location getCurrentLocation() {
        return App.getInstance().getLocation();
    }

    public LocationEngineAdapter getLocationEngine() {
        return this.locationEngine;
    }

    protected void dismissLocationProgress() {
        if (locationProgressDialog != null) {
            locationProgressDialog.dismiss();
        }
    }

    /**
     * Shows nothing when location is off, because checkLocationEnabled has already shown the
     * settings dialog. Otherwise it asks for updates, ignoring any exception, and shows a spinner
     * that cannot be cancelled by back. The spinner's cancel button calls the given listener, or
     * finishes the activity when the listener is null.
     */
    protected void showLocationProgress(final DialogInterface.OnDismissListener listener) {
        if (!checkLocationEnabled(LocationActivity.this)) {
            return;
        }

        try {
            startLocationUpdates();
        } catch (Exception e) {
            // do nothing
        }

        locationProgressDialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                .setView(R.layout.dialog_location_progress)
                .setCancelable(false)
                .create();
        locationProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The cancel button is looked up only once the dialog is shown, because the AlertDialog
        // installs its custom view then.
        locationProgressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface di) {
                locationProgressDialog
                        .findViewById(R.id.cancel_btn)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                locationProgressDialog.dismiss();
                                if (listener != null) {
                                    listener.onDismiss(di);
                                } else {
                                    finish();
                                }
                            }
                        });
            }
        });
        UiUtils.showDialog(locationProgressDialog);
    }

    /**
     * Returns true when location is enabled. When it is off, it shows a dialog that cannot be
     * cancelled by back, whose confirm opens settings and whose cancel finishes the activity, and
     * returns false. The previous dialog is dismissed first, so repeated checks from onResume and
     * provider broadcasts do not stack dialogs.
     */
    protected boolean checkLocationEnabled(final Context context) {
        if (settingsDialog != null) {
            settingsDialog.dismiss();
        }

        if (!GeoUtils.isLocationEnabled(context)) {
            settingsDialog = new ConfirmDialog.Builder(this)
                    .setDescriptionText(getString(R.string.location_enabled_error))
                    .setConfirmText(getString(R.string.location_open_settings))
                    .setCancelText(getString(R.string.action_exit))
                    .setCancelable(false)
                    .setListener(new ConfirmDialog.CancelListener() {
                        @Override
                        public void onConfirm() {
                            openLocationSettings();
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    })
                    .build();
            UiUtils.showDialog(settingsDialog);
            return false;
        }

        return true;
    }

    @SuppressLint("CheckResult")
    protected void handleLocation(Location location) {
        // The fix is stored and pushed to Mapbox listeners before the mock check, so a mock fix is
        // still used as the current location.
        App.getInstance().setLocation(location);
        currentLocation = location;
        locationEngine.dispatchLocation(currentLocation);

        // A report is sent only for a mock fix, and only when no report time is saved or the saved
        // one is at least 24 hours old. The time is saved only when the request succeeds.
        if (isMockLocation(this, currentLocation) && isCheatReportDue()) {
            ApiClient.getService().reportCheater()
                    .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
                        @Override
                        public void onError(Throwable throwable) {
                            showNetworkError(throwable);
                        }

                        @Override
                        public void onSuccess(Response<Void> response) {
                            saveCheatReportTime();
                        }
                    });
        }
    }

    protected LocationRequest createLocationRequest() {
        final LocationRequest request = new LocationRequest();
        // Only the fastest interval is changed, and all other LocationRequest settings keep their
        // library defaults. Subclasses can override this method to change them.
        request.setFastestInterval(1L);
        return request;
    }

    /**
     * Default false: one fix is enough, and updates stop after it. Subclasses return true to keep
     * updates running across fixes and resumes.
     */
    protected boolean shouldKeepUpdating() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the code used both by startResolutionForResult and by the Play services error
        // dialog. After a successful resolution the client reconnects unless a connection is
        // already in progress or established.
        if (requestCode == 1001) {
            isResolving = false;
            if (resultCode == Activity.RESULT_OK) {
                if (!apiClient.isConnecting() && !apiClient.isConnected()) {
                    apiClient.connect();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        ensureLocationPermission();
    }

    /**
     * Returns early while a resolution or error dialog is open, so repeated failures do not stack
     * dialogs. A resolvable failure launches the resolution, and if its intent cannot be sent the
     * flag is cleared and connecting is retried. An unresolvable failure shows the error dialog,
     * and the flag stays set until that dialog is dismissed.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (isResolving) {
            return;
        }
        if (connectionResult.hasResolution()) {
            try {
                isResolving = true;
                connectionResult.startResolutionForResult(this,
                        1001);
            } catch (IntentSender.SendIntentException e) {
                isResolving = false;
                apiClient.connect();
            }
        } else {
            showErrorDialog(connectionResult.getErrorCode());
            isResolving = true;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects at once, whatever the suspension cause.
        apiClient.connect();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .build();
        locationRequest = createLocationRequest();
        // The fused provider is given this weak wrapper around the activity. The same object must
        // be passed to both requestLocationUpdates and removeLocationUpdates.
        locationListener = new WeakLocationListener(this);
        // Created here because handleLocation calls dispatchLocation on it, and no fix can arrive
        // before onStart connects the client.
        locationEngine = new LocationEngineAdapter();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (settingsDialog != null) {
            settingsDialog.dismiss();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // With shouldKeepUpdating false, the first delivered fix ends the updates.
        if (apiClient.isConnected() && !shouldKeepUpdating()) {
            stopLocationUpdates();
        }
        handleLocation(location);
    }

    @Override
    protected void onPause() {
        try {
            // Unregistering a receiver that is not registered throws. Any exception is ignored so
            // that onPause carries on to stop updates.
            unregisterReceiver(providerReceiver);
        } catch (Exception ignored) {
        }
        if (apiClient.isConnected()) {
            stopLocationUpdates();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On denial the location spinner is closed. If Android says a rationale should be shown
        // for either permission, a dialog offers to ask again; otherwise nothing more is shown.
        if (requestCode == 12) {
            if (PermissionUtils.allGranted(grantResults)) {
                fetchLastLocation();
            } else {
                dismissLocationProgress();
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // Show Rationale
                    showDialogWithButtons(getString(R.string.location_permission_rationale), null,
                            getString(R.string.location_permission_rationale_action), getString(R.string.action_cancel), false, new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    requestLocationPermission();
                                }
                            });
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so location-off changes are watched only
        // while the activity is resumed. Updates are restarted on resume only for subclasses that
        // keep updating, because onConnected handles the first fetch.
        registerReceiver(providerReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));

        checkLocationEnabled(this);

        // Register for location updates
        if (apiClient.isConnected() && shouldKeepUpdating()) {
            startLocationUpdates();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Callbacks are registered before connect and removed in onStop, so a connection result
        // that arrives after onStop is not delivered to this activity.
        apiClient.registerConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this);
        apiClient.registerConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this);
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        apiClient.unregisterConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this);
        apiClient.unregisterConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this);
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    private final BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // LocationManager.PROVIDERS_CHANGED_ACTION is the same action string used in the
                // filter in onResume. The receiver's own context is passed to
                // checkLocationEnabled.
                if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
                    checkLocationEnabled(context);
                }
            }
        }
    };

    /**
     * Hosts the Play services error dialog in a DialogFragment. Passing 1001 routes any resolution
     * result to onActivityResult. Dismissing it clears the resolving flag so that a later failure
     * can show a dialog again.
     */
    public static class LocationErrorDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int errorCode = getArguments().getInt("dialog_error");
            return GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), errorCode, 1001);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (getActivity() != null) {
                ((LocationActivity) getActivity()).clearResolving();
            }
        }
    }

    /**
     * Holds the activity through a WeakReference, so the registration with the fused provider does
     * not keep the activity reachable. Once the activity has been collected, fixes are dropped.
     */
    private static class WeakLocationListener implements LocationListener {

        private WeakReference<LocationListener> listenerRef;

        WeakLocationListener(LocationListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onLocationChanged(Location location) {
            if (listenerRef.get() != null) {
                listenerRef.get().onLocationChanged(location);
            }
        }
    }

    /**
     * Exposes this activity's fixes to Mapbox as a LocationEngine but never fetches locations
     * itself: activate, deactivate and the two update methods are empty. getLastLocation returns
     * currentLocation, and handleLocation pushes each fix through dispatchLocation.
     */
    private class LocationEngineAdapter extends LocationEngine {

        @Override
        public void activate() {

        }

        @Override
        public void deactivate() {

        }

        @SuppressWarnings("MissingPermission")
        @Override
        public Location getLastLocation() {
            return currentLocation;
        }

        @Override
        public boolean isConnected() {
            // False before onCreate has built the client, as well as while it is disconnected.
            return apiClient != null && apiClient.isConnected();
        }

        @Override
        public void removeLocationUpdates() {

        }

        @Override
        public void requestLocationUpdates() {

        }

        @Override
        public LocationEngine.Type obtainType() {
            return LocationEngine.Type.GOOGLE_PLAY_SERVICES;
        }

        void dispatchLocation(Location location) {
            // locationListeners is inherited from LocationEngine, and each listener registered
            // there receives every fix passed in.
            for (LocationEngineListener locationEngineListener : locationListeners) {
                locationEngineListener.onLocationChanged(location);
            }
        }
    }
}
