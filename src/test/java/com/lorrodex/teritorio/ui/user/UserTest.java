/*
 * Tests drive UserActivity for several player ids. Each test signs in through MapSteps, opens the
 * page at a given position and checks that a field name shows before acting. Rows of the fields
 * list are reached through row(), which waits for the RecyclerView to bind a position.
 * firstRowShows also waits for HTTP calls to settle, and clickableWithText finds a popup entry by
 * its text. Outcomes are read from started intents, toasts, and the field state that
 * MapSteps.field returns.
 */
package com.lorrodex.teritorio.ui.user;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.ui.map.MapSteps.click;
import static com.lorrodex.teritorio.ui.map.MapSteps.confirm;
import static com.lorrodex.teritorio.ui.map.MapSteps.field;
import static com.lorrodex.teritorio.ui.map.MapSteps.see;
import static com.lorrodex.teritorio.ui.map.MapSteps.tapInDialog;
import static com.lorrodex.teritorio.ui.map.MapSteps.typeInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.Field;
import com.lorrodex.teritorio.ui.chat.ChatActivity;
import com.lorrodex.teritorio.ui.fields.FieldSingleActivity;
import com.lorrodex.teritorio.ui.map.MapDialogActivity;
import com.lorrodex.teritorio.ui.map.MapSteps;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Another player's page: their fields, an attack from the list, report, call to attack, chat. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @Before
    public void server() {
        StandIn.server();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    /** The page as openUserProfile starts it. */
    static UserActivity open(String token, long userId, String fieldShown) {
        MapSteps.player(token);
        Intent intent = new Intent(App.getInstance(), UserActivity.class).putExtra("userId", userId);
        // MapSteps.open receives latitude 41.01 and longitude 28.97 along with the intent, and
        // see() is then given the field expected on the page.
        UserActivity screen = MapSteps.open(UserActivity.class, intent, 41.01, 28.97);
        see(screen, fieldShown);
        return screen;
    }

    /**
     * Returns the item view at an adapter position of the RecyclerView inside the
     * SuperRecyclerView.
     */
    static View row(UserActivity screen, int position) {
        RecyclerView list = ((SuperRecyclerView) screen.findViewById(R.id.list)).getRecyclerView();
        // A holder exists only after the RecyclerView has laid out and bound that position, so it
        // is polled; the lookup is repeated on the next line because await keeps no result.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void thePlayersFieldsAreListedAndAttackedFromTheList() {
        UserActivity screen = open("veteran-token", 100, "Red Gate");
        see(screen, "raven");
        see(screen, "Hill Top");
        click(row(screen, 0));
        // A click on the row itself opens the field's own page.
        Intent single = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FieldSingleActivity.class.getName(), single.getComponent().getClassName());

        click(row(screen, 0).findViewById(R.id.attack_btn));
        // peek leaves the intent in place while polling, so the get that follows still finds it;
        // the attack starts a game with a conquer_response extra.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("conquer_response"));
        // Either of the two listed fields may be the one attacked, so a siege on either passes.
        assertTrue(field(41.02, 28.982).isBesieged() || field(41.024, 28.98).isBesieged());
    }

    @Test
    public void aPlayerIsReported() {
        UserActivity screen = open("veteran-token", 100, "Red Gate");
        click(screen, R.id.action_more);
        // The more action opens a popup window rather than a dialog, and Robolectric keeps the
        // latest popup.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(clickableWithText(popup, "Report"));
        // The report takes a reason typed into the dialog's input before OK is tapped.
        typeInDialog(R.id.name_input, "Uses a fake location");
        tapInDialog(R.id.ok_btn);
        await(() -> "Thank you, your report was sent".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aClanMemberCallsTheClanToAttackAndOpensTheChat() {
        UserActivity screen = open("raven-token", 1, "Galata");
        click(screen, R.id.action_clan_attack);
        // The call to attack asks for confirmation before the toast appears.
        confirm();
        await(() -> "Your clan was called to attack".equals(ShadowToast.getTextOfLatestToast()));
        click(screen, R.id.action_new_chat);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens with the page's player, id 1, as participant.
        assertEquals(1, chat.getLongExtra("participantId", 0));
    }

    @Test
    public void aTeamMateHasNoAttackOrCallToAttack() {
        // On user 101's page both attack controls are absent, so isShown is false for the row's
        // button and for the screen's clan attack action.
        UserActivity screen = open("veteran-token", 101, "Blue Pier");
        assertFalse(row(screen, 0).findViewById(R.id.attack_btn).isShown());
        assertFalse(screen.findViewById(R.id.action_clan_attack).isShown());
    }

    @Test
    public void theFieldsAreSortedByTheChosenCriterionAndADistanceOpensTheMap() {
        // Opened at 41.03, 28.98 rather than at the position open() uses, and the first row is
        // then checked with firstRowShows.
        MapSteps.player("veteran-token");
        UserActivity screen = MapSteps.open(UserActivity.class,
                new Intent(App.getInstance(), UserActivity.class).putExtra("userId", 100L), 41.03, 28.98);
        firstRowShows(screen, "Hill Top");
        ((android.widget.Spinner) screen.findViewById(R.id.criteria_spinner)).setSelection(2, false);
        firstRowShows(screen, "Red Gate");
        // A row's distance label opens the map dialog, passing that row's field as a parcelable
        // extra.
        click(row(screen, 0).findViewById(R.id.field_distance));
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MapDialogActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Red Gate", ((Field) map.getParcelableExtra("field")).getName());
    }

    /** Waits for the list's calls to end and its first row to show the field. */
    private static void firstRowShows(UserActivity screen, String name) {
        // idleFor moves the main looper's clock 100 ms ahead and runs whatever falls due in that
        // time before polling starts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // OkHttp's dispatcher counts the calls still running; requiring zero keeps the check from
        // passing on a row of the old order while a reload is in flight.
        await(() -> ApiClient.getClient().dispatcher().runningCallsCount() == 0
                && name.equals(((TextView) row(screen, 0).findViewById(R.id.field_name)).getText().toString()));
    }

    /**
     * Depth-first search for the first TextView whose text starts with the given text. It returns
     * that view itself if clickable, else its nearest clickable ancestor, and null when no text
     * matches. For a popup row that holds a "Report" label, it returns the row that carries the
     * click.
     */
    private static View clickableWithText(View view, String start) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) {
            // Climbs until a clickable view is found; a matching text with no clickable ancestor
            // would throw here rather than return null.
            while (!view.isClickable()) {
                view = (View) view.getParent();
            }
            return view;
        }
        // The loop condition also stops at views that are not groups, so a leaf that does not
        // match gives null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickableWithText(((ViewGroup) view).getChildAt(i), start);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
