/*
 * Binds a member row's avatar image and name text views by id into a ChatMembersHolder and clears
 * them on unbind. Both views are required, so a layout lacking either id fails when the holder is
 * built. A second unbind throws because the target is already null.
 */
package com.lorrodex.teritorio.ui.chat.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ChatMembersAdapter$ChatMembersHolder_ViewBinding implements Unbinder {
  private ChatMembersAdapter.ChatMembersHolder target;

  public ChatMembersAdapter$ChatMembersHolder_ViewBinding(ChatMembersAdapter.ChatMembersHolder target,
      View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.clan_member_image, "field 'imageView'", ImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.clan_member_name, "field 'nameView'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatMembersAdapter.ChatMembersHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.nameView = null;
  }
}
