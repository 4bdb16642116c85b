/*
 * Follows an unconfirmed player from the profile screen's activate button into
 * ConfirmEmailActivity, where the mail is sent again. The mailed link is then opened twice. First
 * its token is replaced, which must end in an invalid-link toast. Then it is opened unchanged,
 * which must lead through MainActivity to MapActivity with the cached user marked verified. The
 * link is read only after the resend.
 */
package com.lorrodex.teritorio.ui.register;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.StandIn.dialogTexts;
import static com.lorrodex.teritorio.StandIn.next;
import static com.lorrodex.teritorio.ui.CoreSteps.click;
import static com.lorrodex.teritorio.ui.CoreSteps.mailedLink;
import static com.lorrodex.teritorio.ui.CoreSteps.signedInAs;
import static com.lorrodex.teritorio.ui.CoreSteps.tapInDialog;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.ui.map.MapActivity;
import com.lorrodex.teritorio.ui.profile.MyProfileActivity;
import com.lorrodex.teritorio.ui.splash.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfirmEmailTest {

    /**
     * Each test starts from the StandIn.server() state and closeAll runs after it.
     */
    @Before
    public void server() {
        StandIn.server();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    @Test
    public void anUnconfirmedPlayerHasTheMailSentAgainAndConfirmsThroughItsLink() {
        signedInAs("newcomer-token");
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        click(profile.findViewById(R.id.profile_timeout_activate));
        tapInDialog(R.id.confirm_btn);
        ConfirmEmailActivity confirm = next(ConfirmEmailActivity.class);
        click(confirm.findViewById(R.id.resend_btn));
        await(() -> dialogTexts().contains("We sent the confirmation email again."));

        String link = mailedLink("newcomer@example.com");
        // The regex cuts everything from "token=" to the end of the link, so "...?token=abc&x=1"
        // becomes "...?token=old"; any parameters after the token are dropped too.
        Intent stale = new Intent(Intent.ACTION_VIEW, Uri.parse(link.replaceAll("token=.*", "token=old")));
        Robolectric.buildActivity(ConfirmEmailActivity.class, stale).setup();
        await(() -> "This link is no longer valid.".equals(ShadowToast.getTextOfLatestToast()));
        // Each link is opened in a fresh ConfirmEmailActivity built from an ACTION_VIEW intent,
        // the way a tapped link would arrive.
        Robolectric.buildActivity(ConfirmEmailActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        next(MainActivity.class);
        next(MapActivity.class);
        // Verification is read from the cached user once the map is reached.
        assertTrue(CacheManager.getInstance().getUser().isEmailVerified());
    }
}
