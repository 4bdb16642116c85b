/*
 * Tests of ArchiveActivity, which lists events from the player's account, filtered by kind through
 * a spinner, with a second tab that shows news in a WebView. list reaches the RecyclerView inside
 * the SuperRecyclerView. row finds the laid-out row whose text contains a string, and unread
 * counts rows whose unread marker is visible. The tall h1600dp screen lets the RecyclerView lay
 * out enough rows as children for these helpers to find them, since only laid-out rows exist as
 * views.
 */
package com.lorrodex.teritorio.ui.archive;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.StandIn.texts;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.choose;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.click;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.player;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.see;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.started;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.webkit.WebViewClient;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.ui.clan.ClanSteps;
import com.lorrodex.teritorio.data.PageUrls;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.models.Field;
import com.lorrodex.teritorio.ui.external.WebViewActivity;
import com.lorrodex.teritorio.ui.fields.FieldSingleActivity;
import com.lorrodex.teritorio.ui.map.MapDialogActivity;
import com.lorrodex.teritorio.ui.user.UserActivity;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The activity feed: everything that happened to the player, one kind at a time, and the news. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ArchiveTest {

    @Before
    public void server() {
        // Runs before every test, so the feed data and read state start fresh each time.
        StandIn.server();
    }

    @After
    public void close() {
        // Runs after every test, so nothing from one test carries into the next.
        StandIn.closeAll();
    }

    private static RecyclerView list(ArchiveActivity archive) {
        return ((SuperRecyclerView) archive.findViewById(R.id.activities_list)).getRecyclerView();
    }

    /** The row showing this text. */
    private static View row(ArchiveActivity archive, String text) {
        // see is called with the text before the children are scanned. Only rows currently laid
        // out are searched.
        see(archive, text);
        for (int i = 0; i < list(archive).getChildCount(); i++) {
            if (texts(list(archive).getChildAt(i)).contains(text)) {
                return list(archive).getChildAt(i);
            }
        }
        throw new AssertionError(text);
    }

    /** Rows marked as new since the feed was last read. */
    private static int unread(ArchiveActivity archive) {
        RecyclerView list = list(archive);
        int unread = 0;
        // Counts only laid-out children, so rows scrolled out of view are not counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            unread += list.getChildAt(i).findViewById(R.id.archive_unread).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return unread;
    }

    @Test
    public void aPlayerReadsTheFeedByKindAndOpensAnAttackedField() {
        player("captain-token");
        ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
        // The first visit shows two unread rows. A second screen over the same data shows none, so
        // opening the feed marks its entries as read.
        see(archive, "fox", "250");
        assertEquals(2, unread(archive));
        ArchiveActivity again = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
        see(again, "fox", "250");
        assertEquals(0, unread(again));

        // Changing the kind reloads the list. Waiting until "fox" is gone shows that the "Attacks
        // on me" filter has taken effect.
        choose(archive.findViewById(R.id.activities_spinner), "Attacks on me");
        await(() -> !texts(archive).contains("fox"));
        choose(archive.findViewById(R.id.activities_spinner), "My attacks");
        see(archive, "fox");
        // "My attacks" shows the attack on fox but not the gold entry of 250.
        assertTrue(!texts(archive).contains("250"));
        choose(archive.findViewById(R.id.activities_spinner), "Gold");
        await(() -> !texts(archive).contains("fox"));
        see(archive, "250");
        choose(archive.findViewById(R.id.activities_spinner), "My attacks");
        see(archive, "fox");
        // Tapping the row's text opens the attacked field, while tapping its image opens the other
        // player's profile, user 208.
        tap(archive.getWindow().getDecorView(), "You attacked fox");
        Intent field = started(FieldSingleActivity.class);
        assertEquals(51.5, field.getDoubleExtra("latitude", 0), 0);
        click(row(archive, "You attacked fox").findViewById(R.id.archive_image_container));
        assertEquals(208, started(UserActivity.class).getLongExtra("userId", 0));
    }

    @Test
    public void theFeedShowsEachKindOfEntryWithItsText() {
        player("deputy-token");
        ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
        // Each string is a whole row's text: a title line, then its detail. Six kinds give exactly
        // six rows.
        see(archive, "Challenge to fox\nYou won 3 : 1 and 40 gold\n", "Field boosted\nYou boosted Harbour gate\n",
                "Shop upgraded\nThe shop on Harbour gate reached level 3\n", "Field timeout\nShort timeout on Harbour gate\n",
                "Mobility upgraded\nMobility reached level 2\n", "Timeout taken\n");
        assertEquals(6, list(archive).getChildCount());
        ImageView shop = row(archive, "Shop upgraded").findViewById(R.id.archive_image);
        // The shop row's image follows the level in its text: level 3 gives archive_shop_3.
        assertEquals(R.drawable.archive_shop_3, shadowOf(shop.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tappingAChallengeShowsItsResultAndItsImageTheOpponent() {
        player("deputy-token");
        ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
        tap(archive.getWindow().getDecorView(), "Challenge to fox");
        // (?s) lets the dot match line breaks, so the player, the 3:1 score and fox are found in
        // that order across the dialog's lines.
        await(() -> StandIn.dialogTexts().matches("(?s).*deputy.*3:1.*fox.*"));
        click(row(archive, "Challenge to fox").findViewById(R.id.archive_image_container));
        assertEquals(208, started(UserActivity.class).getLongExtra("userId", 0));
        tap(archive.getWindow().getDecorView(), "Field boosted");
        // A boosted-field row opens MapDialogActivity with the field it names.
        assertEquals("Harbour gate", ((Field) started(MapDialogActivity.class).getParcelableExtra("field")).getName());
    }

    @Test
    public void aKindLoadsItsNextPageAtTheEndOfItsList() {
        player("winger-token");
        ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
        // The first kind is loaded once "Timeout taken" shows. Under Gold, both the 110 and 101
        // entries are expected, the second arriving once the list's end brings in the next page.
        see(archive, "Timeout taken");
        choose(archive.findViewById(R.id.activities_spinner), "Gold");
        await(() -> !texts(archive).contains("Timeout taken"));
        see(archive, "You collected 110 gold", "You collected 101 gold");
    }

    @Test
    public void newNewsOpensOnTheNewsTabAndAStoryInItsOwnScreen() {
        player("captain-token");
        // initial_tab 1 opens the pager on the news tab.
        Intent intent = new Intent(App.getInstance(), ArchiveActivity.class).putExtra("initial_tab", 1);
        ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class, intent).setup().get();
        assertEquals(1, ((ViewPager) archive.findViewById(R.id.archive_pager)).getCurrentItem());
        WebView news = archive.findViewById(R.id.news_web_view);
        // The news tab loads the page built from "new-news".
        assertEquals(PageUrls.buildPageUrl("new-news"), shadowOf(news).getLastLoadedUrl());

        WebViewClient links = shadowOf(news).getWebViewClient();
        // A link outside PageUrls.URL is left to the WebView (false), while an app-page link is
        // taken over (true) and opened in WebViewActivity with its URL.
        assertFalse(links.shouldOverrideUrlLoading(news, "https://www.example.org/elsewhere"));
        assertTrue(links.shouldOverrideUrlLoading(news, PageUrls.URL + "en/app-pages/cup-final"));
        assertEquals(PageUrls.URL + "en/app-pages/cup-final", started(WebViewActivity.class).getStringExtra("url"));
        // Showing the news stores a read date later than the epoch.
        assertTrue(CacheManager.getInstance().getNewsReadDate().getMillis() > 0);
    }
}
