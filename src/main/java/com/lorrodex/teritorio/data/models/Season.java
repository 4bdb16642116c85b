/*
 * Describes a season by id, ordinal, active flag and start and end dates. It is a mutable holder
 * with no logic.
 */
package com.lorrodex.teritorio.data.models;

import org.joda.time.DateTime;

public class Season {
    private long id;
    private int ordinal;
    private boolean active;
    /**
     * The constructor never assigns this field, so it stays null until setStartDate is called.
     */
    private DateTime startDate;
    private DateTime endDate;

    /**
     * Leaves startDate unset; only the id, ordinal, active flag and end date are supplied here.
     */
    public Season(long id, int ordinal, boolean active, DateTime endDate) {
        this.id = id;
        this.ordinal = ordinal;
        this.active = active;
        this.endDate = endDate;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    public long getId() {
        return id;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setEndDate(DateTime endDate) {
        this.endDate = endDate;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public void setStartDate(DateTime startDate) {
        this.startDate = startDate;
    }
}
