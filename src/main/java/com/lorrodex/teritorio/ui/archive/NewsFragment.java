/*
 * Shows the news page in a web view and opens links to the app's own site in a separate web view
 * screen. Loading starts in onCreateView behind a progress view, which the web client hides once a
 * page finishes. The web view's pause, resume and destroy follow the fragment's lifecycle.
 */
package com.lorrodex.teritorio.ui.archive;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.PageUrls;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.ui.BaseFragment;
import com.lorrodex.teritorio.ui.external.WebViewActivity;

public class NewsFragment extends BaseFragment {
    @BindView(R.id.news_web_view) WebView webView;
    @BindView(R.id.news_progress) View progressView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        ButterKnife.bind(this, view);

        // Scripts and a chrome client are enabled before the first load so the page can run its
        // scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each finished load, clearing the view's background and hiding the
                // progress view.
                webView.setBackground(null);
                progressView.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                int i = url.indexOf("/");
                String baseDomain = PageUrls.URL.substring(PageUrls.URL.indexOf("/"));
                if (i != -1 && url.substring(i).startsWith(baseDomain) && !url.endsWith("new-news")) {
                    // Following a site link counts as reading the news; the link opens in
                    // WebViewActivity under the news title, and returning true stops this web view
                    // from loading it.
                    CacheManager.getInstance().markNewsRead();

                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", getString(R.string.archive_news_title));
                    startActivity(intent);
                    return true;
                }

                // Links elsewhere, and the news page itself, load inside this web view.
                return false;
            }
        });

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Android 5.0 or better
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.loadUrl(PageUrls.buildPageUrl("new-news"));
        webView.setBackgroundColor(Color.TRANSPARENT);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Destroyed before the superclass tears down the view, while the bound field still refers
        // to the web view.
        webView.destroy();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Pausing and resuming with the fragment keeps the web view from running on while the
        // fragment is not in the foreground.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }
}
