/*
 * Binds the avatar and frame image views of a UserAvatarView by id, failing with the field name if
 * either is missing or has the wrong type. unbind nulls both fields, and a second call to unbind
 * throws.
 */
package com.lorrodex.teritorio.ui.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class UserAvatarView_ViewBinding implements Unbinder {
  private UserAvatarView target;

  public UserAvatarView_ViewBinding(UserAvatarView target, View source) {
    this.target = target;

    target.ab_avatar = Utils.findRequiredViewAsType(source, R.id.ab_avatar, "field 'ab_avatar'", ImageView.class);
    target.ab_frame = Utils.findRequiredViewAsType(source, R.id.ab_frame, "field 'ab_frame'", ImageView.class);
  }

  @Override
  public void unbind() {
    UserAvatarView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ab_avatar = null;
    target.ab_frame = null;
  }
}
