/*
 * Binds one swipe card holder. Nine fields are looked up by id, and the cancel and next views get
 * click listeners that call the holder's onCancelClick and onNextClick. The two clickable views
 * are kept in this binding's own fields so unbind can detach their listeners after clearing the
 * holder's fields. After unbind the target is null, and any further call throws.
 */
package com.lorrodex.teritorio.ui.challenge;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.widget.UserAvatarView;

public class ChallengeSwipeAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ChallengeSwipeAdapter.ViewHolder target;

  /**
   * Kept only so unbind can remove their click listeners, since the holder has no fields for these
   * two views.
   */
  private View cancelView;
  private View nextView;

  public ChallengeSwipeAdapter$ViewHolder_ViewBinding(final ChallengeSwipeAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.cardTitle = Utils.findRequiredViewAsType(source, R.id.challenge_card_title, "field 'cardTitle'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.challenge_card_image, "field 'image'", UserAvatarView.class);
    target.teamImage = Utils.findRequiredViewAsType(source, R.id.challenge_card_team_photo, "field 'teamImage'", ImageView.class);
    target.titleName = Utils.findRequiredViewAsType(source, R.id.challenge_card_title_name, "field 'titleName'", TextView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.challenge_card_user_name, "field 'username'", TextView.class);
    target.team = Utils.findRequiredViewAsType(source, R.id.challenge_card_team_name, "field 'team'", TextView.class);
    target.clan = Utils.findRequiredViewAsType(source, R.id.challenge_card_clan, "field 'clan'", TextView.class);
    target.priceView = Utils.findRequiredViewAsType(source, R.id.challenge_card_price, "field 'priceView'", TextView.class);
    target.actionButton = Utils.findRequiredView(source, R.id.challenge_card_action, "field 'actionButton'");
    View view;
    // The description names the method rather than a field, so a missing view produces an error
    // that mentions onCancelClick.
    view = Utils.findRequiredView(source, R.id.challenge_card_cancel, "method 'onCancelClick'");
    cancelView = view;
    // DebouncingOnClickListener ignores repeat clicks that come in quick succession, so a double
    // tap calls onCancelClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.challenge_card_next, "method 'onNextClick'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNextClick();
      }
    });
  }

  @Override
  public void unbind() {
    ChallengeSwipeAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardTitle = null;
    target.image = null;
    target.teamImage = null;
    target.titleName = null;
    target.username = null;
    target.team = null;
    target.clan = null;
    target.priceView = null;
    target.actionButton = null;

    // Each listener is detached before its reference is dropped, because once cancelView and
    // nextView are null the views can no longer be reached.
    cancelView.setOnClickListener(null);
    cancelView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
