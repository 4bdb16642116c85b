/*
 * Fills ChallengeSwipeActivity's swipe stack and progress view from its layout and nulls both on
 * unbind.
 */
package com.lorrodex.teritorio.ui.challenge;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

import link.fls.swipestack.SwipeStack;

public class ChallengeSwipeActivity_ViewBinding implements Unbinder {
  private ChallengeSwipeActivity target;

  /**
   * The swipe stack is cast to SwipeStack, while the progress view stays a plain View. A missing
   * id for either makes the lookup throw, with the field name in the message.
   */
  public ChallengeSwipeActivity_ViewBinding(ChallengeSwipeActivity target, View source) {
    this.target = target;

    target.swipeStack = Utils.findRequiredViewAsType(source, R.id.challenge_swipe, "field 'swipeStack'", SwipeStack.class);
    target.progressView = Utils.findRequiredView(source, R.id.challenge_swipe_progress, "field 'progressView'");
  }

  @Override
  public void unbind() {
    ChallengeSwipeActivity target = this.target;
    // A second unbind finds no target and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeStack = null;
    target.progressView = null;
  }
}
