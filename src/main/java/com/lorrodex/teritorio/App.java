/*
 * Sets up process-wide state at start: onCreate stores the instance, then starts the Facebook and
 * Firebase SDKs, and the static getters return that instance afterwards. Gson is built on first
 * request and reused after that. The location is held in memory and also handed to CacheManager.
 * Every analytics method, whatever its name, ends in log, so all events land in the Android log
 * under one tag; all but logMessage add a kind prefix such as "event:", "action:" or "screen:".
 */
package com.lorrodex.teritorio;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.DateTimeAdapter;

import org.joda.time.DateTime;

import java.util.Locale;

/**
 * The application: holds the shared instance, the app's Gson (with Joda DateTime support), the
 * last known location, and the analytics calls, which are written to the log. The instance also
 * serves as the app's tracker, analytics and logger.
 */
public class App extends Application {

    private static final String TAG = "Analytics";

    private static App instance;
    private static Gson gson;

    private Location location;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this assignment runs, getInstance and the tracker getters return null.
        instance = this;
        FacebookSdk.sdkInitialize(this);
        FirebaseApp.initializeApp(this);
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        // Calling this before onCreate throws a NullPointerException, because instance is still
        // null.
        return instance.getApplicationContext();
    }

    /**
     * Synchronized so that two threads asking at the same time cannot each build a Gson. The
     * registered adapter lets Joda DateTime fields be read and written.
     */
    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .registerTypeAdapter(DateTime.class, new DateTimeAdapter())
                    .create();
        }
        return gson;
    }

    /**
     * Tracker, analytics and logger are all this same instance, so callers of any of them reach
     * the log methods below.
     */
    public static App getTracker() {
        return instance;
    }

    public static App getAnalytics() {
        return instance;
    }

    public static App getLogger() {
        return instance;
    }

    public Locale getLocale() {
        // Read from the current resource configuration on each call rather than cached.
        return getResources().getConfiguration().locale;
    }

    public String getLanguage() {
        return getLocale().getLanguage();
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Keeps the last fix for the whole app and saves it for the next start.
     */
    public void setLocation(Location location) {
        this.location = location;
        // A null location clears the in-memory fix but leaves the saved one in the cache
        // untouched.
        if (location != null) {
            CacheManager.getInstance().saveLastLocation(location);
        }
    }

    public AppEventsLogger getEventsLogger() {
        // A new logger is created on each call rather than kept.
        return AppEventsLogger.newLogger(this);
    }

    //region Analytics
    public void log(String message) {
        // Every analytics method below funnels into this one Log.i call under the Analytics tag.
        Log.i(TAG, message);
    }

    public void logEvent(String event) {
        log("event: " + event);
    }

    public void logEvent(String event, Bundle params) {
        // The bundle is turned into text by its toString; a null bundle prints as "null".
        log("event: " + event + " " + params);
    }

    public void trackEvent(String event) {
        logEvent(event);
    }

    public void trackEvent(String event, Bundle params) {
        logEvent(event, params);
    }

    public void logEventWithParams(String event, Bundle params) {
        logEvent(event, params);
    }

    public void logAnalyticsEvent(String event, Bundle params) {
        logEvent(event, params);
    }

    public void trackAction(String action) {
        log("action: " + action);
    }

    public void trackActionWithParams(String action, Bundle params) {
        log("action: " + action + " " + params);
    }

    public void logAction(String action) {
        trackAction(action);
    }

    public void logClick(String name) {
        log("click: " + name);
    }

    public void trackClick(String name) {
        logClick(name);
    }

    public void trackScreen(String screen) {
        log("screen: " + screen);
    }

    public void logScreen(String screen) {
        trackScreen(screen);
    }

    public void logSimpleEvent(String event) {
        logEvent(event);
    }

    public void logCustomEvent(String event) {
        logEvent(event);
    }

    public void reportEvent(String event) {
        logEvent(event);
    }

    public void logAttackEvent(String event) {
        logEvent(event);
    }

    public void logSettingChange(String setting) {
        log("setting: " + setting);
    }

    public void logConversion(String conversion) {
        log("conversion: " + conversion);
    }

    public void logMessage(String message) {
        // Unlike the other analytics methods, this adds no kind prefix.
        log(message);
    }
    //endregion
}
