/*
 * Looks up StatsDetailsActivity's views by id, stores them in its bound fields and wires four
 * views to its click handlers through debouncing listeners, which ignore rapid repeat clicks.
 * Every lookup is required, so a missing id fails during construction. unbind reverses all of this
 * exactly once.
 */
package com.lorrodex.teritorio.ui.stats;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class StatsDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private StatsDetailsActivity target;
  /**
   * Kept so unbind can detach the click listeners, each of which calls back into target.
   */
  private View filterView;
  private View awardsInfoView;
  private View shareView;
  private View backView;

  public StatsDetailsActivity_ViewBinding(StatsDetailsActivity target, View source) {
    this.target = target;
    View view;
    target.typePager = Utils.findRequiredViewAsType(source, R.id.stats_type_picker, "field 'typePager'", ViewPager.class);
    target.spotlightView = Utils.findRequiredView(source, R.id.stats_spotlight, "field 'spotlightView'");
    target.statsListView = Utils.findRequiredViewAsType(source, R.id.stats_list, "field 'statsListView'", SuperRecyclerView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.stats_details_title, "field 'titleView'", TextView.class);
    target.countryProgress = Utils.findRequiredView(source, R.id.country_progress, "field 'countryProgress'");
    target.countrySpinner = Utils.findRequiredViewAsType(source, R.id.country_spinner, "field 'countrySpinner'", AppCompatSpinner.class);
    // The filter button is both a bound field and a click source, so the same view is cast into
    // the field and also given a listener.
    view = Utils.findRequiredView(source, R.id.stats_filter_button, "field 'filterButton' and method 'onFilterClick'");
    target.filterButton = Utils.castView(view, R.id.stats_filter_button, "field 'filterButton'", Button.class);
    filterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFilterClick();
      }
    });
    target.dataContainer = Utils.findRequiredView(source, R.id.stats_data_container, "field 'dataContainer'");
    target.rankView = Utils.findRequiredViewAsType(source, R.id.stats_rank, "field 'rankView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.stats_awards_info, "field 'awardsInfoView' and method 'onAwardsInfoClicked'");
    target.awardsInfoView = view;
    // This is the binding's own reference to the view, separate from the target's field of the
    // same name, so the listener can still be removed after the target's field is cleared.
    awardsInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAwardsInfoClicked();
      }
    });
    target.awardsImage = Utils.findRequiredView(source, R.id.stats_awards_image, "field 'awardsImage'");
    // The share and back views have no target field; only their click handlers are wired.
    view = Utils.findRequiredView(source, R.id.stats_share, "method 'onShareClicked'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.stats_back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    StatsDetailsActivity target = this.target;
    // Calling unbind a second time fails fast instead of clearing fields on a null target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.typePager = null;
    target.spotlightView = null;
    target.statsListView = null;
    target.titleView = null;
    target.countryProgress = null;
    target.countrySpinner = null;
    target.filterButton = null;
    target.dataContainer = null;
    target.rankView = null;
    target.awardsInfoView = null;
    target.awardsImage = null;

    // Removing the listeners drops the views' references to the activity through the anonymous
    // listeners.
    filterView.setOnClickListener(null);
    filterView = null;
    awardsInfoView.setOnClickListener(null);
    awardsInfoView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
