/*
 * Connects SearchActivity to its layout. The constructor looks up the list and the search input,
 * forwards each finished text edit to onSearch and each back-button click to onHomeClicked. unbind
 * later reverses all of it. The input view and its watcher are kept in fields so that the exact
 * same watcher can be removed again.
 */
package com.lorrodex.teritorio.ui.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  private View searchInputView;
  private TextWatcher searchWatcher;
  private View backButtonView;

  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", SuperRecyclerView.class);
    View searchInputLookup;
    // The description names both the field and the handler that need this view; it appears in the
    // error raised when the id is missing from the layout.
    searchInputLookup = Utils.findRequiredView(source, R.id.search_input, "field 'searchInput' and method 'onSearch'");
    target.searchInput = Utils.castView(searchInputLookup, R.id.search_input, "field 'searchInput'", EditText.class);
    searchInputView = searchInputLookup;
    // Only afterTextChanged is forwarded; the other two callbacks are left empty.
    searchWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onSearch(p0);
      }
    };
    ((TextView) searchInputLookup).addTextChangedListener(searchWatcher);
    backButtonView = Utils.findRequiredView(source, R.id.actionbar_back, "method 'onHomeClicked'");
    // DebouncingOnClickListener ignores repeated clicks that arrive in quick succession, so a
    // double tap calls onHomeClicked once.
    backButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHomeClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    // A second unbind throws, because target is set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.searchInput = null;

    ((TextView) searchInputView).removeTextChangedListener(searchWatcher);
    searchWatcher = null;
    searchInputView = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
