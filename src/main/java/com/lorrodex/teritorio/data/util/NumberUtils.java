/*
 * Integer parsing with a fallback value, and locale-aware formatting of counts.
 */
package com.lorrodex.teritorio.data.util;

import java.text.DecimalFormat;

public class NumberUtils {

    public static int parseIntOrDefault(String number, int fallback) {
        try {
            return Integer.parseInt(number);
        } catch (Throwable throwable) {
            return fallback;
        }
    }

    public static String formatCount(long number) {
        // Above 999999 the compact form is used, so 1500000 becomes 1.5M. Smaller values get
        // locale grouping, such as 12,345.
        return number > 999999L ? StringUtils.formatCompact(number) : DecimalFormat.getInstance().format(number);
    }

}
