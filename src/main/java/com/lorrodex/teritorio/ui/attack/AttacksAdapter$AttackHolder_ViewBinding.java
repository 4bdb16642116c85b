/*
 * Binds an AttacksAdapter.AttackHolder: it fills the holder's view fields from the item view and
 * routes taps on the defence, help and revenge buttons to onDefenceClick, onHelpClick and
 * onRevengeClick. ButterKnife.bind in the holder constructor creates it once per holder. The
 * listeners therefore persist across rebinds, and the holder works out which attack was tapped at
 * click time. unbind reverses both the field assignments and the listener registrations, and may
 * run only once.
 */
package com.lorrodex.teritorio.ui.attack;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.widget.AttackStatusView;

public class AttacksAdapter$AttackHolder_ViewBinding implements Unbinder {
  private AttacksAdapter.AttackHolder target;

  /**
   * The three button views are kept so unbind can detach their click listeners.
   */
  private View defenceView;

  private View helpView;

  private View revengeView;

  public AttacksAdapter$AttackHolder_ViewBinding(final AttacksAdapter.AttackHolder target,
      View source) {
    this.target = target;

    View view;
    target.userImage = Utils.findRequiredViewAsType(source, R.id.attack_user_image, "field 'userImage'", ImageView.class);
    target.teamImage = Utils.findRequiredViewAsType(source, R.id.attack_team_image, "field 'teamImage'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.attack_user_name, "field 'userName'", TextView.class);
    target.userClan = Utils.findRequiredViewAsType(source, R.id.attack_user_clan, "field 'userClan'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.attack_time, "field 'time'", TextView.class);
    target.territory = Utils.findRequiredViewAsType(source, R.id.attack_territory, "field 'territory'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.attack_status, "field 'status'", AttackStatusView.class);
    target.statusValue = Utils.findRequiredViewAsType(source, R.id.attack_status_value, "field 'statusValue'", TextView.class);
    target.buttonContainer = Utils.findRequiredView(source, R.id.attack_button_container, "field 'buttonContainer'");
    // One lookup serves both the field and the click binding; the message names both, so a missing
    // id reports what needed it.
    view = Utils.findRequiredView(source, R.id.attack_build_defence, "field 'defenceButton' and method 'onDefenceClick'");
    // castView throws, naming the field, if the view is not a Button.
    target.defenceButton = Utils.castView(view, R.id.attack_build_defence, "field 'defenceButton'", Button.class);
    defenceView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap calls onDefenceClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDefenceClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.attack_call_help, "field 'helpButton' and method 'onHelpClick'");
    target.helpButton = Utils.castView(view, R.id.attack_call_help, "field 'helpButton'", Button.class);
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHelpClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.attack_revenge, "field 'revengeButton' and method 'onRevengeClick'");
    target.revengeButton = Utils.castView(view, R.id.attack_revenge, "field 'revengeButton'", Button.class);
    revengeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRevengeClick();
      }
    });
  }

  @Override
  public void unbind() {
    AttacksAdapter.AttackHolder target = this.target;
    // Throws on a second unbind; a non-null target marks a live binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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
    target.revengeButton = null;

    // Each anonymous listener captures target, so detaching them stops the views from keeping the
    // holder reachable.
    defenceView.setOnClickListener(null);
    defenceView = null;
    helpView.setOnClickListener(null);
    helpView = null;
    revengeView.setOnClickListener(null);
    revengeView = null;
  }
}
