/*
 * Connects an AttackViewHolder's @BindView fields to views found under a source view, and
 * disconnects them on unbind. ButterKnife.bind in the holder's constructor creates it. Each lookup
 * requires the id to exist and the view to have the declared type, and otherwise fails with a
 * message naming the field. It attaches no click listeners, because AttackViewHolder wires its
 * buttons itself.
 */
package com.lorrodex.teritorio.ui.attack;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.widget.AttackStatusView;

public class AttackViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; this doubles as the marker that the binding is already cleared.
   */
  private AttackViewHolder target;

  public AttackViewHolder_ViewBinding(AttackViewHolder target, View source) {
    this.target = target;

    target.userImage = Utils.findRequiredViewAsType(source, R.id.attack_user_image, "field 'userImage'", ImageView.class);
    target.teamImage = Utils.findRequiredViewAsType(source, R.id.attack_team_image, "field 'teamImage'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.attack_user_name, "field 'userName'", TextView.class);
    target.userClan = Utils.findRequiredViewAsType(source, R.id.attack_user_clan, "field 'userClan'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.attack_time, "field 'time'", TextView.class);
    target.territory = Utils.findRequiredViewAsType(source, R.id.attack_territory, "field 'territory'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.attack_status, "field 'status'", AttackStatusView.class);
    target.statusValue = Utils.findRequiredViewAsType(source, R.id.attack_status_value, "field 'statusValue'", TextView.class);
    // Looked up as a plain View because the field is typed View, so no cast check applies.
    target.buttonContainer = Utils.findRequiredView(source, R.id.attack_button_container, "field 'buttonContainer'");
    target.defenceButton = Utils.findRequiredViewAsType(source, R.id.attack_build_defence, "field 'defenceButton'", Button.class);
    target.helpButton = Utils.findRequiredViewAsType(source, R.id.attack_call_help, "field 'helpButton'", Button.class);
  }

  @Override
  public void unbind() {
    AttackViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding itself stops referencing the holder.
    this.target = null;

    target.userImage = null;
    target.teamImage = null;
    target.userName = null;
    target.userClan = null;
    target.time = null;
    target.territory = null;
    target.status = null;
    target.statusValue = null;
    target.buttonContainer = null;
    target.defenceButton = null;
    target.helpButton = null;
  }
}
