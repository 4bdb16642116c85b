/*
 * Binds a FieldAttackInfoView to its children. The avatar, team and username views go into its
 * fields, and colorTextBlueDark is resolved from the resource. The revenge and clan help buttons
 * get click listeners that call onRevengeClicked and onClanHelpClicked. The view has no fields for
 * those buttons, so this class keeps them to remove their listeners in unbind.
 */
package com.lorrodex.teritorio.ui.widget;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class FieldAttackInfoView_ViewBinding implements Unbinder {
  private FieldAttackInfoView target;

  /**
   * Held only so unbind can detach the listener.
   */
  private View revengeButtonView;

  private View clanHelpButtonView;

  public FieldAttackInfoView_ViewBinding(final FieldAttackInfoView target, View source) {
    this.target = target;

    View view;
    target.attacker_avatar = Utils.findRequiredViewAsType(source, R.id.attacker_avatar, "field 'attacker_avatar'", ImageView.class);
    target.attacker_team = Utils.findRequiredViewAsType(source, R.id.attacker_team, "field 'attacker_team'", ImageView.class);
    target.attacker_username = Utils.findRequiredViewAsType(source, R.id.attacker_username, "field 'attacker_username'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fs_revenge_btn, "method 'onRevengeClicked'");
    revengeButtonView = view;
    // The debounced listener ignores quick repeat taps, so one tap sends one revenge request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRevengeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fs_clan_help_btn, "method 'onClanHelpClicked'");
    clanHelpButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClanHelpClicked();
      }
    });
    // The colour is read once at bind time with ContextCompat.getColor, giving a plain int that
    // the view keeps.
    target.colorTextBlueDark = ContextCompat.getColor(source.getContext(), R.color.colorTextBlueDark);
  }

  @Override
  public void unbind() {
    FieldAttackInfoView target = this.target;
    // A second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // colorTextBlueDark is an int and is left as it is.
    target.attacker_avatar = null;
    target.attacker_team = null;
    target.attacker_username = null;

    // After this, taps on either button no longer reach the view.
    revengeButtonView.setOnClickListener(null);
    revengeButtonView = null;
    clanHelpButtonView.setOnClickListener(null);
    clanHelpButtonView = null;
  }
}
