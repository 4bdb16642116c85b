/*
 * Runs the main map screen. At creation it hides the action bar, the navigation bar and the main
 * button and moves them off-screen. Once sounds are loaded it plays an intro and attaches the map
 * fragment. When the fragment reports its refresh, the bars slide back and the controls appear.
 * Server calls through ApiClient fill in the earnings meter, bootstrap alerts, user profile and
 * activity count, and the user object is kept both in a field and in CacheManager. Streams from
 * the attack bus and the chat tracker drive the attack animation and the chat badge, and
 * introStarted separates post-intro work from work done on every resume.
 */
package com.lorrodex.teritorio.ui.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.location.LocationRequest;
import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.TextCodec;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.AppVersion;
import com.lorrodex.teritorio.data.models.BootstrapData;
import com.lorrodex.teritorio.data.models.ClanChallengeWinInfo;
import com.lorrodex.teritorio.data.models.Field;
import com.lorrodex.teritorio.data.models.TeamsInfo;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.data.push.PushRegistrar;
import com.lorrodex.teritorio.data.util.ResultCallback;
import com.lorrodex.teritorio.data.util.ServerTimeSync;
import com.lorrodex.teritorio.data.util.StringUtils;
import com.lorrodex.teritorio.ui.LocationActivity;
import com.lorrodex.teritorio.ui.archive.ArchiveActivity;
import com.lorrodex.teritorio.ui.attack.AttackRefreshBus;
import com.lorrodex.teritorio.ui.attack.UnderAttackActivity;
import com.lorrodex.teritorio.ui.challenge.ChallengesActivity;
import com.lorrodex.teritorio.ui.chat.ActiveChatTracker;
import com.lorrodex.teritorio.ui.chat.ConversationsActivity;
import com.lorrodex.teritorio.ui.clan.ClanActivity;
import com.lorrodex.teritorio.ui.clan.ClanChallengeActivity;
import com.lorrodex.teritorio.ui.clan.NoClanActivity;
import com.lorrodex.teritorio.ui.quest.QuestsActivity;
import com.lorrodex.teritorio.ui.search.SearchActivity;
import com.lorrodex.teritorio.ui.stats.StatsActivity;
import com.lorrodex.teritorio.ui.tutorial.TutorialManager;
import com.lorrodex.teritorio.ui.util.AppRater;
import com.lorrodex.teritorio.ui.util.UiUtils;
import com.lorrodex.teritorio.ui.widget.ConfirmDialog;
import com.lorrodex.teritorio.ui.widget.GoldView;
import com.lorrodex.teritorio.ui.widget.UserAvatarView;
import com.lorrodex.teritorio.ui.widget.UserCoinsView;
import com.lorrodex.teritorio.ui.widget.UserLevelView;
import com.mapbox.mapboxsdk.geometry.LatLng;

import io.reactivex.Single;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import retrofit2.Response;

/**
 * The map fragment calls back through MapRefreshListener, which runs onRefresh and with it the
 * second half of the intro; until then the bars stay hidden and introStarted stays false.
 */
