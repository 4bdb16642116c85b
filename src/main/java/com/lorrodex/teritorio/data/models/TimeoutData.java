/*
 * Describes a timeout option: whether one is active, when it expires, its price, how many
 * activations remain and the refund given on cancellation. It is a plain mutable holder with no
 * logic.
 */
package com.lorrodex.teritorio.data.models;

import org.joda.time.DateTime;

public class TimeoutData {
    private boolean active;
    /**
     * Stays null until it is set, which callers must expect when no timeout is active.
     */
    private DateTime expiration;
    private int price;
    /**
     * An int counter with no bounds checked here; the setter stores any value, including negative
     * ones.
     */
    private int activationsRemaining;
    private int cancellationRefund;

    public int getActivationsRemaining() {
        return activationsRemaining;
    }

    public int getCancellationRefund() {
        return cancellationRefund;
    }

    public DateTime getExpiration() {
        return expiration;
    }

    public int getPrice() {
        return price;
    }

    public boolean isActive() {
        return active;
    }

    public void setActivationsRemaining(int activationsRemaining) {
        this.activationsRemaining = activationsRemaining;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setCancellationRefund(int cancellationRefund) {
        this.cancellationRefund = cancellationRefund;
    }

    public void setExpiration(DateTime expiration) {
        this.expiration = expiration;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
