/*
 * Connects FieldsListActivity's list, gold view, sort spinner, toggle and favourites views to its
 * fields, and routes clicks on four views (gold, list mode, sort, back) to the activity's
 * handlers. After the views, the constructor also loads a string array, a pixel offset and two
 * messages from resources into the activity. unbind nulls the seven view fields and detaches the
 * four stored listeners, leaving the resource values in place.
 */
package com.lorrodex.teritorio.ui.fields;

import android.content.res.Resources;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.widget.GoldView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class FieldsListActivity_ViewBinding implements Unbinder {
  private FieldsListActivity target;

  private View goldItemView;

  private View listButtonView;

  private View sortButtonView;

  private View backView;

  public FieldsListActivity_ViewBinding(final FieldsListActivity target, View source) {
    this.target = target;

    View view;
    // The list is typed as SuperRecyclerView, so the layout must use that class for this id.
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", SuperRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.gold_item, "field 'gold_item' and method 'onBuyGoldClick'");
    target.gold_item = Utils.castView(view, R.id.gold_item, "field 'gold_item'", GoldView.class);
    goldItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBuyGoldClick();
      }
    });
    // The spinner gets no listener here; only its reference is bound.
    target.criteria_spinner = Utils.findRequiredViewAsType(source, R.id.criteria_spinner, "field 'criteria_spinner'", AppCompatSpinner.class);
    view = Utils.findRequiredView(source, R.id.list_btn, "field 'list_btn' and method 'toggleListMode'");
    target.list_btn = Utils.castView(view, R.id.list_btn, "field 'list_btn'", ImageView.class);
    listButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleListMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.sort_btn, "field 'sort_btn' and method 'onSortClick'");
    target.sort_btn = Utils.castView(view, R.id.sort_btn, "field 'sort_btn'", ImageView.class);
    sortButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSortClick();
      }
    });
    // The favourites text and container are bound under ids that differ from their field names,
    // field_list_favorites and field_list_favorites_container.
    target.favorites_view = Utils.findRequiredViewAsType(source, R.id.field_list_favorites, "field 'favorites_view'", TextView.class);
    target.favorites_container = Utils.findRequiredView(source, R.id.field_list_favorites_container, "field 'favorites_container'");
    view = Utils.findRequiredView(source, R.id.actionbar_back, "method 'onHomeClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHomeClicked();
      }
    });

    Resources res = source.getContext().getResources();
    // criteriaValues holds the whole array from field_sort_self_values, fetched once here.
    target.criteriaValues = res.getStringArray(R.array.field_sort_self_values);
    // getDimensionPixelSize converts the dimension to whole pixels; for example a 4dp value on a
    // screen of density 2.0 yields 8.
    target.dropdown_offset = res.getDimensionPixelSize(R.dimen.dropdown_offset);
    target.favoriteAddedStr = res.getString(R.string.field_favourite_added);
    target.favoriteRemovedStr = res.getString(R.string.field_favourite_removed);
  }

  @Override
  public void unbind() {
    FieldsListActivity target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.gold_item = null;
    target.criteria_spinner = null;
    target.list_btn = null;
    target.sort_btn = null;
    target.favorites_view = null;
    target.favorites_container = null;

    // The four listeners captured target, so they are detached to stop clicks after unbind from
    // reaching the activity.
    goldItemView.setOnClickListener(null);
    goldItemView = null;
    listButtonView.setOnClickListener(null);
    listButtonView = null;
    sortButtonView.setOnClickListener(null);
    sortButtonView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
