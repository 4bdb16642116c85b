/*
 * Location helpers: a great-circle distance using the haversine formula, parsing of lat,lng
 * strings into map coordinates, and a check of the device location setting that reads a different
 * system setting before and after API level 19.
 */
package com.lorrodex.teritorio.data.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class GeoUtils {

    public static double toRadians(double deg) {
        return (deg * Math.PI) / (double)180;
    }

    public static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        // Earth radius in kilometres. From (0,0) to (0,1) the arc is 0.017453 rad, which gives
        // about 111.23 km.
        double R = (double)6373;

        double dLatRads = toRadians(lat2-lat1);
        double dLonRads = toRadians(lon2-lon1);
        double lat1Rads = toRadians(lat1);
        double lat2Rads = toRadians(lat2);

        double a = Math.sin(dLatRads/2) * Math.sin(dLatRads/2) + Math.sin(dLonRads/2) * Math.sin(dLonRads/2) * Math.cos(lat1Rads) * Math.cos(lat2Rads);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        return R * c;
    }

    public static LatLng parseLatLng(String latlng) {
        if(latlng == null || !latlng.contains(","))
            return null;

        try {
            String[] latlngArray = latlng.split(",");
            // Only the first two comma-separated parts are read. 12.5,-3.25 parses. 1, splits into
            // a single element, and the resulting index error is caught, giving null.
            return new LatLng(Double.parseDouble(latlngArray[0]), Double.parseDouble(latlngArray[1]));
        } catch (Throwable throwable) {
            // malformed coordinates fall through to null
        }

        return null;
    }

    public static boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= 19) {
            int locationModeValue = 0;
            try {
                locationModeValue = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException ex) {
                ex.printStackTrace();
                // A missing location mode setting is treated as disabled.
                return false;
            }
            return locationModeValue != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Before API 19, location counts as on when any provider is listed as allowed.
            return !TextUtils.isEmpty(locationProviders);
        }
    }
}
