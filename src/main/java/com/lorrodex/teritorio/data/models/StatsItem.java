/*
 * Base class for one leaderboard row. It stores a numeric count with a count type, and it formats
 * both the count and the subclass-supplied member figure as either a percentage or a compact
 * number. Subclasses supply the name, image, click behaviour and member figure.
 */
package com.lorrodex.teritorio.data.models;

import android.content.Context;

import com.lorrodex.teritorio.data.util.NumberUtils;

import java.util.Locale;

public abstract class StatsItem {
    /**
     * Count type values that switch formatting to a percentage; any other value, including null,
     * formats as a count.
     */
    private static final String COUNT_PERCENT_ALL = "ALL_PERCENT";
    private static final String COUNT_PERCENT_MEMBER = "MEMBERS_PERCENT";
    
    private double count;
    private String countType;

    public double getCount() {
        return count;
    }

    /**
     * Only ALL_PERCENT gives a percentage here, with one decimal in the default locale (12.34
     * gives "12.3%"); otherwise the value is truncated to a long and passed to
     * NumberUtils.formatCount.
     */
    public String getCountLabel() {
        if (COUNT_PERCENT_ALL.equals(countType)) {
            return String.format(Locale.getDefault(), "%.1f%%", count);
        }
        return NumberUtils.formatCount((long) count);
    }

    public String getCountType() {
        return countType;
    }

    public abstract String getImageUrl();

    public abstract double getMembersCount();

    /**
     * A member figure of -1 marks "no data" and yields null. Either percent type formats it with
     * one decimal (45.67 gives "45.7%"); other types truncate it to a long before formatCount.
     */
    public String getMembersCountLabel() {
        double count = getMembersCount();
        if (count != -1) {
            if (COUNT_PERCENT_MEMBER.equals(countType) || COUNT_PERCENT_ALL.equals(countType)) {
                return String.format(Locale.getDefault(), "%.1f%%", count);
            }
            return NumberUtils.formatCount((long) count);
        }
        return null;
    }

    public abstract String getName();

    public abstract boolean isClickable();

    public abstract void onClick(Context context);

    /**
     * Takes a long, so counts set through this method are always whole numbers even though the
     * field is a double.
     */
    public void setCount(long count) {
        this.count = count;
    }

    public void setCountType(String countType) {
        this.countType = countType;
    }

    public boolean usePoints() {
        return false;
    }
}
