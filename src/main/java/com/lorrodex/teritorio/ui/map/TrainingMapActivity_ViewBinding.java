/*
 * Binds TrainingMapActivity to its layout. It looks up each view under source, stores most of them
 * in the activity's fields, and attaches debounced click listeners that call the activity's
 * handlers. It also reads four dimensions into pixel fields. unbind reverses the field and
 * listener work and may run only once; a missing view aborts binding with an exception that names
 * the field or method it was wanted for.
 */
package com.lorrodex.teritorio.ui.map;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.lorrodex.teritorio.R;

public class TrainingMapActivity_ViewBinding implements Unbinder {
  private TrainingMapActivity target;

  /**
   * These fields keep every view that received a listener, so unbind can detach them. This
   * includes the two nearest-field buttons, which have no field on the activity.
   */
  private View mainBtnView;

  private View fabQuestView;

  private View navChallengeView;

  private View attackItemView;

  private View nearestOccupiedView;

  private View nearestFreeView;

  public TrainingMapActivity_ViewBinding(final TrainingMapActivity target, View source) {
    this.target = target;

    // findRequiredView throws IllegalStateException when the id is absent; the string only names
    // the field in that message.
    target.actionbar = Utils.findRequiredView(source, R.id.actionbar, "field 'actionbar'");
    View view;
    // castView also throws if the found view is not an ImageView, so a layout change to the view
    // type fails at bind time.
    target.main_btn = Utils.castView(view = Utils.findRequiredView(source, R.id.main_btn, "field 'main_btn' and method 'onMainClicked'"), R.id.main_btn, "field 'main_btn'", ImageView.class);
    mainBtnView = view;
    // The debouncing listener ignores clicks that arrive before the previous click has been
    // handled, so a rapid double tap calls onMainClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMainClicked();
      }
    });
    target.main_btn_line = Utils.findRequiredView(source, R.id.main_btn_line, "field 'main_btn_line'");
    target.nav_bar = Utils.findRequiredViewAsType(source, R.id.nav_bar, "field 'nav_bar'", LinearLayout.class);
    target.map_holder = Utils.findRequiredView(source, R.id.map_holder, "field 'map_holder'");
    target.actionContainer = Utils.findRequiredView(source, R.id.map_actions_container, "field 'actionContainer'");
    target.training_quest_title = Utils.findRequiredView(source, R.id.training_quest_title, "field 'training_quest_title'");
    target.training_quest_container = Utils.findRequiredViewAsType(source, R.id.training_quest_container, "field 'training_quest_container'", LinearLayout.class);
    // fab_quest is stored as a plain View; only its click is routed to onQuestClicked.
    view = Utils.findRequiredView(source, R.id.fab_quest, "field 'fab_quest' and method 'onQuestClicked'");
    target.fab_quest = view;
    fabQuestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onQuestClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_challenge, "field 'nav_challenge' and method 'onChallengeClick'");
    target.nav_challenge = view;
    navChallengeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChallengeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.actionbar_attack_item, "field 'actionbar_attack_item' and method 'onAttackClick'");
    // The same view is kept twice: once cast to LottieAnimationView on the activity, once as a
    // plain View here for unbind.
    target.actionbar_attack_item = Utils.castView(view, R.id.actionbar_attack_item, "field 'actionbar_attack_item'", LottieAnimationView.class);
    attackItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAttackClick();
      }
    });
    // This button and the next are bound only for clicks, so these local fields are their only
    // references.
    view = Utils.findRequiredView(source, R.id.fab_field_nearest_occupied, "method 'onFindNearestOccupiedField'");
    nearestOccupiedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFindNearestOccupiedField();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_field_nearest_free, "method 'onFindNearestEmptyField'");
    nearestFreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFindNearestEmptyField();
      }
    });

    // getDimensionPixelSize rounds to whole pixels and returns at least 1 for a non-zero size;
    // unbind leaves these ints untouched.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.ACTION_BAR_SIZE = res.getDimensionPixelSize(R.dimen.actionbar_size);
    target.NAVBAR_HEIGHT = res.getDimensionPixelSize(R.dimen.navbar_height);
    target.MAIN_BTN_HEIGHT = res.getDimensionPixelSize(R.dimen.main_btn_height);
    target.MAIN_BTN_OFFSET = res.getDimensionPixelSize(R.dimen.main_btn_offset);
  }

  @Override
  public void unbind() {
    TrainingMapActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionbar = null;
    target.main_btn = null;
    target.main_btn_line = null;
    target.nav_bar = null;
    target.map_holder = null;
    target.actionContainer = null;
    target.training_quest_title = null;
    target.training_quest_container = null;
    target.fab_quest = null;
    target.nav_challenge = null;
    target.actionbar_attack_item = null;

    // The listeners capture the activity, so detaching them stops the views from keeping it
    // reachable after unbind.
    mainBtnView.setOnClickListener(null);
    mainBtnView = null;
    fabQuestView.setOnClickListener(null);
    fabQuestView = null;
    navChallengeView.setOnClickListener(null);
    navChallengeView = null;
    attackItemView.setOnClickListener(null);
    attackItemView = null;
    nearestOccupiedView.setOnClickListener(null);
    nearestOccupiedView = null;
    nearestFreeView.setOnClickListener(null);
    nearestFreeView = null;
  }
}
