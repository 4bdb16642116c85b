/*
 * Binds the level text view and the progress image view of a UserLevelView by id, failing with the
 * field name if either is missing or has the wrong type. unbind nulls both fields, and a second
 * call to unbind throws.
 */
package com.lorrodex.teritorio.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class UserLevelView_ViewBinding implements Unbinder {
  private UserLevelView target;

  public UserLevelView_ViewBinding(UserLevelView target, View source) {
    this.target = target;

    target.valueView = Utils.findRequiredViewAsType(source, R.id.user_level_value, "field 'valueView'", TextView.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.user_level_progress, "field 'progressView'", ImageView.class);
  }

  @Override
  public void unbind() {
    UserLevelView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.valueView = null;
    target.progressView = null;
  }
}
