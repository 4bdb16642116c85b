package com.lorrodex.teritorio.data.models;

/**
 * A diamond package bought in the store (androidPlanId names its product), or an exchange-rate
 * plan that trades diamonds for gold tokens. The price string and currency come from the store.
 */
public class Plan {
    private long id;
    private String androidPlanId;
    private int diamonds;
    private int tokens;
    private Double price;
    private int value;
    private String iconUrl;
    private boolean exchangeRatePlan;
    private String priceString;
    private String currencyCode;

    public long getId() {
        return id;
    }

    public String getAndroidPlanId() {
        return androidPlanId;
    }

    public int getDiamonds() {
        return diamonds;
    }

    public int getTokens() {
        return tokens;
    }

    public Double getPrice() {
        return price;
    }

    public int getValue() {
        return value;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isExchangeRatePlan() {
        return exchangeRatePlan;
    }

    public String getPriceString() {
        return priceString;
    }

    public void setPriceString(String priceString) {
        this.priceString = priceString;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}
