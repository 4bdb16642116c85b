/*
 * Drives the purchase screen in Robolectric, with the billing bind intent routed to the binder
 * returned by a local InAppBillingService. Each test opens the screen through open(), which sets
 * the player and waits for the plan list to render. It then clicks plan rows and checks what is
 * started for result, what is toasted, and what the server returns through call(). The billing
 * service's purchase list is cleared before every test so a purchase set up in one test does not
 * reach the next; StandIn.closeAll() runs after each.
 */
package com.lorrodex.teritorio.ui.billing;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.StandIn.dialogTexts;
import static com.lorrodex.teritorio.StandIn.texts;
import static com.lorrodex.teritorio.ui.chat.SocialSteps.call;
import static com.lorrodex.teritorio.ui.chat.SocialSteps.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.ui.chat.SocialSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class PurchaseTest {

    /**
     * Purchase JSON whose developerPayload equals the signed-in player's token; the verification
     * test swaps that payload for another player's to build a second variant that is also
     * rejected.
     */
    private static final String PURCHASE = "{\"productId\":\"diamonds_100\",\"purchaseToken\":\"play-token-1\",\"developerPayload\":\"veteran-token\"}";

    @Before
    public void server() {
        StandIn.server();
        InAppBillingService.clearPurchases();
        // The intent must carry the action and package the screen binds with, or the shadow
        // application will not hand the registered binder to the screen.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), new InAppBillingService().onBind(bind));
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    /** The purchase screen as "buy" opens it, with its plans shown. */
    private PurchaseActivity open() {
        SocialSteps.player("veteran-token");
        PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        // "+6,000" is the last plan's amount, so waiting for it means every row, store-priced and
        // diamond-priced, has been bound.
        await(() -> texts(screen.planListView).contains("+6,000"));
        return screen;
    }

    private static View price(PurchaseActivity screen, int plan) {
        // plan indexes the RecyclerView's attached children, so it matches the adapter position
        // only while the list is unscrolled; the tall h2000dp qualifier leaves room for all four
        // rows.
        return screen.planListView.getRecyclerView().getChildAt(plan).findViewById(R.id.plan_price);
    }

    @Test
    public void thePlansShowStorePricesAndExchangeRatesBesideTheBalance() {
        PurchaseActivity screen = open();
        assertEquals("2000", screen.tokensView.getText().toString());
        assertEquals("20", screen.diamondsView.getText().toString());
        // Rows read amount then price: the first two carry euro prices from the billing service,
        // the last two their diamond cost.
        assertEquals("+100\n€0.99\n+550\n€0.99\n+1,000\n10\n+6,000\n50\n", texts(screen.planListView));
        TextView tooDear = (TextView) shown(screen.planListView, "50");
        // The 50-diamond plan costs more than the balance of 20, so its price is drawn in the
        // warning colour.
        assertEquals(0xFFFB4C44, tooDear.getCurrentTextColor());
    }

    @Test
    public void buyingAStorePlanEndsUnpaid() {
        PurchaseActivity screen = open();
        price(screen, 0).performClick();
        // The always-true condition is used only to let queued work run before the checks.
        await(() -> true);
        // With no purchase prepared in the billing service, nothing is launched for result and the
        // server balance stays at 20 diamonds.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertTrue(call("veteran-token", "GET", "users/me", null).contains("\"diamonds\":20"));
    }

    @Test
    public void aPurchaseTheAppCannotVerifyIsNeitherCreditedNorConsumed() {
        // Prepares a purchase for diamonds_100 with this data and signature, which the app is
        // expected to reject.
        InAppBillingService.setPurchase("diamonds_100", PURCHASE, "c2lnbmVk");
        PurchaseActivity screen = open();
        price(screen, 0).performClick();
        await(() -> true);
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        // Three results go straight to onActivityResult with request code 1024: the prepared data
        // and signature, the same with another player's payload, and response code 6 with no data;
        // each must end in the same failure toast.
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", PURCHASE).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk");
        screen.onActivityResult(1024, Activity.RESULT_OK, result);
        assertEquals("The purchase failed", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        screen.onActivityResult(1024, Activity.RESULT_OK, new Intent(result).putExtra("INAPP_PURCHASE_DATA", PURCHASE.replace("veteran-token", "someone-else")));
        assertEquals("The purchase failed", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        screen.onActivityResult(1024, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));
        assertEquals("The purchase failed", ShadowToast.getTextOfLatestToast());

        // After all three, the server balance is still 20 and a second click on the plan still
        // starts nothing for result.
        await(() -> true);
        assertTrue(call("veteran-token", "GET", "users/me", null).contains("\"diamonds\":20"));
        StandIn.clickable();
        price(screen, 0).performClick();
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    @Test
    public void diamondsBuyGoldAfterAConfirmationOnlyWhenThereAreEnough() {
        PurchaseActivity screen = open();
        // The plan costs 50 and the balance is 20, so the click ends in a toast and no dialog
        // opens.
        shown(screen.planListView, "50").performClick();
        assertEquals("You don't have enough diamonds", ShadowToast.getTextOfLatestToast());

        StandIn.clickable();
        shown(screen.planListView, "10").performClick();
        // Confirming the 10-diamond plan moves diamonds from 20 to 10 and gold from 2000 to 3000,
        // checked on screen and on the server.
        await(() -> dialogTexts().contains("Exchange 10 diamonds for 1000 gold?"));
        StandIn.clickable();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        await(() -> "You exchanged 10 diamonds for 1000 gold".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> "10".contentEquals(screen.diamondsView.getText()));
        assertEquals("3000", screen.tokensView.getText().toString());
        assertTrue(call("veteran-token", "GET", "users/me", null).contains("\"tokens\":3000"));

        // Posting to diamonds/rates/310 changes server state after the screen has shown its plans;
        // the dialog still offers the same 1000 gold, but the exchange now ends in a "Not enough
        // diamonds" toast.
        call("veteran-token", "POST", "diamonds/rates/310", null);
        StandIn.clickable();
        shown(screen.planListView, "10").performClick();
        await(() -> dialogTexts().contains("Exchange 10 diamonds for 1000 gold?"));
        StandIn.clickable();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        await(() -> "Not enough diamonds".equals(ShadowToast.getTextOfLatestToast()));
    }
}
