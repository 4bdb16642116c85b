/*
 * Looks up the activity's list, empty-title, spinner and progress views and stores them in its
 * fields. It also routes back-button clicks to onBackClick and each finished text edit in the
 * search field to onSearch. unbind undoes all of this, and it may run only once.
 */
package com.lorrodex.teritorio.ui.clan;

import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class ClanInviteMembersActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind call then throws IllegalStateException.
   */
  private ClanInviteMembersActivity target;

  private View backView;

  private View searchView;

  private TextWatcher searchTextWatcher;

  public ClanInviteMembersActivity_ViewBinding(final ClanInviteMembersActivity target,
      View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, R.id.clan_invite_members_list, "field 'listView'", SuperRecyclerView.class);
    target.emptyTitle = Utils.findRequiredViewAsType(source, R.id.empty_title, "field 'emptyTitle'", TextView.class);
    target.countrySpinner = Utils.findRequiredViewAsType(source, R.id.country_spinner, "field 'countrySpinner'", AppCompatSpinner.class);
    target.countryProgress = Utils.findRequiredView(source, R.id.country_progress, "field 'countryProgress'");
    view = Utils.findRequiredView(source, R.id.clan_invite_members_back, "method 'onBackClick'");
    backView = view;
    // DebouncingOnClickListener collapses rapid repeated taps into one onBackClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.clan_invite_members_search, "method 'onSearch'");
    searchView = view;
    // Only afterTextChanged forwards, passing the whole Editable, so onSearch always sees the full
    // current text.
    searchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.onSearch(editable);
      }
    };
    ((TextView) view).addTextChangedListener(searchTextWatcher);
  }

  @Override
  public void unbind() {
    ClanInviteMembersActivity target = this.target;
    // Guards against a repeated unbind after the fields were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.emptyTitle = null;
    target.countrySpinner = null;
    target.countryProgress = null;

    // Removing the listeners stops the views from holding references to the activity after
    // unbinding.
    backView.setOnClickListener(null);
    backView = null;
    ((TextView) searchView).removeTextChangedListener(searchTextWatcher);
    searchTextWatcher = null;
    searchView = null;
  }
}
