/*
 * Connects StatsFilterActivity to its layout. The constructor fills the activity's three view
 * fields, sends clicks on the close button to onCloseClick and sends each text change in the
 * search input to onClanSearch. unbind reverses this once, clearing the fields and detaching both
 * listeners, and throws if it is called again.
 */
package com.lorrodex.teritorio.ui.stats;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class StatsFilterActivity_ViewBinding implements Unbinder {
  private StatsFilterActivity target;

  private View closeView;

  private View searchInputView;

  private TextWatcher searchWatcher;

  public StatsFilterActivity_ViewBinding(StatsFilterActivity target, View source) {
    this.target = target;

    target.countryLabel = Utils.findRequiredViewAsType(source, R.id.stats_filter_country_label, "field 'countryLabel'", TextView.class);
    target.searchListView = Utils.findRequiredViewAsType(source, R.id.stats_filter_search_list, "field 'searchListView'", SuperRecyclerView.class);
    target.emptyTitleView = Utils.findRequiredViewAsType(source, R.id.empty_title, "field 'emptyTitleView'", TextView.class);
    View view;
    // Required lookups throw when the id is absent, so a layout without the close button or the
    // search input fails here.
    view = Utils.findRequiredView(source, R.id.actionbar_close, "method 'onCloseClick'");
    closeView = view;
    // DebouncingOnClickListener ignores clicks that follow too closely, so a quick double tap
    // closes the screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.stats_filter_search_input, "method 'onClanSearch'");
    searchInputView = view;
    searchWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      // Only this callback forwards, passing the Editable after the change is applied; the other
      // two are empty.
      @Override
      public void afterTextChanged(Editable editable) {
        target.onClanSearch(editable);
      }
    };
    ((TextView) view).addTextChangedListener(searchWatcher);
  }

  @Override
  public void unbind() {
    StatsFilterActivity target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.countryLabel = null;
    target.searchListView = null;
    target.emptyTitleView = null;

    closeView.setOnClickListener(null);
    closeView = null;
    ((TextView) searchInputView).removeTextChangedListener(searchWatcher);
    searchWatcher = null;
    searchInputView = null;
  }
}
