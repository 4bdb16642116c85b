/*
 * Runtime permission checks built on ContextCompat.checkSelfPermission, plus a check of the result
 * array from a permission request.
 */
package com.lorrodex.teritorio.data.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {


    public static boolean isMissingPermissions(Context context, String... permissions) {
        return !hasPermissions(context, permissions);
    }

    public static boolean allGranted(int[] grantResults) {
        // A null or empty result array counts as not granted, so an empty answer never passes.
        if(grantResults == null)
            return false;

        if(grantResults.length == 0)
            return  false;

        for (int result : grantResults)
            if (result != PackageManager.PERMISSION_GRANTED)
                return false;

        return true;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // With no permissions given, the loop never runs and the result is true, so
        // isMissingPermissions returns false.
        for (String permission : permissions)
            if (android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }
}
