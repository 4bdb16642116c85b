/*
 * Holds a price as display text paired with a currency code, both kept as plain strings with no
 * parsing or validation.
 */
package com.lorrodex.teritorio.data.models;

public class Price {
    private String currencyCode;
    private String priceString;

    /**
     * The price text comes first and the currency code second, which is the reverse of the field
     * order, so callers must not swap them.
     */
    public Price(String priceString, String currencyCode) {
        this.priceString = priceString;
        this.currencyCode = currencyCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getPriceString() {
        return priceString;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setPriceString(String priceString) {
        this.priceString = priceString;
    }
}
