/*
 * Binds the coin progress image view of a UserCoinsView by id, failing if it is missing or has the
 * wrong type. unbind nulls the field, and a second call to unbind throws.
 */
package com.lorrodex.teritorio.ui.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class UserCoinsView_ViewBinding implements Unbinder {
  private UserCoinsView target;

  public UserCoinsView_ViewBinding(UserCoinsView target, View source) {
    this.target = target;

    target.coins_progress = Utils.findRequiredViewAsType(source, R.id.coins_progress, "field 'coins_progress'", ImageView.class);
  }

  @Override
  public void unbind() {
    UserCoinsView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coins_progress = null;
  }
}
