/*
 * Binds a clan call holder's title and time text views from its item layout and clears them on
 * unbind. Both lookups are required, so a layout missing either id fails at construction, and
 * unbinding twice throws an IllegalStateException.
 */
package com.lorrodex.teritorio.ui.chat.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ChatAdapter$ClanCallHolder_ViewBinding implements Unbinder {
  private ChatAdapter.ClanCallHolder target;

  public ChatAdapter$ClanCallHolder_ViewBinding(ChatAdapter.ClanCallHolder target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.chat_clan_call_title, "field 'textView'", TextView.class);
    target.dateView = Utils.findRequiredViewAsType(source, R.id.chat_clan_call_time, "field 'dateView'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatAdapter.ClanCallHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.dateView = null;
  }
}
