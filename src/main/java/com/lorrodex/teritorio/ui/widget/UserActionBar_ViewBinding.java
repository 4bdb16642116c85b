/*
 * Binds the views of a UserActionBar's layout into its fields and wires the avatar click. Each
 * required view is looked up by id, and a missing or wrongly typed view fails with the given
 * description. unbind nulls every bound field and removes the click listener. A second call to
 * unbind throws.
 */
package com.lorrodex.teritorio.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class UserActionBar_ViewBinding implements Unbinder {
  private UserActionBar target;

  private View avatarView;

  public UserActionBar_ViewBinding(final UserActionBar target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'onAvatarClicked'");
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", UserAvatarView.class);
    // Kept so that unbind can detach the click listener after the target's field is cleared.
    avatarView = view;
    // The debouncing listener ignores clicks that come in rapid succession, so onAvatarClicked is
    // not triggered twice by one quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAvatarClicked();
      }
    });
    target.team_photo = Utils.findRequiredViewAsType(source, R.id.team_photo, "field 'team_photo'", ImageView.class);
    target.title_name = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'title_name'", TextView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.teamname = Utils.findRequiredViewAsType(source, R.id.teamname, "field 'teamname'", TextView.class);
    target.clanname = Utils.findRequiredViewAsType(source, R.id.clanname, "field 'clanname'", TextView.class);
  }

  @Override
  public void unbind() {
    UserActionBar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared before the fields, so a later unbind hits the guard above.
    this.target = null;

    target.avatar = null;
    target.team_photo = null;
    target.title_name = null;
    target.username = null;
    target.teamname = null;
    target.clanname = null;

    avatarView.setOnClickListener(null);
    avatarView = null;
  }
}
