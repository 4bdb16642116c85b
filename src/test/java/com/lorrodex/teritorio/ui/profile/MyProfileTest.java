/*
 * Checks the player's own profile screen in Robolectric: timed skill and stadium upgrades paid
 * with tokens and cancelled for refunds, instant upgrades paid with diamonds, starting and ending
 * a timeout, refusals for banned or unconfirmed accounts or a lack of gold, and the share,
 * purchase, help and settings links. Each test signs in with a token such as veteran-token and
 * builds the screen through open. Values are read back with shown and with skill, which picks a
 * row of the skills grid by its position.
 */
package com.lorrodex.teritorio.ui.profile;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.StandIn.dialogTexts;
import static com.lorrodex.teritorio.StandIn.texts;
import static com.lorrodex.teritorio.ui.CoreSteps.click;
import static com.lorrodex.teritorio.ui.CoreSteps.nextIntent;
import static com.lorrodex.teritorio.ui.CoreSteps.signedInAs;
import static com.lorrodex.teritorio.ui.CoreSteps.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.ui.billing.PurchaseActivity;
import com.lorrodex.teritorio.ui.external.WebViewActivity;
import com.lorrodex.teritorio.ui.register.ConfirmEmailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    @Before
    public void server() {
        StandIn.server();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    private static MyProfileActivity open(String token) {
        // Signing in comes before the activity is built, so setup already loads this token's
        // player.
        signedInAs(token);
        return Robolectric.buildActivity(MyProfileActivity.class, new Intent(App.getInstance(), MyProfileActivity.class)).setup().get();
    }

    private static String shown(MyProfileActivity profile, int id) {
        // The cast assumes the id belongs to a TextView; any other view throws ClassCastException.
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private static View skill(MyProfileActivity profile, int row) {
        // row is a child index in the skills grid: 0 is mobility (its name explains Mobility) and
        // 1 is defence (its dialog says "Upgrade defence"). An index past the end gives null.
        return ((ViewGroup) profile.findViewById(R.id.profile_skills_grid)).getChildAt(row);
    }

    @Test
    public void aSkillUpgradeIsPaidWaitsAndCanBeCancelledForARefund() {
        MyProfileActivity profile = open("veteran-token");
        assertEquals("veteran", shown(profile, R.id.profile_username));
        assertEquals("10/10", shown(profile, R.id.profile_attacks_left));
        // The veteran starts at level 0/5 with 2000 tokens, as the refund back to 2000 later
        // shows.
        assertEquals("0/5", ((TextView) skill(profile, 0).findViewById(R.id.skill_level_text)).getText().toString());

        click(skill(profile, 0).findViewById(R.id.skill_upgrade_button));
        // confirm_action_2 is the timed choice paid in tokens: 2000 drops to 1900, and the row
        // stays selected while its time, starting at 59m, runs.
        tapInDialog(R.id.confirm_action_2);
        await(() -> skill(profile, 0).isSelected());
        assertEquals("1900", shown(profile, R.id.profile_tokens));
        assertTrue(texts(skill(profile, 0)).contains("59m"));

        // Tapping the button on a running upgrade offers to cancel it, and confirm_btn does so:
        // the full 100 tokens come back (1900 to 2000) and the level stays 0/5.
        click(skill(profile, 0).findViewById(R.id.skill_upgrade_button));
        tapInDialog(R.id.confirm_btn);
        await(() -> !skill(profile, 0).isSelected());
        assertEquals("2000", shown(profile, R.id.profile_tokens));
        assertEquals("0/5", ((TextView) skill(profile, 0).findViewById(R.id.skill_level_text)).getText().toString());
    }

    @Test
    public void anInstantUpgradeCostsDiamondsAndRaisesTheLevelAtOnce() {
        MyProfileActivity profile = open("veteran-token");
        click(skill(profile, 1).findViewById(R.id.skill_upgrade_button));
        assertTrue(dialogTexts().startsWith("Upgrade defence to level 1?"));
        // confirm_action_1 is the instant choice: the level goes straight to 1/5, diamonds fall to
        // 15 and tokens stay at 2000.
        tapInDialog(R.id.confirm_action_1);
        await(() -> "1/5".equals(((TextView) skill(profile, 1).findViewById(R.id.skill_level_text)).getText().toString()));
        assertEquals("15", shown(profile, R.id.profile_diamonds));
        assertEquals("2000", shown(profile, R.id.profile_tokens));
    }

    @Test
    public void aTimeoutIsStartedWithACountdownAndEndedWithTheRestRefunded() {
        MyProfileActivity profile = open("veteran-token");
        click(profile.findViewById(R.id.profile_timeout_activate));
        tapInDialog(R.id.confirm_btn);
        // Starting a timeout swaps the activate container for the active one, costs 50 tokens
        // (2000 to 1950), and shows a countdown that begins at 5h59m.
        await(() -> profile.findViewById(R.id.profile_timeout_active_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, profile.findViewById(R.id.profile_timeout_activate_container).getVisibility());
        await(() -> shown(profile, R.id.profile_timeout_time).startsWith("5h59m"));
        assertEquals("1950", shown(profile, R.id.profile_tokens));

        // Ending the timeout early refunds only part of the price: 1950 goes to 1999, which is 49
        // of the 50 tokens.
        click(profile.findViewById(R.id.profile_timeout_stop));
        tapInDialog(R.id.confirm_btn);
        await(() -> profile.findViewById(R.id.profile_timeout_activate_container).getVisibility() == View.VISIBLE);
        assertEquals("1999", shown(profile, R.id.profile_tokens));
    }

    @Test
    public void theStadiumUpgradeWaitsForItsTimeOrIsCancelledAndAPlayerShortOfGoldForASkillIsOfferedToBuy() {
        MyProfileActivity profile = open("veteran-token");
        // The stadium's timed upgrade costs 200 tokens (2000 to 1800) and shows its time left on
        // its own button; cancelling it refunds all 200.
        click(profile.findViewById(R.id.profile_profit_upgrade));
        tapInDialog(R.id.confirm_action_2);
        await(() -> texts(profile.findViewById(R.id.profile_profit_upgrade)).contains("59m"));
        assertEquals("1800", shown(profile, R.id.profile_tokens));
        click(profile.findViewById(R.id.profile_profit_upgrade));
        tapInDialog(R.id.confirm_btn);
        await(() -> "2000".equals(shown(profile, R.id.profile_tokens)));
        assertFalse(texts(profile.findViewById(R.id.profile_profit_upgrade)).contains("59m"));

        // The pauper's timed upgrade of skill row 2 is refused for lack of gold, and the offer
        // dialog's no_gold_buy leads to PurchaseActivity.
        MyProfileActivity poor = open("pauper-token");
        click(skill(poor, 2).findViewById(R.id.skill_upgrade_button));
        tapInDialog(R.id.confirm_action_2);
        await(() -> dialogTexts().contains("Buy"));
        tapInDialog(R.id.no_gold_buy);
        nextIntent(PurchaseActivity.class);
    }

    @Test
    public void aBannedPlayerIsToldUntilWhenAndAnUnconfirmedOneIsSentToConfirm() {
        MyProfileActivity outlaw = open("outlaw-token");
        // Both refusals come only after the timeout is confirmed: outlaw gets a dialog saying when
        // the ban ends, and newcomer is sent to ConfirmEmailActivity.
        click(outlaw.findViewById(R.id.profile_timeout_activate));
        tapInDialog(R.id.confirm_btn);
        await(() -> dialogTexts().contains("Your account is banned. The ban ends in"));

        MyProfileActivity newcomer = open("newcomer-token");
        click(newcomer.findViewById(R.id.profile_timeout_activate));
        tapInDialog(R.id.confirm_btn);
        nextIntent(ConfirmEmailActivity.class);
    }

    @Test
    public void anUpgradeWhoseTimeRunsOutShowsTheNewLevel() {
        MyProfileActivity profile = open("sprinter-token");
        // For sprinter the upgrade's time runs out while the screen is open, so with no further
        // tap the level turns to 1/5 and the row is deselected.
        click(skill(profile, 0).findViewById(R.id.skill_upgrade_button));
        tapInDialog(R.id.confirm_action_2);
        await(() -> "1/5".equals(((TextView) skill(profile, 0).findViewById(R.id.skill_level_text)).getText().toString()));
        assertEquals(false, skill(profile, 0).isSelected());
    }

    @Test
    public void theProfileSharesThePromoCodeAndLeadsToBuyingHelpAndSettings() {
        MyProfileActivity profile = open("veteran-token");
        click(profile.findViewById(R.id.share_btn));
        Intent chooser = nextIntent(null);
        // The share button opens a chooser that wraps the share intent in EXTRA_INTENT, and the
        // share text has to carry the promo code GOAL1.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("GOAL1"));
        click(profile.findViewById(R.id.profile_purchase));
        nextIntent(PurchaseActivity.class);
        click(profile.findViewById(R.id.profile_help_menu));
        // Help opens WebViewActivity with action 2, the same value that the settings screen's help
        // button uses.
        assertEquals(2, nextIntent(WebViewActivity.class).getIntExtra("action", -1));
        click(profile.findViewById(R.id.profile_settings_menu));
        nextIntent(ProfileSettingsActivity.class);
    }

    @Test
    public void theStadiumTheTimeoutAndEachSkillAreExplained() {
        MyProfileActivity profile = open("veteran-token");
        click(profile.findViewById(R.id.profile_stadium_header));
        // The stadium text is checked against the app's own string resource, while the timeout and
        // skill texts are checked against literal English.
        assertTrue(dialogTexts().contains(profile.getString(R.string.profile_stadium_desc)));
        // Each explanation dialog is closed with confirm_btn before the next tap.
        tapInDialog(R.id.confirm_btn);
        click(profile.findViewById(R.id.timeout_title_container));
        assertTrue(dialogTexts().contains("During a timeout nobody can attack your fields"));
        tapInDialog(R.id.confirm_btn);
        click(skill(profile, 0).findViewById(R.id.skill_name));
        assertTrue(dialogTexts().contains("Mobility lets you attack fields farther away."));
    }
}
