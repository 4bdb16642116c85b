/*
 * Shows a two-column grid of plans, built from two server lists merged into one, and lets the user
 * either buy a billing product or trade diamonds for tokens. Plan loading and binding to the
 * in-app billing service both start in onCreate. Whichever finishes second decides the filtering:
 * without billing support only exchange plans stay, and with it each product plan gets its store
 * price or is dropped. A product purchase launches a buy intent whose result returns through
 * onActivityResult; it is checked, tracked, verified with the server and then consumed.
 */
package com.lorrodex.teritorio.ui.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.design.widget.Snackbar;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.vending.billing.IInAppBillingService;
import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.facebook.appevents.AppEventsLogger;
import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.Plan;
import com.lorrodex.teritorio.data.models.Price;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.widget.ConfirmDialog;
import com.lorrodex.teritorio.ui.widget.ItemSpacingDecoration;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.Single;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class PurchaseActivity extends BaseActivity implements PlanAdapter.PlanSelectListener {

    private static final String TAG = "PurchaseActivity";

    @BindView(R.id.purchase_root)
    ViewGroup rootView;
    @BindView(R.id.plan_list)
    SuperRecyclerView planListView;
    @BindView(R.id.pruchase_action_bar_diamonds)
    TextView diamondsView;
    @BindView(R.id.pruchase_action_bar_tokens)
    TextView tokensView;

    /**
     * Set in onServiceConnected and cleared on disconnect and in onDestroy; the billing calls
     * below use it directly, and their surrounding catch blocks or Rx error handlers absorb
     * failures.
     */
    private IInAppBillingService billingService;
    private ServiceConnection billingConnection;
    /**
     * The merged server list; filtering and pricing change it in place, and the same list is
     * handed to the adapter.
     */
    private List<Plan> plans;
    private PlanAdapter planAdapter;
    /**
     * Three states: null until isBillingSupported has answered, then true or false. The
     * plan-loading success path uses null to leave filtering to onServiceConnected.
     */
    private Boolean billingSupported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        ButterKnife.bind(this);

        App.getInstance().logScreen("Get more gold screen");

        planListView.getRecyclerView().setHasFixedSize(true);
        // The span count of 2 here matches the first argument of the spacing decoration below.
        planListView.setLayoutManager(new GridLayoutManager(this, 2));
        planListView.addItemDecoration(new ItemSpacingDecoration(2,
                getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), true));

        // Binding starts before the plan request, so the two race; each completion path checks the
        // other's state.
        bindBillingService();

        // Shows the cached balance at once; refreshUser replaces it after an exchange or a
        // verified purchase.
        updateBalance(CacheManager.getInstance().getUser());
        loadPlans();
    }

    @Override
    protected void onDestroy() {
        if (billingConnection != null) {
            unbindService(billingConnection);
        }
        super.onDestroy();

        billingService = null;
    }

    @Override
    public void onPlanSelected(Plan plan) {
        playClickSound();

        // Exchange plans are paid in diamonds through the server and need confirmation, while
        // other plans go to billing under their Android plan id.
        if (plan.isExchangeRatePlan()) {
            App.getInstance().logEvent("exchange_pckg_" + plan.getDiamonds());
            confirmDiamondExchange(plan.getId(), plan.getDiamonds(), plan.getTokens());
        }
        else {
            App.getInstance().logEvent("diamonds_pckg_" + plan.getDiamonds());
            purchaseProduct(plan.getAndroidPlanId());
        }
    }

    private void loadPlans() {
        // zip waits for both requests and appends rate plans after diamond plans, so product plans
        // come first in the grid. If the rate list is null, only the diamond plans are used.
        addDisposable(Single.zip(ApiClient.getService().getDiamondPlans(), ApiClient.getService().getDiamondRates(),
                new BiFunction<List<Plan>, List<Plan>, List<Plan>>() {

                    @Override
                    public List<Plan> apply(List<Plan> t1, List<Plan> t2) throws Exception {
                        if (t1 != null && t2 != null) {
                            t1.addAll(t2);
                        }
                        return t1;
                    }
                }).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<List<Plan>>() {

            @Override
            public void onError(Throwable throwable) {
                planListView.hideProgress();

                showNetworkError(throwable);
            }

            public void a(List<Plan> planList) {
                // An empty or null list shows the retry snackbar instead of an empty grid.
                if (planList == null || planList.isEmpty()) {
                    planListView.hideProgress();
                    showLoadError();
                    return;
                }

                plans = planList;
                // While billingSupported is still null, nothing is shown here and the progress
                // keeps spinning; onServiceConnected later applies the filtering to the stored
                // plans.
                if (billingSupported != null) {
                    if (!billingSupported) {
                        filterExchangePlans();
                    }
                    else if (billingService != null) {
                        loadProductDetails();
                    }
                }
            }

            @Override
            public void onSuccess(List<Plan> plans) {
                a(plans);
            }
        }));
    }

    private void loadProductDetails() {
        // Plans without an Android plan id are left out of the query.
        final ArrayList<String> skuIds = new ArrayList<>();
        for (int i = 0; i < plans.size(); i++) {
            Plan plan = plans.get(i);
            if (plan.getAndroidPlanId() != null) {
                skuIds.add(plan.getAndroidPlanId());
            }
        }

        // getSkuDetails is a blocking IPC, so it runs on the io scheduler, and the result is
        // handled on the main thread, where the grid is touched.
        addDisposable(Single.fromCallable(new Callable<Bundle>() {
            public Bundle call() throws Exception {
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuIds);

                // 3 is the billing API version and "inapp" is the product type; purchaseProduct,
                // queryPurchases and consumePurchase pass the same pair.
                Bundle result = billingService.getSkuDetails(3,
                        getPackageName(), "inapp", querySkus);
                return result;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Bundle>() {

                    public void a(Bundle bundle) {
                        planListView.hideProgress();

                        // With a non-zero code or a missing DETAILS_LIST, the progress is hidden
                        // and the grid stays unset without an error message.
                        int response = getResponseCode(bundle);
                        if (response == 0) {
                            ArrayList<String> details = bundle.getStringArrayList("DETAILS_LIST");
                            if (details != null) {
                                // Prices are keyed by productId. An entry that fails to parse is
                                // logged and skipped, so its plan is removed in the loop below.
                                Map<String, Price> prices = new ArrayMap<>();
                                String product;
                                for (String rawPrice : details) {
                                    try {
                                        JSONObject price = new JSONObject(rawPrice);
                                        product = price.optString("productId");
                                        prices.put(product, new Price(price.optString("price", null),
                                                price.optString("price_currency_code")));
                                    }
                                    catch (Exception e) {
                                        Log.e(TAG, "Unable to parse product.", e);
                                    }
                                }

                                // Example: for plans A (sku a), B (sku b) and exchange plan E,
                                // with details only for a, A gets its price, B is removed and E is
                                // kept untouched. The iterator's remove allows dropping while
                                // walking.
                                Iterator<Plan> it = plans.iterator();
                                while (it.hasNext()) {
                                    Plan plan = it.next();
                                    if (plan.isExchangeRatePlan()) {
                                        continue;
                                    }

                                    Price price = prices.get(plan.getAndroidPlanId());
                                    if (price != null) {
                                        plan.setPriceString(price.getPriceString());
                                        plan.setCurrencyCode(price.getCurrencyCode());
                                    }
                                    else {
                                        //product not present in billing
                                        it.remove();
                                    }
                                }

                                // Runs only on the success path; failures above leave the grid as
                                // it was.
                                showPlans();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        planListView.hideProgress();

                        Log.e(TAG, "Unable to load products from billing.", e);
                        showLoadError();
                    }

                    @Override
                    public void onSuccess(Bundle bundle) {
                        a(bundle);
                    }
                }));
    }

    /**
     * Used when billing is unsupported: only exchange plans stay, since the rest could not be
     * bought.
     */
    private void filterExchangePlans() {
        Iterator<Plan> it = plans.iterator();
        while (it.hasNext()) {
            if (!it.next().isExchangeRatePlan()) {
                it.remove();
            }
        }

        showPlans();
    }

    private void showPlans() {
        // A fresh adapter is built on every call, so the grid always reflects the current plans
        // list.
        planAdapter = new PlanAdapter(this);
        planAdapter.setPlans(plans);
        planListView.setAdapter(planAdapter);
    }

    private void refreshUser() {
        // Errors are ignored and the old balance stays. On success the cached user is replaced
        // before the balance views are updated.
        addDisposable(ApiClient.getService().getMe().subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<User>>() {
            @Override
            public void onError(Throwable throwable) {

            }

            public void a(Response<User> response) {
                if (response.isSuccessful() && response.body() != null) {
                    User user = response.body();
                    CacheManager.getInstance().setUser(user);
                    updateBalance(user);

                    // planAdapter exists only after showPlans has run.
                    if (planAdapter != null) {
                        planAdapter.refreshDiamonds();
                    }
                }
                else {
                    handleError(response);
                }
            }

            @Override
            public void onSuccess(Response<User> response) {
                a(response);
            }
        }));
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.actionbar_back)
    void onBackClick() {
        playBackSound();
        finish();
    }

    /**
     * Reads RESPONSE_CODE from a billing bundle. It returns -1 for a null bundle or an unexpected
     * type, and 0 when the key is missing. A Long is narrowed, so Long 7 gives 7.
     */
    private int getResponseCode(Bundle bundle) {
        if (bundle == null) {
            return -1;
        }
        Object responseCode = bundle.get("RESPONSE_CODE");
        if (responseCode == null) {
            Log.d(TAG, "Bundle with null response code, assuming OK (known issue)");
            return 0;
        }
        else if (responseCode instanceof Integer) {
            return (Integer) responseCode;
        }
        else if (responseCode instanceof Long) {
            return (int) ((Long) responseCode).longValue();
        }
        else {
            Log.e(TAG, "Unexpected type for bundle response code: " + responseCode.getClass().getName());
        }

        return -1;
    }

    private void confirmDiamondExchange(final long planId,
                                        final int diamonds, final int tokens) {
        User user = CacheManager.getInstance().getUser();
        // With no cached user the balance check is skipped and the dialog is shown anyway.
        // Example: 80 diamonds against a 100-diamond plan shows the toast and stops.
        if (user != null && user.getDiamonds() < diamonds) {
            showToast(getString(R.string.purchase_diamonds_exchange_enough));
            return;
        }

        showConfirmDialog(getString(R.string.purchase_diamonds_exchange_title, diamonds, tokens),
                getString(R.string.purchase_diamonds_exchange_action),
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        exchangeDiamonds(planId, diamonds, tokens);
                    }
                });
    }

    private void exchangeDiamonds(final long planId,
                                  final int diamonds, final int tokens) {
        showProgress();

        // Runs only after the dialog is confirmed. On success it logs two events with the same
        // bundle, shows a toast and calls refreshUser to fetch the new balance.
        addDisposable(ApiClient.getService().updateDiamondRate(planId).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {

            @Override
            public void onError(Throwable throwable) {
                dismissProgress();

                showNetworkError(throwable);
            }

            public void a(Response<Void> response) {
                dismissProgress();

                if (response.isSuccessful()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("diamonds", diamonds);
                    bundle.putInt("tokens", tokens);
                    App.getInstance().logEvent("Diamonds exchanged for gold", bundle);
                    App.getInstance().logAnalyticsEvent("diamonds_exchanged", bundle);

                    showToast(getString(R.string.purchase_diamonds_exchange_success,
                            diamonds, tokens));
                    refreshUser();
                }
                else {
                    handleError(response);
                }
            }

            @Override
            public void onSuccess(Response<Void> response) {
                a(response);
            }
        }));
    }

    private void purchaseProduct(String sku) {
        try {
            // The access token is sent as the developer payload; handlePurchaseResult compares the
            // returned payload with the token cached at that moment.
            String userToken = CacheManager.getInstance().getAccessToken().getAccess_token();

            Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(),
                    sku, "inapp", userToken);

            int productResponse = getResponseCode(buyIntentBundle);
            if (productResponse != 0) {
                // Owned items are first re-submitted through queryPurchases. Execution then
                // continues to the BUY_INTENT lookup, and the intent is launched only if the
                // bundle carries one.
                if (productResponse == 7) { // Item is already owned
                    queryPurchases(null);
                }
                else {
                    Log.e(TAG, "Unable to buy item, Error response: " + productResponse);
                    return;
                }
            }

            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            Log.d(TAG, "Launching buy intent for " + sku);
            if (pendingIntent != null) {
                // Request code 1024 is the one onActivityResult checks. The three zeros are the
                // flags mask, flags values and extra flags.
                startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1024, new Intent(), 0, 0, 0);
            }
        }
        catch (RemoteException e) {
            Log.e(TAG, "Unable to get buy intent for product: " + sku, e);
        }
        catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "Unable to send intent for purchasing product: " + sku, e);
        }
        catch (Throwable e) {
            Log.e(TAG, "Unable to purchase product: " + sku, e);
        }
    }

    /**
     * Sends a purchase for server verification and decides whether to consume it. retry(5)
     * resubscribes on error, giving up to six attempts before onError. The subscription is not
     * added to the disposables, so it outlives the activity.
     */
    private void submitPurchase(final String productId, final String purchaseToken) {
        showProgress();
        ApiClient.getService().verifyAndroidPurchase(productId, getPackageName(), purchaseToken)
                .retry(5L).subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {

            @Override
            public void onError(Throwable throwable) {
                dismissProgress();

                Toast.makeText(App.getInstance(), R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            public void a(Response<Void> response) {
                // Once the activity is finishing, the progress is left as is and the purchase is
                // not consumed, so it stays owned for a later queryPurchases.
                if (isFinishing()) {
                    return;
                }

                dismissProgress();

                // 200 refreshes the balance and thanks the user, 208 shows nothing, and any other
                // code shows the processing message.
                if (response.code() == 200) {
                    refreshUser();

                    Toast.makeText(App.getInstance(), R.string.purchase_success, Toast.LENGTH_SHORT)
                            .show();
                }
                else if (response.code() == 208) {
                    // already processed
                }
                else {
                    Toast.makeText(App.getInstance(), R.string.purchase_processing, Toast.LENGTH_SHORT)
                            .show();
                }

                // Consumes on any code below 500: 208 or 400 consume the item, while 503 keeps it
                // owned, so queryPurchases submits it again on the next bind.
                if (response.code() < 500) {
                    consumePurchase(productId, purchaseToken);
                }
            }

            @Override
            public void onSuccess(Response<Void> response) {
                a(response);
            }
        });
    }

    private void updateBalance(User user) {
        // A null user leaves the current texts in place.
        if (user != null) {
            tokensView.setText(user.getTokensString());
            diamondsView.setText(String.valueOf(user.getDiamonds()));
        }
    }

    private void bindBillingService() {
        billingConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // ServiceConnection callbacks arrive on the main thread, so the filtering and grid
                // updates below run there.
                billingService = IInAppBillingService.Stub.asInterface(service);

                try {
                    int response = billingService.isBillingSupported(3, "com.lorrodex.teritorio", "inapp");
                    if (response != 0) {
                        billingSupported = false;
                        // Mirrors the check in loadPlans; whichever of the two finishes last
                        // performs the filtering.
                        if (plans != null && !plans.isEmpty()) {
                            filterExchangePlans();
                        }
                    }
                    else {
                        billingSupported = true;
                        if (plans != null && !plans.isEmpty()) {
                            loadProductDetails();
                        }

                        // Re-submits owned but unconsumed purchases on every bind, for example one
                        // whose verification earlier got a 5xx.
                        queryPurchases(null);
                    }
                }
                catch (Exception e) {
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The explicit package is required, since the action alone names no component.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, BIND_AUTO_CREATE);
    }

    /**
     * Submits each owned purchase whose signature verifies, then follows INAPP_CONTINUATION_TOKEN
     * recursively, one call per page. A null token asks for the first page.
     */
    private void queryPurchases(String continueToken) {
        try {
            Bundle ownedItems = billingService.getPurchases(3, getPackageName(),
                    "inapp", continueToken);

            // Bundle.getInt returns 0 when the key is missing, so a missing code reads as success
            // here.
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> signatureList = ownedItems.getStringArrayList(
                        "INAPP_DATA_SIGNATURE_LIST");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(
                        "INAPP_PURCHASE_DATA_LIST");

                if (purchaseDataList != null && !purchaseDataList.isEmpty()) {
                    // Signatures are matched to purchase data by index. An item with no matching
                    // or valid signature is skipped. A JSON error on any item ends this page and
                    // all later pages through the outer catch.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String data = purchaseDataList.get(i);
                        JSONObject json = new JSONObject(data);

                        String productId = json.getString("productId");
                        String token = json.optString("purchaseToken");

                        if (signatureList != null && i < signatureList.size()
                                && BillingSecurity.verifyPurchase(data, signatureList.get(i))) {
                            // release all purchased products to server
                            submitPurchase(productId, token);
                        }
                    }
                }

                String nextPage = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                if (nextPage != null) {
                    queryPurchases(nextPage);
                }
            }
        }
        catch (Throwable throwable) {
            Log.e(TAG, "Unable to check purchases", throwable);
        }
    }

    /**
     * Reports a completed purchase to several analytics SDKs, using the plan with the same Android
     * id. Unknown products are not reported, and every Exception is swallowed so that
     * handlePurchaseResult still reaches submitPurchase.
     */
    private void trackPurchase(String productId) {
        Plan transactionPlan = null;
        if (plans != null && productId != null) {
            for (Plan plan : plans) {
                if (productId.equals(plan.getAndroidPlanId())) {
                    transactionPlan = plan;
                    break;
                }
            }
        }

        if (transactionPlan == null) {
            return;
        }

        try {
            // EUR is used when the plan carries no currency code from the SKU details.
            String currencyCode = transactionPlan.getCurrencyCode() != null
                    ? transactionPlan.getCurrencyCode() : "EUR";
            Currency currency = Currency.getInstance(currencyCode);

            BigDecimal price = null;
            if (transactionPlan.getPriceString() != null) {
                try {
                    // Strips the currency symbol from the displayed price: "€1.99" with symbol "€"
                    // gives 1.99. A string like "1,99 €" leaves "1,99", which BigDecimal rejects,
                    // so the fallback below is used.
                    price = new BigDecimal(
                            transactionPlan.getPriceString().replace(currency.getSymbol(), "")
                                    .trim()
                    );
                }
                catch (Exception e) {
                }
            }

            if (price == null) {
                // Falls back to the plan's numeric price, and to zero when that is null as well.
                if (transactionPlan.getPrice() != null) {
                    price = new BigDecimal(transactionPlan.getPrice().doubleValue());
                }
                else {
                    price = BigDecimal.ZERO;
                }
            }

            Bundle bundle = new Bundle();
            bundle.putString("productId", productId);

            AppEventsLogger logger = App.getInstance().getEventsLogger();
            logger.logPurchase(price, currency, bundle);

            // custom event that also carries the displayed price
            bundle.putString("price", transactionPlan.getPriceString());
            logger.logEvent("Diamonds bought", bundle);

            // also track in apps flyer
            Map<String, Object> eventValues = new HashMap<>();
            // The same price, currency and product id go to each SDK.
            eventValues.put("af_revenue", price.doubleValue());
            eventValues.put("af_content_id", productId);
            eventValues.put("af_currency", currency.getCurrencyCode());
            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_purchase", eventValues);

            // crashlytics answers
            PurchaseEvent purchaseEvent = new PurchaseEvent();
            purchaseEvent.putCurrency(currency);
            purchaseEvent.putItemPrice(price);
            purchaseEvent.putItemId(productId);
            purchaseEvent.putSuccess(true);

            Answers.getInstance().logPurchase(purchaseEvent);
        }
        catch (Exception e) {
        }
    }

    /**
     * Empty token or product id skips consumption. The IPC runs on the io scheduler. A non-zero
     * result is neither logged nor retried, so the item stays owned and is re-submitted on the
     * next bind.
     */
    public void consumePurchase(final String productId, final String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }

        if (TextUtils.isEmpty(productId)) {
            return;
        }

        addDisposable(Single.fromCallable(new Callable<Integer>() {
            public Integer call() throws Exception {
                Log.d(TAG, "Consuming product: " + productId + ", token: " + token);

                return billingService.consumePurchase(3,
                        getPackageName(), token);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Integer>() {

                    public void a(Integer result) {
                        if (result == 0) {
                            Log.d(TAG, "Successfully consumed product: " + productId);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.e(TAG, "Remote exception while consuming. Product: " +
                                productId + " token : " + token, throwable);
                    }

                    @Override
                    public void onSuccess(Integer result) {
                        a(result);
                    }
                }));
    }

    /**
     * The snackbar stays until dismissed; retry reruns the whole zip and the filtering.
     */
    public void showLoadError() {
        Snackbar.make(rootView, R.string.plan_list_load_error, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.action_retry, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        loadPlans();
                    }
                }).show();
    }

    /**
     * A cancelled flow is only logged. RESULT_OK with a non-zero code shows the failure toast.
     * Otherwise the payload is checked first, then the signature, and only then is the purchase
     * tracked and submitted.
     */
    public void handlePurchaseResult(int resultCode, Intent intent) {
        int responseCode = getResponseCode(intent.getExtras());
        if (resultCode != Activity.RESULT_OK || responseCode != 0) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(this, R.string.purchase_failed, Toast.LENGTH_SHORT).show();
            }

            Log.e(TAG, "Got result code: " + resultCode + ", responseCode: " + responseCode);
            return;
        }

        String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");

        if (TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(dataSignature)) {
            Log.e(TAG, "Purchase data or signature not available");
            return;
        }

        try {
            JSONObject data = new JSONObject(purchaseData);

            // getString throws for a missing productId, which ends up in the JSONException catch
            // below.
            String productId = data.getString("productId");
            String token = data.optString("purchaseToken");
            String developerPayload = data.optString("developerPayload");
            if (developerPayload == null || !developerPayload.equals(
                    CacheManager.getInstance().getAccessToken().getAccess_token())) {
                Log.e(TAG, "Payload verification failed");
                Toast.makeText(this, R.string.purchase_failed, Toast.LENGTH_SHORT).show();
                return;
            }

            if (!BillingSecurity.verifyPurchase(purchaseData, dataSignature)) {
                Log.e(TAG, "Purchase signature verification FAILED for sku " + productId);
                Toast.makeText(this, R.string.purchase_failed, Toast.LENGTH_SHORT).show();
                return;
            }

            trackPurchase(productId);
            submitPurchase(productId, token);
            Log.d(TAG, "You have bought the " + productId);
        }
        catch (JSONException e) {
            Log.e(TAG, "Failed to purchase data", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the buy intent launched with 1024 are handled, and a null data intent
        // is ignored.
        if (requestCode == 1024 && data != null) {
            handlePurchaseResult(resultCode, data);
            return;
        }
    }
}
