/*
 * Connects the activity's four view fields to views found by id in the source view, and routes
 * clicks on the back button to onBackClick through a debouncing listener. findRequiredViewAsType
 * throws if a view is missing or has another type, naming the quoted field in the message. unbind
 * clears the same fields and the listener and can run only once.
 */
package com.lorrodex.teritorio.ui.billing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class PurchaseActivity_ViewBinding implements Unbinder {
  private PurchaseActivity target;

  private View backView;

  public PurchaseActivity_ViewBinding(final PurchaseActivity target, View source) {
    this.target = target;

    View view;
    target.rootView = Utils.findRequiredViewAsType(source, R.id.purchase_root, "field 'rootView'", ViewGroup.class);
    target.planListView = Utils.findRequiredViewAsType(source, R.id.plan_list, "field 'planListView'", SuperRecyclerView.class);
    target.diamondsView = Utils.findRequiredViewAsType(source, R.id.pruchase_action_bar_diamonds, "field 'diamondsView'", TextView.class);
    target.tokensView = Utils.findRequiredViewAsType(source, R.id.pruchase_action_bar_tokens, "field 'tokensView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.actionbar_back, "method 'onBackClick'");
    backView = view;
    // The debouncing listener drops repeated clicks that arrive before it re-enables itself, so
    // rapid taps call onBackClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    PurchaseActivity target = this.target;
    // target is cleared before the fields, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.planListView = null;
    target.diamondsView = null;
    target.tokensView = null;

    // Removing the listener drops the view's reference to the activity.
    backView.setOnClickListener(null);
    backView = null;
  }
}
