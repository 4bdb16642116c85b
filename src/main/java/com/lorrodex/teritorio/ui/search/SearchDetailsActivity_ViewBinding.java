/*
 * Connects SearchDetailsActivity to its layout. It fills the list and title fields, routes
 * back-button clicks to onHomeClicked, and loads the title format string. unbind clears the two
 * view fields and the click listener but leaves the string field set.
 */
package com.lorrodex.teritorio.ui.search;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class SearchDetailsActivity_ViewBinding implements Unbinder {
  private SearchDetailsActivity target;

  private View backButtonView;

  public SearchDetailsActivity_ViewBinding(SearchDetailsActivity target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", SuperRecyclerView.class);
    target.action_bar_title = Utils.findRequiredViewAsType(source, R.id.action_bar_title, "field 'action_bar_title'", TextView.class);
    backButtonView = Utils.findRequiredView(source, R.id.actionbar_back, "method 'onHomeClicked'");
    backButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHomeClicked();
      }
    });

    // The title string is resolved through the source view's context, so it follows that context's
    // resources and configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.activityTitle = res.getString(R.string.search_detail_title);
  }

  @Override
  public void unbind() {
    SearchDetailsActivity target = this.target;
    // A second unbind throws, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.action_bar_title = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
