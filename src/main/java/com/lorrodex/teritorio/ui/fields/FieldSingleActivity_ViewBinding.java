/*
 * Connects FieldSingleActivity's layout views and two string resources to its fields, and routes
 * clicks on eight views to the activity's handler methods. The constructor does every lookup at
 * once from the source view. Plain fields are found and typed in one step, while each clickable
 * view is found, cast into its field when it has one, kept in a private field and given a
 * listener. unbind reverses the work by nulling the activity's view fields and then detaching each
 * stored listener, and it can run only once because it clears the target first.
 */
package com.lorrodex.teritorio.ui.fields;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.widget.FieldAttackInfoView;
import com.lorrodex.teritorio.ui.widget.FieldUpgradeButtonSmall;
import com.lorrodex.teritorio.ui.widget.GoldView;
import com.lorrodex.teritorio.ui.widget.UserAvatarView;

public class FieldSingleActivity_ViewBinding implements Unbinder {
  private FieldSingleActivity target;

  /**
   * Each of these eight view fields exists for unbind: the back button has no field on the
   * activity, and unbind nulls the activity's fields before detaching listeners, so the listeners
   * must be reached through these copies.
   */
  private View avatarView;

  private View goldItemView;

  private View showOnMapView;

  private View attackView;

  private View renameView;

  private View newChatView;

  private View addBookmarkView;

  private View backView;

