/*
 * Null-tolerant helpers for searching string arrays and converting between long arrays and boxed
 * lists.
 */
package com.lorrodex.teritorio.data.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArrayUtils {
    /**
     * Returns the first index whose element equals value, or defaultValue for a null array, a null
     * value or no match.
     */
    public static int indexOf(String[] array, String value, int defaultValue) {
        if (array == null || value == null) {
            return defaultValue;
        }
        for (int i = 0; i < array.length; i++) {
            if (value.equals(array[i]))
                return i;
        }
        return defaultValue;
    }

    public static List<Long> toList(long[] array) {
        if (array == null)
            return Collections.emptyList();

        List<Long> list = new ArrayList<>(array.length);
        for (long a : array) {
            list.add(a);
        }
        return list;
    }

    /**
     * The list must be non-null with no null elements; unboxing a null throws
     * NullPointerException.
     */
    public static long[] toArray(List<Long> list) {
        long[] array = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }
        return array;
    }
}
