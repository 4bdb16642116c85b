/*
 * Looks up each view of one archive row inside the row's root view and stores it in the matching
 * field of the holder, and on unbind sets those fields back to null so the holder no longer refers
 * to the views. The constructor must run before any of the holder's view fields are read, and
 * unbind may run only once.
 */
package com.lorrodex.teritorio.ui.archive;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ActivitiesAdapter$ArchiveHolder_ViewBinding implements Unbinder {
  private ActivitiesAdapter.ArchiveHolder target;

  public ActivitiesAdapter$ArchiveHolder_ViewBinding(ActivitiesAdapter.ArchiveHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given class, and the quoted
    // text names the field in that error.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.archive_image, "field 'imageView'", ImageView.class);
    target.teamImageView = Utils.findRequiredViewAsType(source, R.id.archive_team_image, "field 'teamImageView'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.archive_title, "field 'titleView'", TextView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.archive_message, "field 'messageView'", TextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.archive_time, "field 'timeView'", TextView.class);
    target.unreadView = Utils.findRequiredView(source, R.id.archive_unread, "field 'unreadView'");
  }

  @Override
  public void unbind() {
    ActivitiesAdapter.ArchiveHolder target = this.target;
    // A second call finds target already null and fails here rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.teamImageView = null;
    target.titleView = null;
    target.messageView = null;
    target.timeView = null;
    target.unreadView = null;
  }
}
