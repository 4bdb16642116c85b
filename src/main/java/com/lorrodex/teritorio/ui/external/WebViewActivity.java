/*
 * Displays a web page inside a WebView under a custom action bar whose back button closes the
 * screen. onCreate inflates the layout and binds the views. It then configures the WebView with
 * JavaScript, a black background, a chrome client, and a client that hides the progress view when
 * a page finishes. Finally it calls loadPage, which picks the title and URL from the launching
 * Intent. The pause, resume and destroy overrides pass each lifecycle step on to the WebView.
 */
package com.lorrodex.teritorio.ui.external;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.PageUrls;
import com.lorrodex.teritorio.ui.BaseActivity;

public class WebViewActivity extends BaseActivity {

    @BindView(R.id.webview)
    WebView webview;
    @BindView(R.id.action_bar_title)
    TextView action_bar_title;
    @BindView(R.id.webview_progress)
    View progress;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Binding has to follow setContentView because the views are looked up in the inflated
        // layout; before this the annotated fields are null.
        ButterKnife.bind(this);

        webview.getSettings().setJavaScriptEnabled(true);
        webview.setBackgroundColor(Color.BLACK);
        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        loadPage();
    }

    private void loadPage() {
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        // A known action code replaces the passed title and url with a predefined page
        int action = getIntent().getIntExtra("action", -1);
        // -1 is the default when the Intent has no action extra; a code outside 2 to 5, such as 1,
        // also leaves the passed url and title unchanged because no case matches.
        if (action != -1) {
            switch (action) {
                case 2:
                    title = getString(R.string.profile_settings_help);
                    url = PageUrls.buildPageUrl("help");
                    break;
                case 5:
                    title = getString(R.string.tutorial_video_help_title);
                    url = PageUrls.buildPageUrl("tutorials");
                    break;
                case 4:
                    title = getString(R.string.profile_settings_terms);
                    url = PageUrls.buildPageUrl("terms");
                    break;
                case 3:
                    title = getString(R.string.profile_settings_privacy);
                    url = PageUrls.buildPageUrl("privacy");
                    break;
            }
        }

        action_bar_title.setText(title);

        // With neither a url extra nor a matching action, nothing loads, onPageFinished never
        // fires and the progress view stays visible.
        if (url != null) {
            webview.loadUrl(url);
        }
    }

    @OnClick(R.id.actionbar_back)
    void onHomeClicked() {
        playBackSound();
        finish();
    }

    @Override
    protected void onDestroy() {
        webview.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        webview.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        webview.onResume();
        super.onResume();
    }
}