  /**
   * Every lookup here is required, so the layout must contain each listed id with a compatible
   * view type, or construction throws while the activity is being set up.
   */
  public FieldSingleActivity_ViewBinding(final FieldSingleActivity target, View source) {
    this.target = target;

    View view;
    // The description string names both the field and the method, so an error for a missing avatar
    // view identifies each use that needs it.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'onAvatarClick'");
    // castView checks the found view against UserAvatarView; the field and the listener both refer
    // to the same view object.
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", UserAvatarView.class);
    avatarView = view;
    // The debouncing listener drops clicks that land in quick succession across all debounced
    // views, so a fast double tap calls onAvatarClick once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAvatarClick();
      }
    });
    target.team_photo = Utils.findRequiredViewAsType(source, R.id.team_photo, "field 'team_photo'", ImageView.class);
    // The gold view is typed as GoldView for the field while the listener goes on the same object,
    // so a different view type under this id makes the cast fail.
    view = Utils.findRequiredView(source, R.id.actionbar_gold_item, "field 'actionbar_gold_item' and method 'onBuyGoldClick'");
    target.actionbar_gold_item = Utils.castView(view, R.id.actionbar_gold_item, "field 'actionbar_gold_item'", GoldView.class);
    goldItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBuyGoldClick();
      }
    });
    // Fields bound without a handler need no private copy here, since unbind only has to null them
    // on the activity.
    target.stadion_bg = Utils.findRequiredViewAsType(source, R.id.stadion_bg, "field 'stadion_bg'", ImageView.class);
    target.title_name = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'title_name'", TextView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.teamname = Utils.findRequiredViewAsType(source, R.id.teamname, "field 'teamname'", TextView.class);
    target.clanname = Utils.findRequiredViewAsType(source, R.id.clanname, "field 'clanname'", TextView.class);
    view = Utils.findRequiredView(source, R.id.show_on_map_btn, "field 'show_on_map_btn' and method 'showOnMapClicked'");
    target.show_on_map_btn = Utils.castView(view, R.id.show_on_map_btn, "field 'show_on_map_btn'", Button.class);
    showOnMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showOnMapClicked();
      }
    });
    target.field_level = Utils.findRequiredViewAsType(source, R.id.field_level, "field 'field_level'", TextView.class);
    target.field_rating = Utils.findRequiredViewAsType(source, R.id.field_rating, "field 'field_rating'", RatingBar.class);
    view = Utils.findRequiredView(source, R.id.attack_btn, "field 'attack_btn' and method 'attackField'");
    target.attack_btn = Utils.castView(view, R.id.attack_btn, "field 'attack_btn'", Button.class);
    attackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.attackField();
      }
    });
    target.store_daily_income = Utils.findRequiredViewAsType(source, R.id.store_daily_income, "field 'store_daily_income'", TextView.class);
    // store_summary is taken as a plain View with no cast, so any view type under that id is
    // accepted.
    target.store_summary = Utils.findRequiredView(source, R.id.store_summary, "field 'store_summary'");
    target.store_items_num = Utils.findRequiredViewAsType(source, R.id.store_items_num, "field 'store_items_num'", TextView.class);
    target.field_name_input = Utils.findRequiredViewAsType(source, R.id.field_name_input, "field 'field_name_input'", TextView.class);
    // The rename button only triggers showRenameDialog; the name text is held by field_name_input,
    // bound separately above as a TextView.
    view = Utils.findRequiredView(source, R.id.rename_btn, "field 'rename_btn' and method 'showRenameDialog'");
    target.rename_btn = Utils.castView(view, R.id.rename_btn, "field 'rename_btn'", Button.class);
    renameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showRenameDialog();
      }
    });
    target.upgrade_protection_container = Utils.findRequiredView(source, R.id.upgrade_protection_container, "field 'upgrade_protection_container'");
    target.upgrade_protection_level_btn = Utils.findRequiredViewAsType(source, R.id.upgrade_protection_level_btn, "field 'upgrade_protection_level_btn'", FieldUpgradeButtonSmall.class);
    target.upgrade_protection_level_instant_container = Utils.findRequiredView(source, R.id.upgrade_protection_level_instant_container, "field 'upgrade_protection_level_instant_container'");
    target.upgrade_protection_level_instant_text = Utils.findRequiredViewAsType(source, R.id.upgrade_protection_level_instant_text, "field 'upgrade_protection_level_instant_text'", TextView.class);
    target.upgrade_protection_level_instant_btn = Utils.findRequiredViewAsType(source, R.id.upgrade_protection_level_instant_btn, "field 'upgrade_protection_level_instant_btn'", TextView.class);
    // store_item_views is bound as a RecyclerView; its adapter and layout manager are not set
    // here.
    target.store_item_views = Utils.findRequiredViewAsType(source, R.id.store_item_views, "field 'store_item_views'", RecyclerView.class);
    target.level_upgrade_holder = Utils.findRequiredView(source, R.id.level_upgrade_holder, "field 'level_upgrade_holder'");
    target.level_upgrade_time = Utils.findRequiredViewAsType(source, R.id.level_upgrade_time, "field 'level_upgrade_time'", TextView.class);
    target.upgrade_level = Utils.findRequiredViewAsType(source, R.id.upgrade_level, "field 'upgrade_level'", TextView.class);
    target.level_loader_progress = Utils.findRequiredViewAsType(source, R.id.level_loader_progress, "field 'level_loader_progress'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.action_new_chat, "field 'action_new_chat' and method 'onNewChatClick'");
    // action_new_chat is assigned the found view uncast, the same object that gets the
    // onNewChatClick listener.
    target.action_new_chat = view;
    newChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNewChatClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.filed_add_bookmark, "field 'filed_add_bookmark' and method 'onFavoriteClicked'");
    target.filed_add_bookmark = Utils.castView(view, R.id.filed_add_bookmark, "field 'filed_add_bookmark'", ImageView.class);
    addBookmarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFavoriteClicked();
      }
    });
    target.filed_actions_container = Utils.findRequiredView(source, R.id.filed_actions_container, "field 'filed_actions_container'");
    target.field_boost_container = Utils.findRequiredView(source, R.id.field_boost_container, "field 'field_boost_container'");
    // The boost and timeout images are typed as LottieAnimationView, so those ids must refer to
    // that animation view class in the layout.
    target.filed_boost_image = Utils.findRequiredViewAsType(source, R.id.filed_boost_image, "field 'filed_boost_image'", LottieAnimationView.class);
    target.field_boost_timer = Utils.findRequiredViewAsType(source, R.id.field_boost_timer, "field 'field_boost_timer'", TextView.class);
    target.field_timeout_container = Utils.findRequiredView(source, R.id.field_timeout_container, "field 'field_timeout_container'");
    target.filed_timeout_image = Utils.findRequiredViewAsType(source, R.id.filed_timeout_image, "field 'filed_timeout_image'", LottieAnimationView.class);
    target.field_timeout_timer = Utils.findRequiredViewAsType(source, R.id.field_timeout_timer, "field 'field_timeout_timer'", TextView.class);
    target.field_attack_info_view = Utils.findRequiredViewAsType(source, R.id.field_attack_info_view, "field 'field_attack_info_view'", FieldAttackInfoView.class);
    target.field_single_scroll_container = Utils.findRequiredViewAsType(source, R.id.field_single_scroll_container, "field 'field_single_scroll_container'", ScrollView.class);
    target.field_progress = Utils.findRequiredView(source, R.id.field_progress, "field 'field_progress'");
    target.filed_separator = Utils.findRequiredView(source, R.id.filed_separator, "field 'filed_separator'");
    // The back button is looked up only to attach onHomeClicked; the activity holds no field for
    // it, so backView is its sole reference here.
    view = Utils.findRequiredView(source, R.id.actionbar_back, "method 'onHomeClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHomeClicked();
      }
    });

    // Both strings are resolved once from the source view's context at bind time, so the activity
    // receives ready text instead of resource ids.
    Resources res = source.getContext().getResources();
    target.addedToFavourites = res.getString(R.string.field_favourite_added);
    target.removedFromFavourites = res.getString(R.string.field_favourite_removed);
  }

  @Override
  public void unbind() {
    // The target is read into a local and the field cleared before anything else, so a repeated
    // call throws instead of nulling fields twice.
    FieldSingleActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments the activity's view fields are null, so activity code running after
    // unbind must not use them; the two string fields are left set.
    target.avatar = null;
    target.team_photo = null;
    target.actionbar_gold_item = null;
    target.stadion_bg = null;
    target.title_name = null;
    target.username = null;
    target.teamname = null;
    target.clanname = null;
    target.show_on_map_btn = null;
    target.field_level = null;
    target.field_rating = null;
    target.attack_btn = null;
    target.store_daily_income = null;
    target.store_summary = null;
    target.store_items_num = null;
    target.field_name_input = null;
    target.rename_btn = null;
    target.upgrade_protection_container = null;
    target.upgrade_protection_level_btn = null;
    target.upgrade_protection_level_instant_container = null;
    target.upgrade_protection_level_instant_text = null;
    target.upgrade_protection_level_instant_btn = null;
    target.store_item_views = null;
    target.level_upgrade_holder = null;
    target.level_upgrade_time = null;
    target.upgrade_level = null;
    target.level_loader_progress = null;
    target.action_new_chat = null;
    target.filed_add_bookmark = null;
    target.filed_actions_container = null;
    target.field_boost_container = null;
    target.filed_boost_image = null;
    target.field_boost_timer = null;
    target.field_timeout_container = null;
    target.filed_timeout_image = null;
    target.field_timeout_timer = null;
    target.field_attack_info_view = null;
    target.field_single_scroll_container = null;
    target.field_progress = null;
    target.filed_separator = null;

    // Each anonymous listener captured the final target parameter, so detaching them keeps later
    // clicks from calling into the activity after unbind.
    avatarView.setOnClickListener(null);
    avatarView = null;
    goldItemView.setOnClickListener(null);
    goldItemView = null;
    showOnMapView.setOnClickListener(null);
    showOnMapView = null;
    attackView.setOnClickListener(null);
    attackView = null;
    renameView.setOnClickListener(null);
    renameView = null;
    newChatView.setOnClickListener(null);
    newChatView = null;
    addBookmarkView.setOnClickListener(null);
    addBookmarkView = null;
    // backView is detached last; the order among these pairs has no effect since each touches only
    // its own view.
    backView.setOnClickListener(null);
    backView = null;
  }
}
