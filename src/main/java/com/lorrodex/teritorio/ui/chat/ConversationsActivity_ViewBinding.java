package com.lorrodex.teritorio.ui.chat;

import android.view.View;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.lorrodex.teritorio.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

/**
 * Binds listView and the back and new click handlers for ConversationsActivity. a() removes them.
 */
public class ConversationsActivity_ViewBinding implements Unbinder {
  private ConversationsActivity target;

  private View backView;

  private View newView;

  public ConversationsActivity_ViewBinding(final ConversationsActivity target, View source) {
    this.target = target;

    View view;
    target.listView = b_2.b(source, R.id.conversation_list, "field 'listView'", SuperRecyclerView.class);
    view = b_2.a(source, R.id.conversation_back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View clicked) {
        target.onBackClick();
      }
    });
    view = b_2.a(source, R.id.conversation_new, "method 'onNewClick'");
    newView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View clicked) {
        target.onNewClick();
      }
    });
  }

  @Override
  public void a() {
    ConversationsActivity target = this.target;
    // A second a() throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    // Clearing the click listeners stops taps from reaching a released activity.
    backView.setOnClickListener(null);
    backView = null;
    newView.setOnClickListener(null);
    newView = null;
  }
}
