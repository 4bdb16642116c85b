/*
 * Opens WebViewActivity in two ways and checks both the title text and the URL the WebView loaded
 * last: once with an action number for a known page, once with a URL and a title passed as extras.
 */
package com.lorrodex.teritorio.ui.external;

import static com.lorrodex.teritorio.StandIn.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    @Before
    public void server() {
        StandIn.server();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    private static WebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void aKnownPageIsShownInTheAppsLanguageAndAPassedOneAsGiven() {
        // Action 3 loads the privacy page under the en path segment, matching the app's language
        // in this run, and shows Privacy as its title.
        WebViewActivity privacy = open(new Intent(App.getInstance(), WebViewActivity.class).putExtra("action", 3));
        assertTrue(texts(privacy).contains("Privacy"));
        assertTrue(shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/en/app-pages/privacy"));

        // With url and title extras, the URL is loaded unchanged and the given title is shown.
        WebViewActivity news = open(new Intent(App.getInstance(), WebViewActivity.class)
                .putExtra("url", "https://news.example/1").putExtra("title", "Cup final"));
        assertTrue(texts(news).contains("Cup final"));
        assertEquals("https://news.example/1", shadowOf((WebView) news.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
