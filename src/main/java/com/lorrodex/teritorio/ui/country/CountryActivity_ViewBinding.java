/*
 * Connects CountryActivity to its layout. It assigns the search box and list fields, forwards each
 * completed edit of the search box to onSearch, and routes clicks on the actionbar_back view to
 * onBackClicked. unbind undoes all of this, and a second unbind call throws.
 */
package com.lorrodex.teritorio.ui.country;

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

public class CountryActivity_ViewBinding implements Unbinder {
  private CountryActivity target;

  /**
   * The search view and watcher are kept so that unbind can remove exactly the listener added
   * here.
   */
  private View searchView;
  private TextWatcher searchWatcher;
  private View backButton;

  public CountryActivity_ViewBinding(final CountryActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.search_input, "field 'search_input' and method 'onSearch'");
    target.search_input = Utils.castView(view, R.id.search_input, "field 'search_input'", EditText.class);
    searchView = view;
    searchWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Only afterTextChanged forwards, matching the AFTER_TEXT_CHANGED callback requested on
        // onSearch; the other two callbacks stay empty.
        target.onSearch(editable);
      }
    };
    ((TextView) view).addTextChangedListener(searchWatcher);
    target.country_list = Utils.findRequiredViewAsType(source, R.id.list, "field 'country_list'", SuperRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.actionbar_back, "method 'onBackClicked'");
    backButton = view;
    // DebouncingOnClickListener drops clicks that come too soon after one already handled, so a
    // quick double tap calls onBackClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CountryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.search_input = null;
    target.country_list = null;

    ((TextView) searchView).removeTextChangedListener(searchWatcher);
    searchWatcher = null;
    searchView = null;

    backButton.setOnClickListener(null);
    backButton = null;
  }
}
