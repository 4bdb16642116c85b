/*
 * Fills the eight view fields of a StatsAdapter row holder from its item layout and sets them back
 * to null on unbind. Each lookup requires its view, so a layout missing any of these ids throws
 * while the holder is being built. unbind may run only once.
 */
package com.lorrodex.teritorio.ui.stats.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class StatsAdapter$StatsHolder_ViewBinding implements Unbinder {
  private StatsAdapter.StatsHolder target;

  public StatsAdapter$StatsHolder_ViewBinding(StatsAdapter.StatsHolder target, View source) {
    this.target = target;

    target.medalView = Utils.findRequiredViewAsType(source, R.id.stats_medal, "field 'medalView'", ImageView.class);
    target.indexView = Utils.findRequiredViewAsType(source, R.id.stats_index, "field 'indexView'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.stats_image, "field 'imageView'", ImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.stats_name, "field 'nameView'", TextView.class);
    target.countView = Utils.findRequiredViewAsType(source, R.id.stats_count, "field 'countView'", TextView.class);
    target.countLabelView = Utils.findRequiredViewAsType(source, R.id.stats_count_label, "field 'countLabelView'", TextView.class);
    // Stored as a plain View; StatsAdapter only changes its visibility.
    target.membersContainer = Utils.findRequiredView(source, R.id.stats_member_container, "field 'membersContainer'");
    target.membersView = Utils.findRequiredViewAsType(source, R.id.stats_members_count, "field 'membersView'", TextView.class);
  }

  @Override
  public void unbind() {
    StatsAdapter.StatsHolder target = this.target;
    // A null target means unbind has already run; clearing it just below makes a second call throw
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.medalView = null;
    target.indexView = null;
    target.imageView = null;
    target.nameView = null;
    target.countView = null;
    target.countLabelView = null;
    target.membersContainer = null;
    target.membersView = null;
  }
}
