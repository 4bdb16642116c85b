/*
 * Connects QuestsActivity's view fields and click handlers to its inflated layout, and undoes that
 * in unbind. Each view is found by id with a required lookup, so a layout without one of these ids
 * fails at bind time rather than leaving a null field. The gold and diamonds views are both fields
 * and click targets. They and the back button get debouncing listeners that call the activity's
 * handlers.
 */
package com.lorrodex.teritorio.ui.quest;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.widget.FormatTextView;
import com.lorrodex.teritorio.ui.widget.GoldView;

public class QuestsActivity_ViewBinding implements Unbinder {
  private QuestsActivity target;

  /**
   * These three click views are kept only so unbind can remove their listeners.
   */
  private View goldClickView;

  private View diamondsClickView;

  private View backClickView;

  public QuestsActivity_ViewBinding(final QuestsActivity target, View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.quests_title, "field 'titleView'", TextView.class);
    target.descriptionView = Utils.findRequiredViewAsType(source, R.id.quests_description, "field 'descriptionView'", TextView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.quests_refresh, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.quests_list, "field 'listView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.quests_gold, "field 'goldView' and method 'onBuyGoldClick'");
    target.goldView = Utils.castView(view, R.id.quests_gold, "field 'goldView'", GoldView.class);
    goldClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBuyGoldClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.quests_diamonds, "field 'diamondsView' and method 'onBuyDiamondsClick'");
    target.diamondsView = Utils.castView(view, R.id.quests_diamonds, "field 'diamondsView'", FormatTextView.class);
    diamondsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBuyDiamondsClick();
      }
    });
    target.progressView = Utils.findRequiredView(source, R.id.quests_progress, "field 'progressView'");
    target.claimAnimation = Utils.findRequiredViewAsType(source, R.id.quests_claim_animation, "field 'claimAnimation'", LottieAnimationView.class);
    // The back button has no field on the activity; only its click is bound.
    view = Utils.findRequiredView(source, R.id.quests_toolbar_back, "method 'onBackClicked'");
    backClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    QuestsActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.descriptionView = null;
    target.refreshLayout = null;
    target.listView = null;
    target.goldView = null;
    target.diamondsView = null;
    target.progressView = null;
    target.claimAnimation = null;

    // Removing the listeners drops their references to the activity, which each of them captures.
    goldClickView.setOnClickListener(null);
    goldClickView = null;
    diamondsClickView.setOnClickListener(null);
    diamondsClickView = null;
    backClickView.setOnClickListener(null);
    backClickView = null;
  }
}
