/*
 * Looks up the web view and progress view in the fragment's root view and stores them in the
 * fragment's fields, and unbind sets them back to null. A missing id, or a web view id whose view
 * is of the wrong class, fails the lookup with an error naming the field. A second unbind throws.
 */
package com.lorrodex.teritorio.ui.archive;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class NewsFragment_ViewBinding implements Unbinder {
  private NewsFragment target;

  public NewsFragment_ViewBinding(NewsFragment target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.news_web_view, "field 'webView'", WebView.class);
    target.progressView = Utils.findRequiredView(source, R.id.news_progress, "field 'progressView'");
  }

  @Override
  public void unbind() {
    NewsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.progressView = null;
  }
}
