/*
 * Binds the six views of a conversation row into a ConversationHolder: name, image, notification
 * icon, and the last message's text, time and image. Each lookup is required and cast to TextView
 * or ImageView, so a missing id or a view of another type fails when the holder is built. unbind
 * nulls every field and throws an IllegalStateException on a second call, since target is then
 * already null.
 */
package com.lorrodex.teritorio.ui.chat.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ConversationAdapter$ConversationHolder_ViewBinding implements Unbinder {
  private ConversationAdapter.ConversationHolder target;

  public ConversationAdapter$ConversationHolder_ViewBinding(
      ConversationAdapter.ConversationHolder target, View source) {
    this.target = target;

    target.nameView = Utils.findRequiredViewAsType(source, R.id.conversation_name, "field 'nameView'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.conversation_image, "field 'imageView'", ImageView.class);
    target.notificationView = Utils.findRequiredViewAsType(source, R.id.conversation_notifications, "field 'notificationView'", ImageView.class);
    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.conversation_last_message, "field 'messageTextView'", TextView.class);
    target.messageTimeView = Utils.findRequiredViewAsType(source, R.id.conversation_last_message_time, "field 'messageTimeView'", TextView.class);
    target.messageImageView = Utils.findRequiredViewAsType(source, R.id.conversation_last_message_image, "field 'messageImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    ConversationAdapter.ConversationHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameView = null;
    target.imageView = null;
    target.notificationView = null;
    target.messageTextView = null;
    target.messageTimeView = null;
    target.messageImageView = null;
  }
}
