/*
 * Imitates the Play billing binder. Owned products are kept in a static map that setPurchase and
 * clearPurchases change, and consumePurchase removes an entry by matching its purchase token.
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for Play's in-app billing service, which only the Play Store app provides. Billing
 * is supported, every asked product has a price, nothing is owned and every buy ends unpaid
 * (cancelled, with no buy intent). Only a test's own call to setPurchase makes a product owned.
 */
public class InAppBillingService extends Service {
    private static final String TAG = "InAppBillingService";
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Owned products: product id to the purchase data and its signature. */
    private static final Map<String, String[]> purchases = new LinkedHashMap<>();

    /** Makes a product owned, as a test sets it; purchaseData is the purchase's JSON. */
    public static synchronized void setPurchase(String productId, String purchaseData, String signature) {
        purchases.put(productId, new String[] {purchaseData, signature});
    }

    public static synchronized void clearPurchases() {
        purchases.clear();
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
            for (int i = 0; skus != null && i < skus.size(); i++) {
                try {
                    // Every product gets the same fixed price, €0.99 (990000 micros, EUR), with
                    // its id as its title, where Play returns each product's own listing.
                    details.add(new JSONObject().put("productId", skus.get(i)).put("type", type)
                            .put("price", "€0.99").put("price_currency_code", "EUR")
                            .put("price_amount_micros", 990000).put("title", skus.get(i)).toString());
                } catch (JSONException e) {
                    Log.e(TAG, "Unable to describe " + skus.get(i), e);
                }
            }
            Bundle result = response(RESULT_OK);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            synchronized (InAppBillingService.class) {
                // An owned product answers ITEM_ALREADY_OWNED; Play would answer other products
                // with OK and a buy intent.
                return response(purchases.containsKey(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_USER_CANCELED);
            }
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> items = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (InAppBillingService.class) {
                for (Map.Entry<String, String[]> purchase : purchases.entrySet()) {
                    items.add(purchase.getKey());
                    data.add(purchase.getValue()[0]);
                    signatures.add(purchase.getValue()[1]);
                }
            }
            Bundle result = response(RESULT_OK);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return result;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (InAppBillingService.class) {
                for (Map.Entry<String, String[]> purchase : purchases.entrySet()) {
                    try {
                        if (purchaseToken.equals(new JSONObject(purchase.getValue()[0]).optString("purchaseToken"))) {
                            purchases.remove(purchase.getKey());
                            return RESULT_OK;
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Unreadable purchase of " + purchase.getKey(), e);
                    }
                }
            }
            return RESULT_ITEM_NOT_OWNED;
        }
    };

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
