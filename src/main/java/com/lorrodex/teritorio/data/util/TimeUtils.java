/*
 * Turns time spans into short labels: a compact days, hours, minutes and seconds form for
 * durations, a localized plural for the time left until a given moment, and the platform's
 * relative phrase for a past or future moment.
 */
package com.lorrodex.teritorio.data.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;

import com.lorrodex.teritorio.R;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class TimeUtils {
    public static String formatDuration(long millis) {
        // Each step divides by the next unit and keeps the remainder for the smaller one. 93784000
        // ms is 93784 s, which gives 4 s, then 1563 min gives 3 min, then 26 h gives 2 h and 1
        // day, so the result is 1d2h.
        millis /= 1000;
        long seconds = millis >= 60 ? millis % 60 : millis;
        long minutes = (millis /= 60) >= 60 ? millis % 60 : millis;
        long hours = (millis /= 60) >= 24 ? millis % 24 : millis;
        long days = millis / 24;

        // Only the two largest units starting from the first non-zero one are shown.
        if(days > 0)
            return String.format(Locale.US, "%sd%sh", days, hours);

        if(hours > 0)
            return String.format(Locale.US, "%dh%dm", hours, minutes);

        if(minutes > 0)
            return String.format(Locale.US, "%dm%ds", minutes, seconds);

        return String.format(Locale.US, "%ds", seconds);
    }

    public static String formatTimeUntil(Context context, DateTime dateTime) {
        if (dateTime == null)
            return null;

        DateTime now = DateTime.now(DateTimeZone.UTC);
        long millis = dateTime.getMillis() - now.getMillis();

        // Seconds are dropped by integer division. A time 90 minutes ahead gives hours 1, so only
        // the hours plural is shown. Times in the past or less than a minute away fall through to
        // the fallback string.
        millis /= 1000; //seconds
        long minutes = (millis /= 60) >= 60 ? millis % 60 : millis;
        long hours = (millis /= 60) >= 24 ? millis % 24 : millis;
        long days = millis / 24;

        if (days > 0) {
            Resources resources = context.getResources();
            return resources.getQuantityString(R.plurals.days, (int) days, (int) days);
        }

        if (hours > 0) {
            Resources resources = context.getResources();
            return resources.getQuantityString(R.plurals.hours, (int) hours, (int) hours);
        }

        if (minutes > 0) {
            Resources resources = context.getResources();
            return resources.getQuantityString(R.plurals.minutes, (int) minutes, (int) minutes);
        }

        return context.getString(R.string.lest_than_minute);
    }

    public static String formatRelative(DateTime dateTime) {
        if (dateTime == null)
            return null;

        // SECOND_IN_MILLIS sets the minimum resolution, so spans under a minute are reported in
        // seconds.
        CharSequence relative = DateUtils.getRelativeTimeSpanString(dateTime.getMillis(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        return relative.toString();
    }
}
