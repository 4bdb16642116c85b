/*
 * Wires a chat message holder to the views in its item layout and hands them back on unbind. The
 * constructor looks up each view by id into the holder's fields and gives the image a click
 * listener that calls the holder's onImageClick. unbind nulls those fields and detaches the
 * listener, and it works once: a second call throws.
 */
package com.lorrodex.teritorio.ui.chat.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ChatAdapter$ChatHolder_ViewBinding implements Unbinder {
  private ChatAdapter.ChatHolder target;

  private View viewChatImage;

  public ChatAdapter$ChatHolder_ViewBinding(final ChatAdapter.ChatHolder target, View source) {
    this.target = target;

    View view;
    // This lookup is optional because the username view may be absent from the inflated layout.
    // The field is then null, which the adapter checks before use.
    target.usernameView = Utils.findOptionalViewAsType(source, R.id.chat_message_username, "field 'usernameView'", TextView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.chat_message_text, "field 'textView'", TextView.class);
    target.dateView = Utils.findRequiredViewAsType(source, R.id.chat_time, "field 'dateView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.chat_image, "field 'imageView' and method 'onImageClick'");
    target.imageView = Utils.castView(view, R.id.chat_image, "field 'imageView'", ImageView.class);
    // The image view is kept here so unbind can remove its click listener.
    viewChatImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onImageClick();
      }
    });
    target.container = Utils.findRequiredView(source, R.id.chat_message_container, "field 'container'");
  }

  @Override
  public void unbind() {
    ChatAdapter.ChatHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.usernameView = null;
    target.textView = null;
    target.dateView = null;
    target.imageView = null;
    target.container = null;

    viewChatImage.setOnClickListener(null);
    viewChatImage = null;
  }
}
