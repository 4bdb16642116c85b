/*
 * Connects MyProfileActivity to its layout. The constructor assigns twenty-three view fields by id
 * and attaches seven debounced click listeners that forward to the activity's handler methods. The
 * clickable views are not assigned to the activity here; they are kept in private fields because
 * unbind needs them to remove the listeners. unbind reverses the constructor by nulling every
 * assigned field and detaching every listener, and throws if called a second time.
 */
package com.lorrodex.teritorio.ui.profile;

import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.widget.UpgradeButton;
import com.lorrodex.teritorio.ui.widget.UserAvatarView;

public class MyProfileActivity_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; unbind sets it to null and uses that null as its
   * already-cleared marker.
   */
  private MyProfileActivity target;

  /**
   * This and the six view fields below are stored only so that unbind can remove their click
   * listeners.
   */
  private View backButton;

  private View settingsButton;

  private View helpButton;

  private View purchaseButton;

  private View stadiumHeader;

  private View timeoutTitleContainer;

  private View shareButton;

  public MyProfileActivity_ViewBinding(final MyProfileActivity target, View source) {
    this.target = target;

    View view;
    target.usernameView = Utils.findRequiredViewAsType(source, R.id.profile_username, "field 'usernameView'", TextView.class);
    target.titleNameView = Utils.findRequiredViewAsType(source, R.id.profile_title_name, "field 'titleNameView'", TextView.class);
    // findRequiredViewAsType checks the view against the given class and throws otherwise, so the
    // layout must declare a UserAvatarView or a subclass here.
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.profile_avatar, "field 'avatarView'", UserAvatarView.class);
    target.teamImageView = Utils.findRequiredViewAsType(source, R.id.profile_team_photo, "field 'teamImageView'", ImageView.class);
    target.tokensView = Utils.findRequiredViewAsType(source, R.id.profile_tokens, "field 'tokensView'", TextView.class);
    target.diamondsView = Utils.findRequiredViewAsType(source, R.id.profile_diamonds, "field 'diamondsView'", TextView.class);
    // Bound with findRequiredView and no type, so the field receives a plain View; the two timeout
    // containers and the share container are bound the same way.
    target.summaryContainer = Utils.findRequiredView(source, R.id.profile_summary_container, "field 'summaryContainer'");
    // The resource id is spelled profile_teritories while the field is territoriesView, so the
    // layout id must keep that spelling.
    target.territoriesView = Utils.findRequiredViewAsType(source, R.id.profile_teritories, "field 'territoriesView'", TextView.class);
    target.hourlyIncome = Utils.findRequiredViewAsType(source, R.id.profile_hourly_income, "field 'hourlyIncome'", TextView.class);
    target.attacksView = Utils.findRequiredViewAsType(source, R.id.profile_attacks_left, "field 'attacksView'", TextView.class);
    target.stadiumImage = Utils.findRequiredViewAsType(source, R.id.profile_profile_stadium, "field 'stadiumImage'", ImageView.class);
    target.profitIncome = Utils.findRequiredViewAsType(source, R.id.profile_profit_income, "field 'profitIncome'", TextView.class);
    target.profitUpgrade = Utils.findRequiredViewAsType(source, R.id.profile_profit_upgrade, "field 'profitUpgrade'", UpgradeButton.class);
    // shopGrid and skillGrid use the support library GridLayout, so the layout must declare that
    // class rather than the platform GridLayout, or the type check fails.
    target.shopGrid = Utils.findRequiredViewAsType(source, R.id.profile_shop_container, "field 'shopGrid'", GridLayout.class);
    target.skillGrid = Utils.findRequiredViewAsType(source, R.id.profile_skills_grid, "field 'skillGrid'", GridLayout.class);
    target.timeoutActivateContainer = Utils.findRequiredView(source, R.id.profile_timeout_activate_container, "field 'timeoutActivateContainer'");
    target.timeoutActiveContainer = Utils.findRequiredView(source, R.id.profile_timeout_active_container, "field 'timeoutActiveContainer'");
    target.timeoutActivateButton = Utils.findRequiredViewAsType(source, R.id.profile_timeout_activate, "field 'timeoutActivateButton'", Button.class);
    target.timeoutStopButton = Utils.findRequiredViewAsType(source, R.id.profile_timeout_stop, "field 'timeoutStopButton'", Button.class);
    target.timeoutTime = Utils.findRequiredViewAsType(source, R.id.profile_timeout_time, "field 'timeoutTime'", TextView.class);
    // timeoutImage is a LottieAnimationView, so the layout element must be that class or a
    // subclass.
    target.timeoutImage = Utils.findRequiredViewAsType(source, R.id.profile_timeout_image, "field 'timeoutImage'", LottieAnimationView.class);
    target.shareContainer = Utils.findRequiredView(source, R.id.profile_share_container, "field 'shareContainer'");
    target.shareReward = Utils.findRequiredViewAsType(source, R.id.share_reward, "field 'shareReward'", TextView.class);
    // From here, each clickable view is looked up, kept in a field and given a listener that calls
    // one method on the activity; the description string names that method for the exception
    // message when the id is missing.
    view = Utils.findRequiredView(source, R.id.profile_back, "method 'onHomeClicked'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHomeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_settings_menu, "method 'onSettingsClicked'");
    settingsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSettingsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_help_menu, "method 'onHelpClick'");
    helpButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHelpClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_purchase, "method 'onBuyGoldClick'");
    purchaseButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBuyGoldClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_stadium_header, "method 'onStadiumHeaderClick'");
    stadiumHeader = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStadiumHeaderClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.timeout_title_container, "method 'onTimeoutInfoClick'");
    timeoutTitleContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTimeoutInfoClick();
      }
    });
    // The share button forwards to inviteFriends.
    view = Utils.findRequiredView(source, R.id.share_btn, "method 'inviteFriends'");
    shareButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.inviteFriends();
      }
    });
  }

  @Override
  public void unbind() {
    MyProfileActivity target = this.target;
    // The saved reference is read before being cleared, so only the first unbind gets past this
    // check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields drops the activity's references to the layout views, so any access
    // after unbind sees null.
    target.usernameView = null;
    target.titleNameView = null;
    target.avatarView = null;
    target.teamImageView = null;
    target.tokensView = null;
    target.diamondsView = null;
    target.summaryContainer = null;
    target.territoriesView = null;
    target.hourlyIncome = null;
    target.attacksView = null;
    target.stadiumImage = null;
    target.profitIncome = null;
    target.profitUpgrade = null;
    target.shopGrid = null;
    target.skillGrid = null;
    target.timeoutActivateContainer = null;
    target.timeoutActiveContainer = null;
    target.timeoutActivateButton = null;
    target.timeoutStopButton = null;
    target.timeoutTime = null;
    target.timeoutImage = null;
    target.shareContainer = null;
    target.shareReward = null;

    // Listeners are detached before the references are dropped, so these views no longer call into
    // the activity after unbind.
    backButton.setOnClickListener(null);
    backButton = null;
    settingsButton.setOnClickListener(null);
    settingsButton = null;
    helpButton.setOnClickListener(null);
    helpButton = null;
    purchaseButton.setOnClickListener(null);
    purchaseButton = null;
    stadiumHeader.setOnClickListener(null);
    stadiumHeader = null;
    timeoutTitleContainer.setOnClickListener(null);
    timeoutTitleContainer = null;
    shareButton.setOnClickListener(null);
    shareButton = null;
  }
}
