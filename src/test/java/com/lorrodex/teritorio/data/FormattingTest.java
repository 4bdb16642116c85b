/*
 * Pins the text that the number and time helpers produce: suffixed and compact counts, strings
 * that are not plain numbers passed through unchanged, a parse fallback, two-unit durations, and
 * time-until phrases measured from the current clock.
 */
package com.lorrodex.teritorio.data;

import static org.junit.Assert.assertEquals;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.data.util.NumberUtils;
import com.lorrodex.teritorio.data.util.StringUtils;
import com.lorrodex.teritorio.data.util.TimeUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FormattingTest {

    @Test
    public void countsShortenWithASuffixAboveTheirThreshold() {
        // The US locale fixes the decimal point and the comma grouping that the expected strings
        // contain.
        Locale.setDefault(Locale.US);
        // 9998 is printed unshortened, while 12345 becomes 12.3K.
        assertEquals("9998", StringUtils.formatWithSuffix(9998));
        assertEquals("12.3K", StringUtils.formatWithSuffix(12345));
        assertEquals("123K", StringUtils.formatWithSuffix(123456));
        // formatWithSuffix keeps two decimals for millions, while formatCompact gives one decimal
        // for 1234567.
        assertEquals("2.50M", StringUtils.formatWithSuffix(2500000));
        assertEquals("1.2M", StringUtils.formatCompact(1234567));
        assertEquals("abc1", StringUtils.formatNumericString("abc1"));
        assertEquals("", StringUtils.formatNumericString(""));
        // A 21-digit string, longer than a long can hold, comes back unchanged rather than
        // failing.
        assertEquals("123456789012345678901", StringUtils.formatNumericString("123456789012345678901"));
        assertEquals("999,999", NumberUtils.formatCount(999999));
        assertEquals("1.2M", NumberUtils.formatCount(1234567));
        // An unparsable string returns the default, 7.
        assertEquals(7, NumberUtils.parseIntOrDefault("x7", 7));
    }

    @Test
    public void durationsShowTheirTwoLargestUnits() {
        // 93784000 ms is 1 d 2 h 3 m 4 s, and only the two largest units are shown.
        assertEquals("1d2h", TimeUtils.formatDuration(93784000L));
        assertEquals("2h5m", TimeUtils.formatDuration((2 * 3600 + 5 * 60 + 9) * 1000L));
        assertEquals("3m4s", TimeUtils.formatDuration(184000L));
        // 59999 ms shows as 59s, so leftover milliseconds are dropped, not rounded.
        assertEquals("59s", TimeUtils.formatDuration(59999L));
    }

    @Test
    public void timeUntilNamesOnlyTheLargestWholeUnit() {
        DateTime now = DateTime.now(DateTimeZone.UTC);
        App app = App.getInstance();
        assertEquals("2 days", TimeUtils.formatTimeUntil(app, now.plusDays(2).plusMinutes(1)));
        // 90 minutes rounds down to the whole hour.
        assertEquals("1 hour", TimeUtils.formatTimeUntil(app, now.plusMinutes(90)));
        assertEquals("5 minutes", TimeUtils.formatTimeUntil(app, now.plusMinutes(5).plusSeconds(30)));
        // A moment already past gives the same phrase as a gap under a minute.
        assertEquals("less than a minute", TimeUtils.formatTimeUntil(app, now.minusHours(3)));
    }
}
