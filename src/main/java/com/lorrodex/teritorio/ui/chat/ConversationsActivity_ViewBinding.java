/*
 * Connects the conversations screen to ConversationsActivity. The constructor assigns listView
 * from the source view and gives the back and new views debounced click listeners that call
 * onBackClick and onNewClick. Only the views carrying listeners are kept in fields, so unbind()
 * can detach them.
 */
package com.lorrodex.teritorio.ui.chat;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

/**
 * Binds listView and the back and new click handlers for ConversationsActivity. unbind() removes them.
 */
public class ConversationsActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind(), which uses null to detect a repeat call.
   */
  private ConversationsActivity target;

  private View backView;

  private View newView;

  public ConversationsActivity_ViewBinding(final ConversationsActivity target, View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, R.id.conversation_list, "field 'listView'", SuperRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.conversation_back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.conversation_new, "method 'onNewClick'");
    newView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNewClick();
      }
    });
  }

  @Override
  public void unbind() {
    ConversationsActivity target = this.target;
    // A second unbind() throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The list field is only nulled, because no listener was attached to it here.
    target.listView = null;

    backView.setOnClickListener(null);
    backView = null;
    newView.setOnClickListener(null);
    newView = null;
  }
}
