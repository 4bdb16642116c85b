/*
 * Connects WebViewActivity's layout views to its fields and sends clicks on the back button to
 * onHomeClicked; unbind undoes both. The binding keeps the target and the back view so unbind can
 * reach them later.
 */
package com.lorrodex.teritorio.ui.external;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  private View backView;

  public WebViewActivity_ViewBinding(final WebViewActivity target, View source) {
    this.target = target;

    View view;
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
    target.action_bar_title = Utils.findRequiredViewAsType(source, R.id.action_bar_title, "field 'action_bar_title'", TextView.class);
    target.progress = Utils.findRequiredView(source, R.id.webview_progress, "field 'progress'");
    view = Utils.findRequiredView(source, R.id.actionbar_back, "method 'onHomeClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHomeClicked();
      }
    });
  }

  @Override
  public void unbind() {
    WebViewActivity target = this.target;
    // Clearing target makes a second unbind find null and throw, so each binding can be unbound
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webview = null;
    target.action_bar_title = null;
    target.progress = null;

    // The listener holds the activity, so removing it stops late clicks from reaching a finished
    // screen.
    backView.setOnClickListener(null);
    backView = null;
  }
}
