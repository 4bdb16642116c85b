/*
 * Connects UserActivity's annotated fields and click handlers to views in its inflated layout, and
 * later releases them. The constructor looks up each required view, which fails if the id is
 * missing, and stores it on the activity. It also installs debounced click listeners that call the
 * matching handler, and loads the sort-key array and dropdown offset from resources. unbind nulls
 * the activity's fields and removes the listeners, and may run only once.
 */
package com.lorrodex.teritorio.ui.user;

import android.content.res.Resources;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.widget.UserActionBar;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class UserActivity_ViewBinding implements Unbinder {
  private UserActivity target;

  /**
   * Kept so unbind can remove the listener. actionbar_back has no activity field, so
   * actionbarBackView is its only stored reference.
   */
  private View actionMoreView;

  private View actionClanAttackView;

  private View actionNewChatView;

  private View actionbarBackView;

  public UserActivity_ViewBinding(final UserActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent or the view is of another type. The string names the field in
    // that message.
    target.user_actionbar = Utils.findRequiredViewAsType(source, R.id.user_actionbar, "field 'user_actionbar'", UserActionBar.class);
    target.user_mobility = Utils.findRequiredViewAsType(source, R.id.user_mobility, "field 'user_mobility'", TextView.class);
    target.user_defence = Utils.findRequiredViewAsType(source, R.id.user_defence, "field 'user_defence'", TextView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", SuperRecyclerView.class);
    target.criteria_spinner = Utils.findRequiredViewAsType(source, R.id.criteria_spinner, "field 'criteria_spinner'", AppCompatSpinner.class);
    view = Utils.findRequiredView(source, R.id.action_more, "field 'action_more' and method 'onMoreClicked'");
    target.action_more = view;
    actionMoreView = view;
    // A debounced listener lets only the first of several clicks in the same frame through, so a
    // double tap opens one popup.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoreClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.action_clan_attack, "field 'action_call_for_attack' and method 'onCallForAttackClick'");
    target.action_call_for_attack = view;
    actionClanAttackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCallForAttackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_new_chat, "field 'action_new_chat' and method 'onConversationClick'");
    target.action_new_chat = view;
    actionNewChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConversationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.actionbar_back, "method 'onHomeClicked'");
    actionbarBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHomeClicked();
      }
    });
    // Resources come from the layout's own context.
    Resources res = source.getContext().getResources();
    target.criteriaValues = res.getStringArray(R.array.field_sort_user_values);
    target.dropdown_offset = res.getDimensionPixelSize(R.dimen.dropdown_offset);
  }

  @Override
  public void unbind() {
    UserActivity target = this.target;
    // A second unbind throws instead of clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.user_actionbar = null;
    target.user_mobility = null;
    target.user_defence = null;
    target.list = null;
    target.criteria_spinner = null;
    target.action_more = null;
    target.action_call_for_attack = null;
    target.action_new_chat = null;

    // Removing listeners stops the views from referring back to the activity.
    actionMoreView.setOnClickListener(null);
    actionMoreView = null;
    actionClanAttackView.setOnClickListener(null);
    actionClanAttackView = null;
    actionNewChatView.setOnClickListener(null);
    actionNewChatView = null;
    actionbarBackView.setOnClickListener(null);
    actionbarBackView = null;
  }
}