public class MapActivity extends LocationActivity implements BaseMapFragment
		.MapRefreshListener
{
	/**
	 * Null until startIntro attaches a fragment or onCreate finds one already in map_holder; it is
	 * set back to null if the fragment transaction throws, so every use checks for null first.
	 */
	private FieldMapFragment mapFragment;
	@BindView(R.id.map_actions_container)
	View actionContainer;
	@BindView(R.id.avatar)
	UserAvatarView avatar;
	@BindView(R.id.actionbar_gold_item)
	GoldView actionbar_gold_item;
	@BindView(R.id.actionbar_collect_gold_item)
	UserCoinsView actionbar_collect_gold_item;
	@BindView(R.id.actionbar_attack_item)
	LottieAnimationView actionbar_attack_item;
	@BindView(R.id.gold_animation_view)
	LottieAnimationView gold_animation_view;
	@BindView(R.id.actionbar)
	RelativeLayout actionbar;
	@BindView(R.id.actionbar_user_level)
	UserLevelView actionbar_user_level;
	@BindView(R.id.nav_bar)
	LinearLayout nav_bar;
	@BindView(R.id.fab_location)
	View fab_location;
	@BindView(R.id.fab_search)
	View fab_search;
	@BindView(R.id.nav_clan_alert)
	View nav_clan_alert;
	@BindView(R.id.nav_activity_alert)
	View nav_activity_alert;
	@BindView(R.id.nav_chat_alert)
	View nav_chat_alert;
	/**
	 * Pixel sizes from dimension resources; prepareIntroLayout uses them to place the bars
	 * off-screen before the intro.
	 */
	@BindDimen(R.dimen.actionbar_size)
	int ACTION_BAR_SIZE;
	@BindDimen(R.dimen.navbar_height)
	int NAVBAR_HEIGHT;
	@BindDimen(R.dimen.main_btn_offset)
	int MAIN_BTN_OFFSET;
	@BindDimen(R.dimen.main_btn_height)
	int MAIN_BTN_HEIGHT;
	@BindView(R.id.main_btn)
	ImageView main_btn;
	@BindView(R.id.main_btn_line)
	View main_btn_line;
	@BindView(R.id.map_holder)
	View map_holder;
	@BindView(R.id.timeout_indicator_container)
	View timeout_indicator_container;
	@BindView(R.id.timeout_indicator)
	LottieAnimationView timeout_indicator;
	@BindView(R.id.fab_clan_challenge_img)
	ImageView fab_clan_challenge_img;
	/**
	 * Reloaded from CacheManager on every resume and replaced by refreshUser. It may be null, for
	 * example before any profile is cached.
	 */
	private User user;
	/**
	 * UTC time of the last chat event seen by subscribeChatMessages; onResume compares it with the
	 * cached chat read date to decide whether to clear the chat badge.
	 */
	private DateTime lastChatTime;
	/**
	 * Set at the end of onRefresh. It gates the user refresh, the tutorials and the activity-count
	 * request in onResume, and the under-attack tutorial in updateAttackAnimation.
	 */
	private boolean introStarted = false;
	/**
	 * Set by prepareIntroLayout and never cleared; onSoundsLoaded also requires mapFragment to be
	 * null, which stops the intro from starting twice.
	 */
	private boolean introPending;
	/**
	 * Ensures showUnderAttackTutorial runs at most once for this activity instance, whether it is
	 * reached from the gold tutorial path or from updateAttackAnimation.
	 */
	private boolean underAttackTutorialShown;
	/**
	 * Set by loadBootstrapData when a news date is newer than the cached read date; the next
	 * activity click consumes it to open the archive on tab 1.
	 */
	private boolean hasNewActivity;

	private void updateUserViews()
	{
		// Callbacks from animations and network replies can arrive while the activity is closing,
		// so view updates are skipped then.
		if (isFinishing())
		{
			return;
		}
		if (user != null)
		{
			avatar.setUser(user);
			actionbar_gold_item.setup(user);
			actionbar_user_level.setUser(user);
			actionbar_user_level.setVisibility(View.VISIBLE);
		}
	}

	private void loadEarnings()
	{
		// Fills the collect meter with coins divided by 100, so 250 coins gives a level of 2.5.
		// The gold animation is loaded only when the amount is positive, and errors leave the
		// meter unchanged.
		addDisposable(ApiClient.getService().getEarnings().subscribeWith
				(new io.reactivex.observers.DisposableSingleObserver<Integer>()
				{
					@Override
					public void onSuccess(Integer coins)
					{
						if (coins != null)
						{
							actionbar_collect_gold_item.setLevel(coins / 100.0f);
							if (coins > 0)
							{
								gold_animation_view.setAnimation("animations/gold.json");
							}
						}
					}

					@Override
					public void onError(Throwable e)
					{
					}
				}));
	}

	@SuppressWarnings("WeakerAccess")
	@OnClick(R.id.fab_activity)
	void onActivityClicked()
	{
		playClickSound();
		App.getInstance().logClick("activity");
		Intent intent = new Intent(this, ArchiveActivity
				.class);
		// The flag is cleared here, so only the first open after new news jumps to tab 1.
		if (hasNewActivity)
		{
			hasNewActivity = false;
			intent.putExtra("initial_tab", 1);
		}
		startActivity(intent);
		// The badge is hidden as soon as the archive is opened; onResume can turn it back on
		// through subscribeActivityAlert.
		nav_activity_alert.setVisibility(View.GONE);
	}

	@SuppressWarnings("WeakerAccess")
	@OnClick(R.id.actionbar_attack_item)
	void onAttackClick()
	{
		playSound(R.raw.menu_special_click);
		App.getInstance().logEvent("under_attack");
		App.getInstance().logClick("under_attack");
		startActivity(new Intent(this, UnderAttackActivity.class));
	}

	@SuppressWarnings("WeakerAccess")
	@OnClick(R.id.avatar)
	void onAvatarClick()
	{
		playClickSound();
		App.getInstance().logEvent("main_profile");
		openMyProfile();
	}

	@SuppressWarnings("WeakerAccess")
	@OnClick(R.id.actionbar_gold_item)
	void onBuyGoldClick()
	{
		playClickSound();
		openPurchase();
	}

	@SuppressWarnings("WeakerAccess")
	@OnClick(R.id.nav_challenge)
	void onChallengeClick()
	{
		playClickSound();
		App.getInstance().logClick("challenges");
		startActivity(new Intent(this, ChallengesActivity
				.class));
	}

	@SuppressWarnings("WeakerAccess")
	@OnClick(R.id.nav_chat)
	void onChatButtonClick()
	{
		playClickSound();
		App.getInstance().logClick("chat");
		startActivity(new Intent(this,
				ConversationsActivity.class));
		nav_chat_alert.setVisibility(View.GONE);
	}

	@SuppressWarnings("WeakerAccess")
	@OnClick(R.id.nav_clan)
	void onClanButtonClick()
	{
		playClickSound();
		App.getInstance().logClick("clan");
		// The badge state has to be read before the next line hides it. It decides whether the
		// clan screen opens its requests or the no-clan screen opens its invitations.
		boolean showDialog = nav_clan_alert.getVisibility() == View.VISIBLE;
		Intent intent;
		nav_clan_alert.setVisibility(View.GONE);
		if (user.getClan() != null)
		{
			intent = new Intent(this,
					ClanActivity.class);
			intent.putExtra("clan", user.getClan());
			intent.putExtra("show_requests", showDialog);
		}
		else
		{
			intent = new Intent(this,
					NoClanActivity.class);
			intent.putExtra("show_invitations", showDialog);
		}
		startActivity(intent);
	}

	@SuppressWarnings("WeakerAccess")
	@OnClick(R.id.fab_clan_challenge)
	void onClanChallengeClicked()
	{
		App.getInstance().logClick("clan_challenge");
		playClickSound();
		startActivity(new Intent(this,
				ClanChallengeActivity.class));
	}

	@SuppressWarnings("WeakerAccess")
	@OnClick(R.id.actionbar_collect_gold_item)
	void onCollectClick()
	{
		App.getInstance().logEvent("gold_collect");
		App.getInstance().logClick("collect_gold");
		// At or above the token limit nothing is claimed; a popup below the gold item shows the
		// limit instead.
		if (user.getTokens() >= user.getTokensLimit())
		{
			LayoutInflater inflater = getLayoutInflater();
			View popupView = inflater.inflate(R.layout.layout_max_gold_popup, null);
			TextView tvContent = popupView.findViewById(R.id.max_gold_text);
			String maxValue = StringUtils.formatWithSuffix(user.getTokensLimit());
			SpannableString spannable = new SpannableString(getString(R.string
					.gold_max_text, maxValue));
			// The span covers the last maxValue.length() characters, so it assumes the formatted
			// text ends with the value. For example, with maxValue "10K" only the final three
			// characters are colored.
			int valueSpanStart = spannable.length() - maxValue.length();
			spannable.setSpan(new ForegroundColorSpan(0xffffd321), valueSpanStart, spannable
					.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvContent.setText(spannable);

			// The last argument makes the popup focusable, and together with setOutsideTouchable a
			// tap outside closes it.
			PopupWindow popupWindow = new PopupWindow(popupView,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable
					.bg_max_gold_popup));
			popupWindow.setOutsideTouchable(true);

			popupWindow.showAsDropDown(actionbar_gold_item);
		}
		else
		{
			// The button stays disabled while the claim request is in flight, so repeated taps
			// cannot send duplicate claims. Both the success and the error path enable it again.
			actionbar_collect_gold_item.setEnabled(false);
			addDisposable(ApiClient.getService().claimEarnings().subscribeWith(new
					io.reactivex.observers.DisposableSingleObserver<Response<Integer>>()
			{
				@Override
				public void onSuccess(Response<Integer> response)
				{
					actionbar_collect_gold_item.setEnabled(true);
					if (response.isSuccessful())
					{
						gold_animation_view.setVisibility(View.VISIBLE);
						// The listener removes itself when the animation ends, so listeners do not
						// pile up over repeated collects, and it hides the overlay again.
						gold_animation_view.addAnimatorListener(new AnimatorListenerAdapter()
						{
							@Override
							public void onAnimationEnd(Animator animation)
							{
								gold_animation_view.removeAnimatorListener(this);
								gold_animation_view.setVisibility(View
										.GONE);
								gold_animation_view.cancelAnimation();
							}

						});
						gold_animation_view.playAnimation();
						Integer value = response.body();
						// A successful response with an empty body still plays the animation but
						// adds no gold and plays no sound.
						if (value != null)
						{
							playSound(R.raw.gold);
							addCollectedGold(value);
						}
						App.getInstance().logCustomEvent("Gold collected");
						// After a successful collect, a rewarded video is offered only while
						// CacheManager reports daily rewards left.
						if (CacheManager.getInstance().hasDailyRewardLeft())
						{
							showRewardVideo();
						}
					}
					else
					{
						handleError(response);
					}
				}

				@Override
				public void onError(Throwable throwable)
				{
					actionbar_collect_gold_item.setEnabled(true);
					showNetworkError(throwable);
				}
			}));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		ButterKnife.bind(this);
		// Runs before mapFragment is assigned below, so the immediate-start check inside
		// prepareIntroLayout always sees a null fragment on this call.
		prepareIntroLayout();

		PushRegistrar.register(this);
		subscribeAttackState();
		subscribeChatMessages();
		loadBootstrapData();
		ServerTimeSync.syncServerTime();
		// Picks up a fragment that may already be in map_holder, for example one restored by the
		// fragment manager, so attachMapFragment will not add a second one.
		mapFragment = (FieldMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_holder);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		if (mapFragment != null)
		{
			// A new intent carrying a "lat,lng" URI recenters the existing map; an intent without
			// one leaves the camera as it is.
			LatLng location = parseLatLng(intent);
			if (location != null)
			{
				mapFragment.moveCamera(location.getLatitude(), location.getLongitude());
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The cached user is reloaded on every resume because other screens may have changed it.
		user = CacheManager.getInstance().getUser();
		if (introStarted)
		{
			updateUserViews();
			refreshUser();
			showSkillTutorial();
			updateAttackAnimation();
		}
		if (user != null)
		{
			// A full meter is drawn directly at level 1 without a request; otherwise the current
			// earnings are fetched.
			if (user.getTokens() >= user.getTokensLimit())
			{
				actionbar_collect_gold_item.setLevel(1f);
			}
			else
			{
				loadEarnings();
			}

			if (introStarted)
			{
				subscribeActivityAlert();
			}
		}
		// The badge is cleared only if the last chat event arrived before the cached read date,
		// meaning it was already read on another screen.
		if (lastChatTime != null && lastChatTime.isBefore(CacheManager.getInstance()
				.getChatReadDate()))
		{
			nav_chat_alert.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back does not close the map directly; returning true consumes the key, and the activity
		// finishes only when the dialog is confirmed.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			showDialogWithButtons(getString(R.string.confirm_exit_title), getString(R
					.string
					.confirm_exit_description), getString(R.string.ok), getString(R
					.string
					.action_cancel), true, new ConfirmDialog.ConfirmListener()
			{
				@Override
				public void onConfirm()
				{
					finish();
				}
			});
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@SuppressWarnings("WeakerAccess")
	@OnClick(R.id.fab_field_nearest_free)
	void onFindNearestEmptyField()
	{
		// With no known location the query argument is null and is passed to the service as-is.
		handleFieldResult(ApiClient.getService().getNearestEmptyField
				(currentLocationString()));
	}

	@SuppressWarnings("WeakerAccess")
	@OnClick(R.id.fab_field_nearest_occupied)
	void onFindNearestOccupiedField()
	{
		handleFieldResult(ApiClient.getService().getNearestOccupiedField
				(currentLocationString()));
	}

	@SuppressWarnings("WeakerAccess")
	@OnClick(R.id.main_btn)
	void onMainClicked()
	{
		playClickSound();
		App.getInstance().logEvent("main_territory_list");
		openFieldsList();
	}

	@SuppressWarnings("WeakerAccess")
	@OnClick(R.id.fab_location)
	void onMyLocationClicked()
	{
		App.getInstance().logClick("center_map");
		playClickSound();
		// The request is ignored until a location fix exists and the map fragment is attached.
		if (getCurrentLocation() != null && mapFragment != null)
		{
			mapFragment.moveToLocation(getCurrentLocation());
		}
	}

	@SuppressWarnings("WeakerAccess")
	@OnClick(R.id.fab_quest)
	void onQuestClicked()
	{
		playClickSound();
		App.getInstance().logClick("quests");
		startActivity(new Intent(this, QuestsActivity
				.class));
	}

	@SuppressWarnings("WeakerAccess")
	@OnClick(R.id.fab_search)
	void onSearchClicked()
	{
		App.getInstance().logClick("search");
		playClickSound();
		openSearch();
	}

	@SuppressWarnings("WeakerAccess")
	@OnClick(R.id.nav_stats)
	void onStatsClick()
	{
		playClickSound();
		App.getInstance().logClick("stats");
		startActivity(new Intent(this, StatsActivity
				.class));
	}

	private void fadeInView(final View view)
	{
		view.setVisibility(View.VISIBLE);
		view.setAlpha(0.0f);
		view.animate()
				.alpha(1.0f)
				.start();
	}

	private void showAppVersionDialog(AppVersion
			appVersion)
	{
		String message;
		String positiveButton;
		String negativeButton;
		boolean dismissOnTouchOutside;
		ConfirmDialog.ConfirmListener listener;

		// A mandatory update can't be dismissed by tapping outside, and both buttons close the
		// activity, so the map stays unusable without updating.
		if (appVersion.isMandatoryUpdate())
		{
			message = getString(R.string.app_version_update_text);
			positiveButton = getString(R.string.app_version_download);
			negativeButton = getString(R.string.action_exit);
			dismissOnTouchOutside = false;
			listener = new ConfirmDialog.CancelListener()
			{
				@Override
				public void onConfirm()
				{
					openPlayStore();
					finish();
				}

				@Override
				public void onCancel()
				{
					finish();
				}
			};
		}
		else
		{
			/* Hide new app update dialog when user has been attacked */
			if (CacheManager.getInstance().hasAttackReceived())
			{
				return;
			}
			message = getString(R.string.app_version_update_text);
			positiveButton = getString(R.string.app_version_download);
			negativeButton = getString(R.string.app_version_skip);
			dismissOnTouchOutside = true;
			listener = new ConfirmDialog.ConfirmListener()
			{
				@Override
				public void onConfirm()
				{
					openPlayStore();
				}
			};
		}
		// In the optional case the dialog is skipped while an attack is pending, so it does not
		// compete with the attack alert.
		showDialogWithButtons(null, message, positiveButton, negativeButton, dismissOnTouchOutside, listener);
	}

	private void handleFieldResult(Single<Field> observable)
	{
		// The progress indicator is dismissed on both success and error. A null field only
		// dismisses it and leaves the camera unmoved.
		showProgress();
		addDisposable(observable.subscribeWith(new io.reactivex.observers
				.DisposableSingleObserver<Field>()
		{
			@Override
			public void onSuccess(Field field)
			{
				dismissProgress();
				if (field != null)
				{
					mapFragment.moveCamera(field.getCenterLatitude(), field.getCenterLongitude());
				}
			}

			@Override
			public void onError(Throwable t)
			{
				dismissProgress();
			}
		}));
	}

	private void addCollectedGold(Integer tokens)
	{
		// Adds to the locally held total instead of refetching. For example, 1000 tokens plus a
		// collect of 250 stores 1250 in the cache, shows "+250" and after 2000 ms shows "1250".
		int total = user.getTokens() + tokens;
		user.setTokens(total);
		CacheManager.getInstance().setUser(user);
		// The meter is reset to empty because the claim drained the pending earnings.
		actionbar_collect_gold_item.setLevel(0.00f);
		actionbar_gold_item.setupValue(String.format("+%s", tokens));
		actionbar_gold_item.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				actionbar_gold_item.setupValue(String.format("%s", total));
			}
		}, 2000L);
	}

	private void showCollectGoldTutorial()
	{
		// If this first branch is not taken, the method falls through to the under-attack or skill
		// tutorial, so at most one tutorial is started per call.
		if (actionbar_collect_gold_item.getLevel() > 5000 && TutorialManager
				.getInstance()
				.shouldShowShowcaseLimit(this, "gold", 3))
		{
			if (TutorialManager.getInstance().shouldShowShowcaseLimit(this, "gold", 3))
			{
				TutorialManager.getInstance()
						.createBuilder(this, "gold")
						.setLayout(R.layout.tutorial_gold)
						.setAnchor(actionbar_collect_gold_item, getResources()
								.getDimensionPixelSize(R.dimen.margin_small))
						.setDelay(600)
						.show();
			}
		}
		else
		{
			// The under-attack tutorial takes priority over the skill tutorials only while an
			// attack is pending and it has not yet run in this instance.
			if (CacheManager.getInstance().hasAttackReceived() && !underAttackTutorialShown)
			{
				showUnderAttackTutorial();
			}
			else
			{
				showSkillTutorial();
			}
		}
	}

	private void showUnderAttackTutorial()
	{
		// The flag is set before checking the tutorial state, so even a case that shows nothing
		// counts as done.
		underAttackTutorialShown = true;
		if (TutorialManager.getInstance().shouldShowShowcase(this, "under_attack"))
		{
			TutorialManager.getInstance()
					.createBuilder(this, "under_attack")
					.setLayout(R.layout.tutorial_under_attack)
					.setAnchor(actionbar_attack_item, UiUtils.dpToPx(this, 12))
					.show();
		}
		else
		{
			// When the under-attack showcase is already used up, players of level 3 and above get
			// one skill hint instead, with leadership before global timeout.
			if (user == null || !user.isUserLevelEqualOrGreater(3))
			{
				return;
			}
			int text;
			String tag;
			if (TutorialManager.getInstance().shouldShowShowcase(this, "leadership_skill"))
			{
				text = R.string.tutorial_defence_skill;
				tag = "leadership_skill";
			}
			else if (TutorialManager.getInstance().shouldShowShowcase(this,
					"global_timeout"))
			{
				text = R.string.tutorial_global_timeout;
				tag = "global_timeout";
			}
			else
			{
				return;
			}
			showTutorialText(tag, text);
		}
	}

	private void attachMapFragment()
	{
		// The null check makes repeated intro starts harmless, and a closing activity gets no
		// fragment.
		if (mapFragment == null && !isFinishing())
		{
			// The initial camera target comes from a "lat,lng" URI in the launching intent, if
			// there is one.
			mapFragment = FieldMapFragment.newInstance(parseLatLng(getIntent()));
			try
			{
				// State-loss commits are allowed because the intro can run after state is saved.
				// If the transaction throws, mapFragment goes back to null so a later call can
				// retry.
				getSupportFragmentManager().beginTransaction().replace(R.id.map_holder, mapFragment).commitAllowingStateLoss();
			}
			catch (Throwable e)
			{
				mapFragment = null;
			}
		}
	}

	private void prepareIntroLayout()
	{
		avatar.setVisibility(View.INVISIBLE);
		actionbar_attack_item.setVisibility(View.INVISIBLE);
		actionbar_user_level.setVisibility(View.INVISIBLE);
		actionbar_gold_item.setVisibility(View.INVISIBLE);
		actionbar_collect_gold_item.setVisibility(View.INVISIBLE);
		actionbar_collect_gold_item.setLevel(0.0f);
		main_btn.setEnabled(false);
		// The nav bar children are hidden one by one so onRefresh can fade each back in after the
		// bar slides up.
		for (int i = 0; i < nav_bar.getChildCount(); i++)
		{
			nav_bar.getChildAt(i).setVisibility(View.INVISIBLE);
		}
		// setY places the bars using half the screen height with integer division; for a
		// 1920-pixel screen and a 168-pixel action bar, the action bar starts at y 792. onRefresh
		// later animates translationY back to 0.
		int height = getScreenHeight();
		actionbar.setY(height / 2 - ACTION_BAR_SIZE);
		nav_bar.setY(-(height / 2) + NAVBAR_HEIGHT);
		main_btn.setY(-(height / 2) + MAIN_BTN_HEIGHT / 2 + MAIN_BTN_OFFSET);
		introPending = true;

		/* Start the intro right away if the sounds are already loaded */
		if (areSoundsLoaded() && mapFragment == null)
		{
			startIntro();
		}
	}

	private void handleIntentExtras()
	{
		// Only the first extra found is handled, in this order: rank popup, top teams, clan
		// challenge win, notification text. Each extra is removed after display so it is not shown
		// again.
		int rank = getIntent().getIntExtra("show_rank_popup", -1);
		if (rank > 0)
		{
			showNewRank(rank);
			getIntent().removeExtra("show_rank_popup");
		}
		else
		{
			TeamsInfo topTeams = getIntent().getParcelableExtra("top_teams");
			if (topTeams != null)
			{
				showTopTeams(topTeams);
				getIntent().removeExtra("top_teams");
			}
			else
			{
				ClanChallengeWinInfo winInfo = getIntent().getParcelableExtra
						("clan_challenge_win_info");
				if (winInfo != null)
				{
					showClanChallengeWon(winInfo);
					getIntent().removeExtra("clan_challenge_win_info");
				}
				else
				{
					String message = getIntent().getStringExtra("notification_text");
					if (message != null)
					{
						showMessageDialog(message);
						getIntent().removeExtra("notification_text");
					}
				}
			}
		}
	}

	private void subscribeAttackState()
	{

		// Events arrive on the main thread and their value is ignored; the animation state is
		// always re-read from CacheManager.
		addDisposable(AttackRefreshBus.getInstance()
				.observe()
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new io.reactivex.functions.Consumer<Boolean>()
				{
					@Override
					public void accept(Boolean status)
					{
						updateAttackAnimation();
					}
				}));
	}

	private void updateAttackAnimation()
	{
		// Both flags come from CacheManager, which loadBootstrapData fills through
		// setReceivedCounts.
		boolean attackReceived = CacheManager.getInstance().hasAttackReceived();
		boolean challengeReceived = CacheManager.getInstance().hasChallengeReceived();
		if (attackReceived || challengeReceived)
		{
			String animationType;
			if (attackReceived && challengeReceived)
			{
				// The asset name selects both the JSON file and the image folder, so with both
				// flags set it loads "animations/attack_challenge.json" with images from
				// "animations/attack_challenge".
				animationType = "attack_challenge";
			}
			else if (attackReceived)
			{
				animationType = "attack";
			}
			else
			{
				animationType = "challenge";
			}
			actionbar_attack_item.setAnimation("animations/" + animationType + ".json");
			actionbar_attack_item.setImageAssetsFolder("animations/" + animationType);
			actionbar_attack_item.playAnimation();

			nav_activity_alert.setVisibility(View.VISIBLE);
			// Before the intro has finished, the under-attack tutorial is left to the
			// gold-tutorial path in onRefresh.
			if (introStarted && attackReceived && !underAttackTutorialShown)
			{
				showUnderAttackTutorial();
			}
		}
		else
		{
			actionbar_attack_item.setImageResource(R.drawable.ic_attack_off);
		}
	}

	private void subscribeChatMessages()
	{
		addDisposable(ActiveChatTracker.getInstance().getEvents()
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new io.reactivex.functions.Consumer<String>()
				{
					@Override
					public void accept(String data)
					{
						// Stored in UTC so onResume can compare it with the cached chat read date.
						lastChatTime = DateTime.now(DateTimeZone.UTC);
						nav_chat_alert.setVisibility(View.VISIBLE);
					}
				}));
	}

	private void subscribeActivityAlert()
	{
		// Counts archive items newer than the cached archive read date. Errors are ignored and
		// leave the badge as it is.
		addDisposable(ApiClient.getService().getArchiveFeedCount(CacheManager.getInstance()
				.getArchiveReadDate()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Integer>()
		{
			@Override
			public void onSuccess(Integer count)
			{
				// A null or zero count hides the badge, so this can also clear a badge set by
				// loadBootstrapData.
				nav_activity_alert.setVisibility((count != null && count > 0)
						? View.VISIBLE
						: View.GONE);
			}

			@Override
			public void onError(Throwable e)
			{

			}
		}));
	}

	private int getScreenHeight()
	{
		Point p = new Point();
		// getRealSize includes the system bars, so the offsets in prepareIntroLayout push the bars
		// past the visible edge.
		getWindowManager().getDefaultDisplay().getRealSize(p);
		return p.y;
	}

	private void loadBootstrapData()
	{
		// A failed request is ignored, so the screen keeps its default badges and zoom threshold.
		addDisposable(ApiClient.getService().getBootstrap("android",
				91, CacheManager.getInstance()
						.getArchiveReadDate())
				.subscribeWith(new io.reactivex.observers.DisposableSingleObserver<BootstrapData>()
				{
					@Override
					public void onSuccess(BootstrapData bootstrapData)
					{
						if (bootstrapData != null)
						{
							if (bootstrapData.hasClanNotifications())
							{
								nav_clan_alert.setVisibility(View.VISIBLE);
							}

							// A non-null newest version always reaches showAppVersionDialog, which
							// itself decides whether to show anything.
							if (bootstrapData.getNewestAppVersion() != null)
							{
								showAppVersionDialog(bootstrapData.getNewestAppVersion());
							}

							if (bootstrapData.getLatestNewsDate() != null
									&& bootstrapData.getLatestNewsDate()
									.isAfter(CacheManager.getInstance().getNewsReadDate()))
							{
								nav_activity_alert.setVisibility(View.VISIBLE);
								hasNewActivity = true;
							}

							// Only a positive zoom level is stored and forwarded to an attached
							// fragment; zero or less keeps the current threshold.
							if (bootstrapData.getGridZoomLevelFields() > 0.0f)
							{
								CacheManager.getInstance().setMapFieldZoom(bootstrapData
										.getGridZoomLevelFields());
								if (mapFragment != null)
								{
									mapFragment.setZoomThreshold(bootstrapData.getGridZoomLevelFields());
								}
							}

							// The counts must be stored before updateAttackAnimation, because that
							// method reads the attack and challenge flags from CacheManager.
							CacheManager.getInstance().setReceivedCounts(bootstrapData.getBesiegedFieldCount(),
									bootstrapData.getActiveChallengesAsChallengeeCount());
							updateAttackAnimation();

							if (bootstrapData.hasArchiveNotifications())
							{
								nav_activity_alert.setVisibility(View.VISIBLE);
							}

							CacheManager.getInstance().setFavoriteCount(bootstrapData
									.getFavouriteFieldCount());

							fab_clan_challenge_img.setImageResource(bootstrapData
									.hasActiveClanChallenge() ? R.drawable.ic_clan_challenge_active :
									R.drawable.ic_clan_challenge);
							CacheManager.getInstance().setRwDailyCount
									(bootstrapData
											.getRewardedVideoDailyCount());
							CacheManager.getInstance().setRwDailyLimit
									(bootstrapData.getRewardedVideoDailyLimit());
						}
					}

					@Override
					public void onError(Throwable e)
					{
						// Ignore
					}
				}));
	}

	private void openPlayStore()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
				"market://details?id=com.lorrodex.teritorio"));
		// When no app can handle the link, the tap does nothing.
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			// No app can handle market links
		}
	}

	@Override
	public void showOccupyToast()
	{
		super.showOccupyToast();
		// Occupying a field changes the user's stats, so the profile is fetched again after the
		// base toast.
		refreshUser();
	}

	public void onCloseRequested()
	{
		finish();
	}

	private void showRewardVideo()
	{
		// The same decoded id names the video and is passed to buildRewardKey for the key
		// submitted with submitTokenReward.
		String videoId = TextCodec.decode("vz3fe22c0faa194846bb");
		showRewardVideo(
				videoId,
				R.string.reward_video_gold_title,
				R.string.reward_video_gold_description,
				R.drawable.ic_reward_video_gold,
				ApiClient.getService().submitTokenReward(buildRewardKey(videoId)),
				new ResultCallback()
				{
					@Override
					public void onMessage(String message)
					{
						showToast(getString(R.string.reward_video_gold_rewarded,
								message));
					}
				});
	}

	private String currentLocationString()
	{
		if (getCurrentLocation() != null)
		{
			// Built as "latitude,longitude"; the getter is called three times, so each call must
			// return the same fix.
			return String.format("%s,%s", getCurrentLocation().getLatitude(), getCurrentLocation().getLongitude());
		}
		else
		{
			return null;
		}
	}

	@Override
	protected void onDialogDismissed()
	{
		// Dialogs can change the user's balance or state, so the profile is fetched again when one
		// closes.
		refreshUser();
	}

	@Override
	protected void initSounds()
	{
		// Registered before super.initSounds() so the base class sees these ids when it runs; the
		// intro and the collect flow play them.
		addSoundId(R.raw.impact_fx);
		addSoundId(R.raw.map_open);
		addSoundId(R.raw.menu_special_click);
		addSoundId(R.raw.gold);
		super.initSounds();
	}

	@Override
	public void onSoundsLoaded()
	{
		// This is the second way into the intro. If prepareIntroLayout started it already,
		// mapFragment is set and this does nothing.
		if (introPending && mapFragment == null)
		{
			startIntro();
		}
	}

	@Override
	public void onRefresh()
	{
		main_btn.setImageResource(R.drawable.nav_t);
		Interpolator interpolator = new android.support.v4.view.animation.FastOutSlowInInterpolator();
		// Animating translationY to 0 undoes the offsets set with setY in prepareIntroLayout,
		// returning each bar to its layout position.
		ObjectAnimator mainBtnAnimator = ObjectAnimator.ofFloat(main_btn,
				"translationY", 0);
		mainBtnAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				super.onAnimationEnd(animation);
				// The main button becomes clickable only once it has settled, since
				// prepareIntroLayout disabled it.
				main_btn.setEnabled(true);
				fadeInView(main_btn_line);
			}
		});

		ObjectAnimator topBarAnimator = ObjectAnimator.ofFloat(actionbar,
				"translationY", 0);
		topBarAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				fadeInView(avatar);
				fadeInView(actionbar_attack_item);
				fadeInView(actionbar_user_level);
				fadeInView(actionbar_gold_item);
				fadeInView(actionbar_collect_gold_item);
				updateUserViews();
			}
		});

		ObjectAnimator navBarAnimator = ObjectAnimator.ofFloat(nav_bar,
				"translationY", 0);
		navBarAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				for (int i = 0; i < nav_bar.getChildCount(); i++)
				{
					fadeInView(nav_bar.getChildAt(i));
				}
			}
		});

		// The duration and interpolator set on the set apply to all three child animators, which
		// play together.
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(600);
		animatorSet.setInterpolator(interpolator);
		animatorSet.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				map_holder.setVisibility(View.VISIBLE);
				actionContainer.setVisibility(View.VISIBLE);
				// The location button only appears if a fix exists when the intro finishes.
				if (getCurrentLocation() != null)
				{
					fab_location.setVisibility(View.VISIBLE);
				}
				fab_search.setVisibility(View.VISIBLE);
				updateTimeoutIndicator();
				showCollectGoldTutorial();
				// Removing the window background avoids drawing it under the now-visible map.
				getWindow().setBackgroundDrawable(null);
				handleIntentExtras();
				if (user != null)
				{
					AppRater.maybeShowRateDialog(MapActivity.this);
				}
			}

		});
		animatorSet.playTogether(mainBtnAnimator, topBarAnimator, navBarAnimator);
		animatorSet.start();
		playSound(R.raw.map_open);
		// Set while the animations are still running, so onResume can do its post-intro work even
		// if it runs before they finish.
		introStarted = true;
	}

	public void showSkillTutorial()
	{
		if (user != null && user.isUserLevelEqualOrGreater(3))
		{
			int text;
			String tag;
			// The leadership hint shows when no daily conquers remain, for example a limit of 5
			// with 5 used.
			if (user != null && user
					.getConquersDailyLimit() - user
					.getConquersDailyCount() == 0 && TutorialManager.getInstance()
					.shouldShowShowcase(this, "leadership_skill"))
			{
				text = R.string.tutorial_leadership_skill;
				tag = "leadership_skill";
			}
			else if (TutorialManager.getInstance().isRegistered("mobility_skill") &&
					TutorialManager.getInstance().shouldShowShowcase(this, "mobility_skill"))
			{
				text = R.string.tutorial_mobility_skill;
				tag = "mobility_skill";
				// After the mobility hint is chosen it is unregistered, so isRegistered fails on
				// later calls and the hint is offered only once.
				TutorialManager.getInstance().unregister("mobility_skill");
			}
			else
			{
				return;
			}
			showTutorialText(tag, text);
		}
	}

	void startIntro()
	{
		// The cast requires the drawable to be an AnimationDrawable; the frame animation starts
		// before the map fragment is attached.
		main_btn.setImageResource(R.drawable.nav_t_animated);
		((AnimationDrawable) main_btn.getDrawable()).start();
		playSound(R.raw.impact_fx);
		attachMapFragment();
	}

	public void refreshUser()
	{
		addDisposable(ApiClient.getService().getMe().subscribeWith
				(new io.reactivex.observers.DisposableSingleObserver<Response<User>>()
				{
					@Override
					public void onSuccess(Response<User> response)
					{
						if (response.isSuccessful())
						{
							// A successful response replaces the user and the cache even if the
							// body is null; updateUserViews and updateTimeoutIndicator both handle
							// a null user.
							user = response.body();
							CacheManager.getInstance().setUser(user);
							updateUserViews();
							updateTimeoutIndicator();
						}
					}

					@Override
					public void onError(Throwable e)
					{
						showNetworkError(e);
					}
				}));
	}

	public void openSearch()
	{
		// Request code 456 is matched in onActivityResult to handle the search result.
		startActivityForResult(new Intent(this, SearchActivity.class), 456);
	}

	public void showTutorialText(String tag, int text)
	{
		TextView descriptionView = TutorialManager.getInstance()
				.createBuilder(this, tag)
				.setLayout(R.layout.tutorial_avatar)
				.setDismissible(true)
				.setAnchor(avatar, UiUtils.dpToPx(this, 4))
				.show()
				.findViewById(R.id.tutorial_text);
		// The string resource is read as HTML, so markup in the tutorial text is rendered.
		descriptionView.setText(Html.fromHtml(getString(text)));
	}

	@Override
	protected LocationRequest createLocationRequest()
	{
		LocationRequest request = new LocationRequest();
		// Interval of one minute, with the fastest interval at 1 ms so updates delivered sooner
		// are not throttled.
		request.setPriority(100);
		request.setFastestInterval(1L);
		request.setInterval(60 * 1000L);
		return request;
	}

	protected boolean isLocationRequired()
	{
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 654)
		{
			// A request coming back with code 654 and a field opens that field only if the
			// fragment is still added.
			if (data != null && data
					.getParcelableExtra("field") != null)
			{
				Field field = data.getParcelableExtra("field");
				if (mapFragment != null && mapFragment.isAdded())
				{
					mapFragment.showField(field);
				}
			}
		}

		// 456 is the request code used by openSearch. A returned user takes precedence
		// over coordinates.
		if (resultCode == RESULT_OK && requestCode == 456 &&
				data != null)
		{
			if (mapFragment != null && mapFragment.isAdded())
			{
				if (data.getParcelableExtra("user") != null)
				{
					User user = data.getParcelableExtra("user");
					openUserById(user);
				}
				else
				{
					// A missing extra defaults to 0, and a zero latitude or zero longitude skips
					// the camera move, so points on the equator or the prime meridian are ignored.
					double latitude = data.getDoubleExtra("latitude", 0d);
					double longitude = data.getDoubleExtra("longitude", 0d);
					if (latitude != 0d && longitude != 0d)
					{
						mapFragment.moveCamera(latitude, longitude);
					}
				}
			}
		}
	}

	private void updateTimeoutIndicator()
	{
		if (user != null && user.isTimeoutActive())
		{
			timeout_indicator.setAnimation("animations/timeout.json");
			timeout_indicator.playAnimation();
			timeout_indicator_container.setVisibility(View.VISIBLE);
		}
		else
		{
			// Clearing the drawable stops the animation frames from staying in the hidden view.
			timeout_indicator.setImageDrawable(null);
			timeout_indicator_container.setVisibility(View.GONE);
		}
	}

	/* Reads "latitude,longitude" from the scheme specific part, ignoring any query */
	private LatLng parseLatLng(Intent intent)
	{
		// An intent without data, such as a normal launch, gives null; attachMapFragment and
		// onNewIntent both rely on this.
		Uri data = intent.getData();
		if (data != null)
		{
			String uri = data.getEncodedSchemeSpecificPart();
			if (uri != null)
			{
				// Takes the text before the first comma as latitude and the text up to any "?" as
				// longitude, so "48.85,2.35?z=10" gives 48.85 and 2.35. With no comma it returns
				// null. A part that is not a number also gives null.
				int commaIndex = uri.indexOf(",");
				if (commaIndex != -1)
				{
					int queryIndex = uri.indexOf("?");
					try
					{
						double latitude = Double.parseDouble(uri.substring(0, commaIndex));
						double longitude = Double.parseDouble(uri.substring(commaIndex + 1,
								queryIndex == -1 ? uri.length() : queryIndex));
						return new LatLng(latitude, longitude);
					}
					catch (NumberFormatException e)
					{
						return null;
					}
				}
			}
		}
		return null;
	}
}
