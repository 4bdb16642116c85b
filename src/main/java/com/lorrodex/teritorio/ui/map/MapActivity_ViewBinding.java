/*
 * Binds the views of a MapActivity layout to the activity's fields, attaches click listeners that
 * forward to the activity's handler methods, and copies four dimension resources into the activity
 * as pixel sizes. The constructor does all the lookups against the given root view and fails at
 * once if a required id is missing. Each clickable view is also kept in a private field here, so
 * `unbind` can detach its listener even for views the activity never stores. `unbind` is meant to
 * be called once: it clears the activity's view fields and the listeners, and a second call
 * throws.
 */
package com.lorrodex.teritorio.ui.map;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.widget.GoldView;
import com.lorrodex.teritorio.ui.widget.UserAvatarView;
import com.lorrodex.teritorio.ui.widget.UserCoinsView;
import com.lorrodex.teritorio.ui.widget.UserLevelView;

public class MapActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the bindings; `unbind` sets it to null, and it is what marks the
   * bindings as cleared.
   */
  private MapActivity target;

  /**
   * Each clickable view is held here only so `unbind` can remove its listener. The nav and
   * nearest-field buttons have no matching field on the activity, so these references are the only
   * way back to them.
   */
  private View avatarView;

  private View attackItemView;

  private View goldItemView;

  private View collectGoldItemView;

  private View mainBtnView;

  private View fabNearestFreeView;

  private View fabSearchView;

  private View fabLocationView;

  private View navClanView;

  private View navChatView;

  private View navChallengeView;

  private View navStatsView;

  private View fabNearestOccupiedView;

  private View fabClanChallengeView;

  private View fabQuestView;

  private View fabActivityView;

  /**
   * `source` must be the root that contains every id used below. `Utils.findRequiredView` throws
   * if an id is not found, and the description string names the field or method that needed it.
   */
  public MapActivity_ViewBinding(MapActivity target, View source) {
    this.target = target;

    // One local is reused for every view that needs both a field and a listener, so a single
    // lookup serves both.
    View view;
    target.actionbar = Utils.findRequiredViewAsType(source, R.id.actionbar, "field 'actionbar'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.actionbar_attack_item, "field 'actionbar_attack_item' and method 'onAttackClick'");
    // `castView` checks the found view against the field type and throws if it is not a
    // `LottieAnimationView`, rather than failing later with a ClassCastException.
    target.actionbar_attack_item = Utils.castView(view, R.id.actionbar_attack_item, "field 'actionbar_attack_item'", LottieAnimationView.class);
    attackItemView = view;
    // A `DebouncingOnClickListener` ignores a second debounced click arriving in the same frame,
    // so a quick double tap calls `onAttackClick` only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAttackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.actionbar_gold_item, "field 'actionbar_gold_item' and method 'onBuyGoldClick'");
    target.actionbar_gold_item = Utils.castView(view, R.id.actionbar_gold_item, "field 'actionbar_gold_item'", GoldView.class);
    goldItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBuyGoldClick();
      }
    });
    target.actionbar_user_level = Utils.findRequiredViewAsType(source, R.id.actionbar_user_level, "field 'actionbar_user_level'", UserLevelView.class);
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'onAvatarClick'");
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", UserAvatarView.class);
    avatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAvatarClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.actionbar_collect_gold_item, "field 'actionbar_collect_gold_item' and method 'onCollectClick'");
    target.actionbar_collect_gold_item = Utils.castView(view, R.id.actionbar_collect_gold_item, "field 'actionbar_collect_gold_item'", UserCoinsView.class);
    collectGoldItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCollectClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_btn, "field 'main_btn' and method 'onMainClicked'");
    target.main_btn = Utils.castView(view, R.id.main_btn, "field 'main_btn'", ImageView.class);
    mainBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMainClicked();
      }
    });
    // Stored as a plain View, so no cast is needed; the same holds for the alert dots, the map
    // holder and the action container below.
    target.main_btn_line = Utils.findRequiredView(source, R.id.main_btn_line, "field 'main_btn_line'");
    target.nav_bar = Utils.findRequiredViewAsType(source, R.id.nav_bar, "field 'nav_bar'", LinearLayout.class);
    target.nav_chat_alert = Utils.findRequiredView(source, R.id.nav_chat_alert, "field 'nav_chat_alert'");
    target.nav_activity_alert = Utils.findRequiredView(source, R.id.nav_activity_alert, "field 'nav_activity_alert'");
    target.nav_clan_alert = Utils.findRequiredView(source, R.id.nav_clan_alert, "field 'nav_clan_alert'");
    target.map_holder = Utils.findRequiredView(source, R.id.map_holder, "field 'map_holder'");
    target.actionContainer = Utils.findRequiredView(source, R.id.map_actions_container, "field 'actionContainer'");
    target.gold_animation_view = Utils.findRequiredViewAsType(source, R.id.gold_animation_view, "field 'gold_animation_view'", LottieAnimationView.class);
    view = Utils.findRequiredView(source, R.id.fab_search, "field 'fab_search' and method 'onSearchClicked'");
    // The search and location buttons are kept on the activity as plain Views while also carrying
    // click handlers.
    target.fab_search = view;
    fabSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_location, "field 'fab_location' and method 'onMyLocationClicked'");
    target.fab_location = view;
    fabLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMyLocationClicked();
      }
    });
    target.timeout_indicator_container = Utils.findRequiredView(source, R.id.timeout_indicator_container, "field 'timeout_indicator_container'");
    target.timeout_indicator = Utils.findRequiredViewAsType(source, R.id.timeout_indicator, "field 'timeout_indicator'", LottieAnimationView.class);
    target.fab_clan_challenge_img = Utils.findRequiredViewAsType(source, R.id.fab_clan_challenge_img, "field 'fab_clan_challenge_img'", ImageView.class);
    // From here on, lookups only attach listeners; the activity has no field for these views, so
    // its handlers get no View argument.
    view = Utils.findRequiredView(source, R.id.nav_clan, "method 'onClanButtonClick'");
    navClanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClanButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_chat, "method 'onChatButtonClick'");
    navChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChatButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_challenge, "method 'onChallengeClick'");
    navChallengeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChallengeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_stats, "method 'onStatsClick'");
    navStatsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStatsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_field_nearest_occupied, "method 'onFindNearestOccupiedField'");
    fabNearestOccupiedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFindNearestOccupiedField();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_field_nearest_free, "method 'onFindNearestEmptyField'");
    fabNearestFreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFindNearestEmptyField();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_clan_challenge, "method 'onClanChallengeClicked'");
    fabClanChallengeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClanChallengeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_activity, "method 'onActivityClicked'");
    fabActivityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onActivityClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_quest, "method 'onQuestClicked'");
    fabQuestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onQuestClicked();
      }
    });

    // Dimensions come from the source view's context. `getDimensionPixelSize` converts to whole
    // pixels by rounding, so a 56dp value at density 2.0 becomes 112.
    Resources res = source.getContext().getResources();
    target.ACTION_BAR_SIZE = res.getDimensionPixelSize(R.dimen.actionbar_size);
    target.NAVBAR_HEIGHT = res.getDimensionPixelSize(R.dimen.navbar_height);
    target.MAIN_BTN_HEIGHT = res.getDimensionPixelSize(R.dimen.main_btn_height);
    target.MAIN_BTN_OFFSET = res.getDimensionPixelSize(R.dimen.main_btn_offset);
  }

  @Override
  public void unbind() {
    // Copied to a local so the fields can still be cleared after `this.target` is nulled.
    MapActivity target = this.target;
    // A repeated `unbind` is rejected here instead of failing later on an already-nulled view
    // reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releases the activity's references to the layout's views so they are not reachable through
    // it after unbinding.
    target.actionbar = null;
    target.actionbar_attack_item = null;
    target.actionbar_gold_item = null;
    target.actionbar_user_level = null;
    target.avatar = null;
    target.actionbar_collect_gold_item = null;
    target.main_btn = null;
    target.main_btn_line = null;
    target.nav_bar = null;
    target.nav_chat_alert = null;
    target.nav_activity_alert = null;
    target.nav_clan_alert = null;
    target.map_holder = null;
    target.actionContainer = null;
    target.gold_animation_view = null;
    target.fab_search = null;
    target.fab_location = null;
    target.timeout_indicator_container = null;
    target.timeout_indicator = null;
    target.fab_clan_challenge_img = null;

    // Removing each listener drops the anonymous class, and with it the captured activity, from
    // the view. The local reference is then nulled as well.
    attackItemView.setOnClickListener(null);
    attackItemView = null;
    goldItemView.setOnClickListener(null);
    goldItemView = null;
    avatarView.setOnClickListener(null);
    avatarView = null;
    collectGoldItemView.setOnClickListener(null);
    collectGoldItemView = null;
    mainBtnView.setOnClickListener(null);
    mainBtnView = null;
    fabSearchView.setOnClickListener(null);
    fabSearchView = null;
    fabLocationView.setOnClickListener(null);
    fabLocationView = null;
    navClanView.setOnClickListener(null);
    navClanView = null;
    navChatView.setOnClickListener(null);
    navChatView = null;
    navChallengeView.setOnClickListener(null);
    navChallengeView = null;
    navStatsView.setOnClickListener(null);
    navStatsView = null;
    fabNearestOccupiedView.setOnClickListener(null);
    fabNearestOccupiedView = null;
    fabNearestFreeView.setOnClickListener(null);
    fabNearestFreeView = null;
    fabClanChallengeView.setOnClickListener(null);
    fabClanChallengeView = null;
    fabActivityView.setOnClickListener(null);
    fabActivityView = null;
    fabQuestView.setOnClickListener(null);
    fabQuestView = null;
  }
}
