/*
 * Shows one map field, located by latitude and longitude, and offers different controls depending
 * on who views it. The field's owner can upgrade protection and store levels, switch the boost and
 * the timeout on or off, rename the field and bookmark it. Other viewers can attack the field,
 * open a chat with the owner or view the field on the map. loadField fetches the field together
 * with the device position, stores it in `field`, and then bindField and bindOwner build the
 * screen from it. Every change request replaces `field` with the server's copy and binds it again.
 * While the owner's field has a running timer, a Handler task updates the countdowns once per
 * second.
 */
package com.lorrodex.teritorio.ui.fields;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.styled.text.StyledTextBuilder;
import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.PageUrls;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.util.ResultCallback;
import com.lorrodex.teritorio.data.util.StringUtils;
import com.lorrodex.teritorio.data.util.TimeUtils;
import com.lorrodex.teritorio.data.models.AttackData;
import com.lorrodex.teritorio.data.models.Field;
import com.lorrodex.teritorio.data.models.Quest;
import com.lorrodex.teritorio.data.models.TimeoutData;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.LocationActivity;
import com.lorrodex.teritorio.ui.attack.AttackDataStore;
import com.lorrodex.teritorio.ui.map.MapDialogActivity;
import com.lorrodex.teritorio.ui.tutorial.TutorialManager;
import com.lorrodex.teritorio.ui.util.UiUtils;
import com.lorrodex.teritorio.ui.widget.ConfirmDialog;
import com.lorrodex.teritorio.ui.widget.FieldAttackInfoView;
import com.lorrodex.teritorio.ui.widget.FieldUpgradeButtonSmall;
import com.lorrodex.teritorio.ui.widget.GoldView;
import com.lorrodex.teritorio.ui.widget.UserAvatarView;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import retrofit2.Response;

public class FieldSingleActivity extends LocationActivity {

	/**
	 * These keys name both the launching Intent extras and the saved-state entries, so a recreated
	 * activity reopens the same coordinates; a missing value becomes 0.
	 */
	private static final String EXTRA_LATITUDE = "latitude";
	private static final String EXTRA_LONGITUDE = "longitude";

	/**
	 * Toast texts shown after a favourite toggle, chosen by the flag that was requested rather
	 * than the one the server returned.
	 */
	@BindString(R.string.field_favourite_removed) String removedFromFavourites;
	@BindString(R.string.field_favourite_added) String addedToFavourites;

	@BindView(R.id.filed_separator) View filed_separator;
	@BindView(R.id.field_level) TextView field_level;
	@BindView(R.id.field_rating) RatingBar field_rating;

	@BindView(R.id.field_name_input) TextView field_name_input;

	@BindView(R.id.avatar) UserAvatarView avatar;
	@BindView(R.id.username) TextView username;
	@BindView(R.id.title_name) TextView title_name;
	@BindView(R.id.team_photo) ImageView team_photo;
	@BindView(R.id.teamname) TextView teamname;
	@BindView(R.id.clanname) TextView clanname;

	@BindView(R.id.level_upgrade_holder) View level_upgrade_holder;
	@BindView(R.id.upgrade_level) TextView upgrade_level;
	@BindView(R.id.level_upgrade_time) TextView level_upgrade_time;
	@BindView(R.id.level_loader_progress) ImageView level_loader_progress;

	@BindView(R.id.field_boost_container) View field_boost_container;
	@BindView(R.id.filed_boost_image) LottieAnimationView filed_boost_image;
	@BindView(R.id.field_boost_timer) TextView field_boost_timer;
	@BindView(R.id.field_timeout_container) View field_timeout_container;
	@BindView(R.id.filed_timeout_image) LottieAnimationView filed_timeout_image;
	@BindView(R.id.field_timeout_timer) TextView field_timeout_timer;

	@BindView(R.id.filed_actions_container) View filed_actions_container;
	@BindView(R.id.filed_add_bookmark) ImageView filed_add_bookmark;
	@BindView(R.id.field_attack_info_view) FieldAttackInfoView field_attack_info_view;

	@BindView(R.id.field_single_scroll_container) ScrollView field_single_scroll_container;
	@BindView(R.id.field_progress) View field_progress;
	@BindView(R.id.stadion_bg) ImageView stadion_bg;
	@BindView(R.id.action_new_chat) View action_new_chat;
	@BindView(R.id.upgrade_protection_container) View upgrade_protection_container;
	@BindView(R.id.upgrade_protection_level_btn) FieldUpgradeButtonSmall upgrade_protection_level_btn;
	@BindView(R.id.upgrade_protection_level_instant_container) View upgrade_protection_level_instant_container;
	@BindView(R.id.upgrade_protection_level_instant_text) TextView upgrade_protection_level_instant_text;
	@BindView(R.id.upgrade_protection_level_instant_btn) TextView upgrade_protection_level_instant_btn;
	@BindView(R.id.actionbar_gold_item) GoldView actionbar_gold_item;

	@BindView(R.id.attack_btn) Button attack_btn;
	@BindView(R.id.show_on_map_btn) Button show_on_map_btn;

	@BindView(R.id.store_summary) View store_summary;
	@BindView(R.id.store_items_num) TextView store_items_num;
	@BindView(R.id.store_daily_income) TextView store_daily_income;
	@BindView(R.id.store_item_views) RecyclerView store_item_views;

	@BindView(R.id.rename_btn) Button rename_btn;
	/**
	 * Kept so that opening the dialog again first dismisses the previous one, and so that
	 * onDestroy can dismiss it.
	 */
	AlertDialog renameDialog;

	/**
	 * The latest field copy from the server, null until the first load succeeds. Most click
	 * handlers and setup methods use it without a null check, so they are only reachable after
	 * bindField has run.
	 */
	private Field field;
	private StoreItemsAdapter storeAdapter;
	private LinearLayoutManager storeLayoutManager;

	private final Handler handler = new Handler();
	/**
	 * Updates all countdowns, then schedules itself again one second later, so the chain runs
	 * until removeCallbacks is called. bindOwner removes it before deciding whether to post it
	 * again, and onDestroy removes it for good.
	 */
	private final Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			tickTimers();
			handler.postDelayed(refreshTask, 1000L);
		}
	};

	/**
	 * Coordinates of the field shown, read once in onCreate; the server request and coordinateKey
	 * are both built from them.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Built by string concatenation of the two doubles, so 52.5 and 13.4 give "52.5,13.4". It is
	 * matched against AttackDataStore keys and used as the notification tag.
	 */
	private String coordinateKey;
	/**
	 * Shared by the timeout dialog and the store upgrade dialog; whichever was shown last is the
	 * one onDestroy dismisses.
	 */
	AlertDialog timeoutDialog;

	/**
	 * Besieging user reported by the last getField load. Change requests sent through
	 * runFieldRequest do not update it, so it keeps the value from the last full load.
	 */
	private User attacker;
	/**
	 * True while a getField request is in flight. Both outcomes clear it. Other requests neither
	 * set nor check it.
	 */
	private boolean requestPending;

	private void loadField() {
		// Drops overlapping calls, for example when onResume and handleLocation both fire before
		// the first response arrives.
		if (requestPending) return;
		requestPending = true;
		// The server receives the field's coordinates and the viewer's current position as two
		// formatted strings.
		String fieldIdentity = formatCoordinates(latitude, longitude);
		String locationIdentity = formatLocation(getCurrentLocation());
		addDisposable(ApiClient.getService().getField(fieldIdentity, locationIdentity).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Field>>() {
            @Override
            public void onError(Throwable throwable) {
                // The progress view is hidden on both outcomes, and nothing in this class makes it
                // visible again, so it only covers the first load.
                field_progress.setVisibility(View.GONE);
                requestPending = false;

                showNetworkError(throwable);
            }

            @Override
            public void onSuccess(Response<Field> response) {
                field_progress.setVisibility(View.GONE);
                requestPending = false;

                if (response.isSuccessful() && response.body() != null) {
                    field = response.body();
                    // An ownerless field closes the screen. Because `field` is already set at this
                    // point, finish still returns it as the activity result.
                    if (field.getOwner() == null) {
                        finish();
                        return;
                    }
                    // Stored before bindField, because binding the current user's field
                    // calls bindAttackInfo, which reads this value for the siege info view.
                    attacker = field.getAttacker();
                    bindField();

                    // In training mode, every successful load gets a chance to show one tutorial.
                    if (CacheManager.getInstance().isTrainingMode()) {
                        showTutorial();
                    }
                } else {
                    handleError(response);
                }
            }
        }));
	}

	/**
	 * True when the screen was opened with an attacker_id extra, or when the loaded field reports
	 * a besieging user.
	 */
	private boolean hasAttacker() {
		return getIntent().hasExtra("attacker_id") || (field != null && field.getAttacker() != null);
	}

	private void bindField() {
		// Binding is skipped until a field is loaded, because every later step reads it.
		if (field == null) return;
		// The background drawable's level follows the protection level, so protection level 3
		// calls setLevel(3).
		stadion_bg.getDrawable().setLevel(field.getCurrentProtectionLevel());
		field_level.setText(String.format("%s",field.getCurrentProtectionLevel()));

		field_rating.setVisibility(View.VISIBLE);
		// Shows one star per possible level with whole-star steps; with a maximum of 5 and a
		// current level of 3, three of five stars are filled.
		field_rating.setStepSize(1);
		field_rating.setNumStars(field.getMaxProtectionLevel());
		field_rating.setRating(field.getCurrentProtectionLevel());

		updateDistanceButton();

		filed_actions_container.setVisibility(View.VISIBLE);
		// An active boost plays the animation and shows its timer. When the countdown reaches
		// zero, tickTimers puts back the static image used here.
		if (field.isBoostActive()) {
			filed_boost_image.setAnimation("animations/power_up.json");
			filed_boost_image.playAnimation();
			field_boost_timer.setVisibility(View.VISIBLE);
		} else {
			filed_boost_image.setImageResource(R.drawable.field_power_up);
			field_boost_timer.setVisibility(View.GONE);
		}
        if (field.isTimeoutActive()) {
            filed_timeout_image.setAnimation("animations/timeout.json");
            filed_timeout_image.playAnimation();
            field_timeout_timer.setVisibility(View.VISIBLE);
        } else {
            filed_timeout_image.setImageResource(R.drawable.field_timeout);
            field_timeout_timer.setVisibility(View.GONE);
        }

        // A field without a name shows the default name string instead.
        field_name_input.setText(field.getName() != null ? field.getName() : getString(R.string.field_default_name));
        // bindOwner decides whether the viewer gets the owner's controls or the visitor's
        // controls.
        if (field.getOwner() != null) {
			bindOwner(field.getOwner());
		}
	}

	private void updateDistanceButton() {
		// Needs both a location fix and a loaded field. Otherwise the button stays as it is;
		// onCreate starts it hidden.
		if (getCurrentLocation() == null || field == null) return;
		show_on_map_btn.setVisibility(View.VISIBLE);
		show_on_map_btn.setText(field.getFormattedDistance(getCurrentLocation()));
	}

	/**
	 * Runs on every bind of the owner's field and registers the listeners again. The handlers read
	 * `field` when clicked, so they always act on the latest copy.
	 */
	private void setupUpgradeButtons() {
		upgrade_protection_container.setVisibility(View.VISIBLE);
		upgrade_protection_level_btn.setField(field);
		upgrade_protection_level_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playClickSound();
				// While an upgrade is running, a click offers to cancel it. Otherwise, if a next
				// level exists, it offers the upgrade. At the maximum level the click only plays
				// the sound.
				if (field.isProtectionUpgradeInProgress()) {
					String cancelTitle = getString(R.string.field_cancel_upgrade);
					String cancelDescription = getString(R.string.action_confirm);
					showConfirmDialog(cancelTitle, cancelDescription, new ConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirm() {
							cancelProtectionUpgrade();
						}
					});
				} else if (field.getNextProtectionLevel() != null) {
					String upgradeTitle = getString(R.string.upgrade_to_level, field.getNextProtectionLevel().getLevel());
					String upgradeDescription = getString(R.string.field_upgrade_action, StringUtils.formatWithSuffix(field.getNextProtectionLevelPrice()));
					// A reward video is offered while at least two levels remain and a daily
					// reward is left. With a maximum of 5, level 3 gives 5 - 3 = 2 and gets the
					// video offer; level 4 gives 1 and falls through to the gold confirmation.
					if (field.getMaxProtectionLevel() - field.getCurrentProtectionLevel() >= 2
							&& CacheManager.getInstance().hasDailyRewardLeft()) {
						// The same built id names the video and is turned into the reward key sent
						// with the reward protection request.
						String rewardId = PageUrls.buildUrl("vzbca32f6a024e488bac");
                        // onMessage reloads the field after the reward, onStart starts the normal
                        // paid upgrade, and getTitle supplies the gold-price text. preloadAd
                        // returns false, so no ad is preloaded.
                        showRewardVideo(rewardId,
												R.string.reward_video_protection_title,
												R.string.reward_video_protection_description,
												R.drawable.ic_reward_video_protection,
												ApiClient.getService().rewardFieldProtection(buildRewardKey(rewardId), formatFieldCenter(field)),
												new ResultCallback() {
														@Override
														public void onMessage(String message) {
															loadField();
														}

														@Override
														public boolean preloadAd() {
															return false;
														}

														@Override
														public String getTitle() {
															return upgradeDescription;
														}

														@Override
														public void onStart() {
															upgradeProtection(false);
														}
												}
								);
					} else {
						showIconConfirmDialog(upgradeTitle, upgradeDescription, R.drawable.gold, new ConfirmDialog.ConfirmListener() {
							@Override
							public void onConfirm() {
								upgradeProtection(false);
							}
						});
					}
				}
			}
		});
		// When the button's countdown ends, the level views are refreshed from the field at hand,
		// and then a reload fetches the server's state.
		upgrade_protection_level_btn.setUpgradeButtonListener(new FieldUpgradeButtonSmall.UpgradeListener() {
			@Override
			public void onUpgradeFinished() {
				stadion_bg.getDrawable().setLevel(field.getCurrentProtectionLevel());
				field_level.setText(String.format("%s",field.getCurrentProtectionLevel()));
				field_rating.setRating(field.getCurrentProtectionLevel());

				loadField();
			}
		});
		// The upper-cased text shrinks every character except the last two to 80%, so the end of
		// the string keeps full size.
		SpannableString slogan = new SpannableString(getString(R.string.upgrade_to_level, field.getMaxProtectionLevel()).toUpperCase());
		slogan.setSpan(new RelativeSizeSpan(0.8f), 0, slogan.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		upgrade_protection_level_instant_text.setText(slogan);
		upgrade_protection_level_instant_btn.setText(StringUtils.formatWithSuffix(field.getInstantMaxProtectionLevelPrice()));
		upgrade_protection_level_instant_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playClickSound();
				String instantTitle = getString(R.string.field_protection_upgrade_instant_desc);
				String instantDescription = getString(R.string.field_upgrade_action, StringUtils.formatWithSuffix(field.getInstantMaxProtectionLevelPrice()));
				showIconConfirmDialog(instantTitle, instantDescription, R.drawable.ic_instant, new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm() {
						upgradeProtection(true);
					}
				});
			}
		});

		// The instant upgrade option is hidden while the small button reports a pending upgrade,
		// or when the current level already equals the maximum.
		int instantVisibility = upgrade_protection_level_btn.isUpgradePending() || field.getMaxProtectionLevel() == field.getCurrentProtectionLevel() ? View.GONE : View.VISIBLE;
		upgrade_protection_level_instant_container.setVisibility(instantVisibility);
	}

	/**
	 * Shared path for change requests. On a successful response with a body, it replaces `field`,
	 * binds it again and, in training mode, reloads quests. On a failed response, errorHandler
	 * gets the first chance: returning true stops there, while false or a null handler falls back
	 * to handleError. Network errors always go to showNetworkError.
	 */
	private void runFieldRequest(io.reactivex.Single<Response<Field>> request, final ErrorHandler errorHandler) {
		showProgress();
		addDisposable(request.subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Field>>() {
			@Override
			public void onSuccess(Response<Field> response) {
				dismissProgress();

				if (response.isSuccessful()) {
					// A successful response with an empty body leaves the old field on screen.
					if (response.body() != null) {
						field = response.body();
						bindField();

						if (CacheManager.getInstance().isTrainingMode()) {
							loadQuests(null);
						}
					}
				} else if (errorHandler == null || !errorHandler.handleError(response)) {
					handleError(response);
				}
			}

			@Override
			public void onError(Throwable throwable) {
				dismissProgress();

				showNetworkError(throwable);
			}
		}));
	}

	/**
	 * Operation code 1 marks a rename, and the field's current favourite flag is sent unchanged.
	 */
	private void renameField(String name) {
		updateField(name, true, field.isFavourite(), 1);
	}

	/**
	 * Rename and favourite toggle share one endpoint that takes the name and the favourite flag
	 * together. forRename rejects an empty name before any request is sent. Operation 2 is the
	 * favourite toggle, which adds a toast and a change to the favourite count.
	 */
	private void updateField(String name, boolean forRename, final boolean isFavorite, final int operation) {
		if (forRename && TextUtils.isEmpty(name)) {
			showToast(getString(R.string.field_rename_empty_name));
			return;
		}

		showProgress();
		addDisposable(ApiClient.getService().updateField(formatFieldCenter(field), name, isFavorite).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Field>>() {
            @Override
            public void onError(Throwable throwable) {
                dismissProgress();

                showNetworkError(throwable);
            }

            @Override
            public void onSuccess(Response<Field> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    field = response.body();
                    bindField();
                    if (operation == 2) {
                        // The toast follows the requested flag, while the count follows the
                        // returned field: +1 if it is now a favourite, -1 if not.
                        String message = isFavorite ? addedToFavourites : removedFromFavourites;
                        showToast(message);

                        CacheManager.getInstance().addFavoriteCount(field.isFavourite() ? 1 : -1);
                    }
                } else {
                    handleError(response);
                }
            }
        }));
	}

	/**
	 * The cancel request uses default error handling, with no gold or reload special cases.
	 */
	private void cancelProtectionUpgrade() {
		App.getInstance().trackAction("territory_build_def_cancel");
		runFieldRequest(ApiClient.getService().removeFieldProtection(formatFieldCenter(field)), null);
	}

	private void updateUpgradeLevelView() {
		// Hidden when no protection upgrade is running or the field is besieged. Otherwise it
		// needs a non-null next protection level to read the target number.
		if (!field.isProtectionUpgradeInProgress() || field.isBesieged()) {
			level_upgrade_holder.setVisibility(View.GONE);
			return;
		}
		level_upgrade_holder.setVisibility(View.VISIBLE);

		// Shows the level label with the target level on a new line at double size; a next level
		// of 4 appends "\n4".
		StyledTextBuilder number_text = new StyledTextBuilder(getString(R.string.field_level))
						.append(String.format(Locale.US, "\n%d", field.getNextProtectionLevel().getLevel()), new RelativeSizeSpan(2f));
		upgrade_level.setText(number_text);
	}

	/**
	 * Called once from onCreate, so the adapter and the layout manager exist before any field is
	 * bound. Each callback ignores clicks while the activity is finishing.
	 */
	private void setupStoreList() {
		storeAdapter = new StoreItemsAdapter(this, new StoreItemsAdapter.ProfitActionListener() {
			@Override
			public void onUpgradeClick(final Field targetField) {
				if (isFinishing()) return;

				playClickSound();
				// Before the store upgrade dialog, a timeout prompt may appear, but only if
				// cancelling the timeout would refund more than zero. onResult opens the dialog
				// whatever the cancel flag is.
				checkTimeoutThen(new BaseActivity.TimeoutHandler() {
					@Override
					public boolean canShowTimeout(TimeoutData data) {
						return data.getCancellationRefund() > 0;
					}

					@Override
					public void onResult(boolean cancel) {
						showProfitUpgradeDialog(targetField);
					}
				});
			}

			@Override
			public void onUpgradeCancelClick(Field field) {
				if (isFinishing()) return;

				playClickSound();
				String cancelTitle = getString(R.string.field_cancel_upgrade);
				String cancelDescription = getString(R.string.action_confirm);
				showConfirmDialog(cancelTitle, cancelDescription, new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm() {
						cancelStoreUpgrade();
					}
				});
			}

			@Override
			public void onUpgradeFinished(Field field) {
				if (!isFinishing()) {
					loadField();
				}
			}
		});
		// The list scrolls horizontally and prefetches three items. Nested scrolling is turned off
		// so vertical drags go to the outer ScrollView.
		storeLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		storeLayoutManager.setInitialPrefetchItemCount(3);
		store_item_views.setNestedScrollingEnabled(false);
		store_item_views.setLayoutManager(storeLayoutManager);
		store_item_views.setAdapter(storeAdapter);
	}

	private void scrollToCurrentProfitLevel() {
		// Marks the current field in the adapter and places the current profit level's item at the
		// list's leading edge with no offset.
		storeAdapter.setSelectedField(field);
		int items_count = field.getCurrentProfitLevelPosition();
		this.storeLayoutManager.scrollToPositionWithOffset(items_count, 0);
	}

	private void cancelStoreUpgrade() {
		// Logs and tracks the cancellation before sending the request.
		App.getInstance().logEvent("territory_cancel_store_upgrade");
		App.getInstance().trackAction("territory_build_shop_cancel");

		runFieldRequest(ApiClient.getService().removeFieldProfit(formatFieldCenter(field)), null);
	}

	private void setupBoostButton() {
		// Turns the boost off after a confirmation, or offers to turn it on for the boost price in
		// gold. The price is cast to long for formatting.
		field_boost_container.setVisibility(View.VISIBLE);
		field_boost_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (field.isBoostActive()) {
					App.getInstance().trackAction("territory_power_up_off");
					String title = getString(R.string.field_power_up_deactivate_title);
					String description = getString(R.string.field_power_up_deactivate_action);
					showConfirmDialogWithFlag(title, description, true, new ConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirm() {
							App.getInstance().logEvent("power_up_off");
							deactivateBoost();
						}
					});
				} else {
					App.getInstance().trackAction("territory_power_up_on");
					String description = getString(R.string.field_power_up_activate_action, StringUtils.formatWithSuffix((long) field.getBoostPrice()));
					UiUtils.showDialog(new ConfirmDialog.Builder(FieldSingleActivity.this)
							.setTitle(getString(R.string.field_power_up_activate_title))
							.setDescriptionText(getString(R.string.field_power_up_activate_description))
							.setConfirmButton(description, R.drawable.gold)
							.setCancelText(getString(R.string.action_cancel))
							.setCancelable(true)
							.setListener(new ConfirmDialog.ConfirmListener() {
								@Override
								public void onConfirm() {
									App.getInstance().logEvent("power_up_on");
									activateBoost();
								}
							})
							.build());
				}
			}
		});
	}

	private void activateBoost() {
		// Activation uses ApiErrorHandler, so a 402 shows the no-gold dialog and a 406 reloads the
		// field. Deactivation uses the default handling.
		runFieldRequest(ApiClient.getService().boostField(formatFieldCenter(field)), new ApiErrorHandler());
	}

	private void deactivateBoost() {
		runFieldRequest(ApiClient.getService().removeFieldBoost(formatFieldCenter(field)), null);
	}

	private void setupTimeoutButton() {
		// Works like the boost control, except that switching on opens a dialog offering a short
		// or a long timeout.
		field_timeout_container.setVisibility(View.VISIBLE);
		field_timeout_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (field.isTimeoutActive()) {
					App.getInstance().trackAction("territory_timeout_off");
					String title = getString(R.string.field_time_out_deactivate_title);
					String description = getString(R.string.field_time_out_deactivate_action);
					showConfirmDialogWithFlag(title, description, true, new ConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirm() {
							deactivateTimeout();
						}
					});
				} else {
					App.getInstance().trackAction("territory_timeout_on");
					showTimeoutDialog();
				}
			}
		});
	}

	/**
	 * The buttons are looked up in onShow, because the dialog's custom view only exists once the
	 * dialog is shown. Each lookup is null-checked, and each option dismisses the dialog before
	 * sending its request.
	 */
	private void showTimeoutDialog() {
		timeoutDialog = new AlertDialog.Builder(this, R.style.DialogTheme)
				.setView(R.layout.dialog_timeout_action)
				.create();
		timeoutDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				Button shortTimeout = (Button) timeoutDialog.findViewById(R.id.timeout_short_button);
				if (shortTimeout != null) {
					// The period is divided by 60 twice to get hours for the option text, so 28800
					// becomes 8.
					String description = getString(R.string.field_time_out_activate_option, field.getShortTimeoutPeriod() / 60 / 60, StringUtils.formatWithSuffix((long) field.getShortTimeoutPrice()));
					shortTimeout.setText(description);
					shortTimeout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							timeoutDialog.dismiss();
							// The option name is sent to the server as is and also logged as the
							// "time" parameter.
							activateTimeout("SHORT");
						}
					});
				}
				Button longTimeout = (Button) timeoutDialog.findViewById(R.id.timeout_long_button);
				if (longTimeout != null) {
					String description = getString(R.string.field_time_out_activate_option, field.getLongTimeoutPeriod() / 60 / 60, StringUtils.formatWithSuffix((long) field.getLongTimeoutPrice()));
					longTimeout.setText(description);
					longTimeout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							timeoutDialog.dismiss();
							activateTimeout("LONG");
						}
					});
				}
				Button cancel_action = (Button) timeoutDialog.findViewById(R.id.timeout_cancel);
				if (cancel_action != null) {
					cancel_action.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							timeoutDialog.dismiss();
						}
					});
				}
			}
		});
		UiUtils.showDialog(timeoutDialog);
	}

	private void deactivateTimeout() {
		App.getInstance().logEvent("territory_timeout_off");
		runFieldRequest(ApiClient.getService().removeFieldTimeout(formatFieldCenter(field)), null);
	}

	private void tickTimers() {
		// Does nothing before the first load. Once started, the task keeps running even after all
		// countdowns reach zero.
		if (field == null) return;

		updateUpgradeLevelView();

		DateTime now = DateTime.now(DateTimeZone.UTC);
		upgrade_protection_level_btn.refreshCountdown(now);
		// Progress from 0 to 1 is scaled to the drawable level range of 0 to 10000, so 0.35 sets
		// level 3500.
		long protectionRemaining = field.getNextProtectionLevelRemainingTime(now);
		if (protectionRemaining > 0) {
			float progress = field.getNextProtectionLevelEndProgress(now);
			level_upgrade_time.setText(TimeUtils.formatDuration(protectionRemaining));
			level_loader_progress.getDrawable().setLevel(Math.round(progress * 10000));
			level_upgrade_holder.setVisibility(View.VISIBLE);
		} else {
			level_upgrade_holder.setVisibility(View.GONE);
		}

		// The store item after the current profit level is the one being upgraded, so with current
		// position 2 the item at position 3 gets the countdown. A holder that is not laid out
		// comes back null and is skipped.
		int profitPosition = field.getCurrentProfitLevelPosition() + 1;
		StoreItemsAdapter.StoreItemHolder holder = (StoreItemsAdapter.StoreItemHolder) store_item_views.findViewHolderForLayoutPosition(profitPosition);
		if (holder != null) {
			holder.updateCountdown(profitPosition, now);
		}

		// An expired boost or timeout is switched off locally without a server call, and its
		// static image is restored; this repeats on each later tick.
		long activityRemaining = field.getBoostRemainingTime(now);
		if (activityRemaining > 0) {
			field_boost_timer.setText(TimeUtils.formatDuration(activityRemaining));
		} else {
			field.setBoostActive(false);
			field_boost_timer.setVisibility(View.GONE);
			filed_boost_image.setImageResource(R.drawable.field_power_up);
		}

		long timeoutRemaining = field.getTimeoutRemainingTime(now);
		if (timeoutRemaining > 0) {
			field_timeout_timer.setText(TimeUtils.formatDuration(timeoutRemaining));
		} else {
			field.setTimeoutActive(false);
			field_timeout_timer.setVisibility(View.GONE);
			filed_timeout_image.setImageResource(R.drawable.field_timeout);
		}
	}

	/**
	 * Shows at most one tutorial per load, and none while another is showing. The defence tutorial
	 * is for the owner's own field when hasAttacker() is true, the attack tutorial for
	 * another team's field, and the protection tutorial only when no next protection level
	 * activation date is set.
	 */
	private void showTutorial() {
		if (TutorialManager.getInstance().isTutorialShowing(this)) return;

		User owner = field.getOwner();

		boolean isCurrentUser = isCurrentUser(owner);

		if (hasAttacker() && isCurrentUser) {
			View wrapper = TutorialManager.getInstance().createBuilder(this, null)
							.setLayout(R.layout.tutorial_field_defence)
							.addTarget(field_timeout_container)
							.addTarget(field_boost_container)
							.setDelay(200)
							.show();
			TextView textView = (TextView) wrapper.findViewById(R.id.tutorial_text);
			textView.setText(Html.fromHtml(getString(R.string.tutorial_field_defend)));
		} else if (!isCurrentUser && !isSameFavouriteTeam(owner)) {
			TutorialManager.getInstance().createBuilder(this, null)
							.setLayout(R.layout.tutorial_field_attack)
							.setAnchor(attack_btn, getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin))
							.setDelay(200)
							.show();
		} else if (field.getNextProtectionLevelActivationDate() == null) {
			showProtectionTutorial();
		}
	}

	/**
	 * Loads quests and acts only on the first BUILD_PROTECTION quest. If that quest is assigned,
	 * the view scrolls to the top and the tutorial is anchored 12 dp from the upgrade button. If
	 * it is not assigned and no quest is pending, the back button tutorial is shown instead.
	 */
	private void showProtectionTutorial() {
		loadQuests(new BaseActivity.QuestsListener() {
			@Override
			public void onQuestsLoaded(List<Quest> quests, boolean hasQuest) {
				for (Quest quest : quests) {
					if ("BUILD_PROTECTION".equals(quest.getAction())) {
						if (quest.isAssigned()) {
							field_single_scroll_container.smoothScrollTo(0, 0);
							TutorialManager.getInstance().createBuilder(FieldSingleActivity.this, null)
											.setLayout(R.layout.tutorial_field_protection)
											.setAnchor(upgrade_protection_level_btn, UiUtils.dpToPx(FieldSingleActivity.this, 12))
											.setDelay(200)
											.show();
						} else if (!hasQuest) {
							showBackButtonTutorial();
						}
						break;
					}
				}
			}
		});
	}

	/**
	 * Reuses the timeoutDialog field, so onDestroy dismisses this dialog as well. The texts come
	 * from the adapter's field, which shadows the member here, while upgradeProfit acts on the
	 * activity's `field`.
	 */
	private void showProfitUpgradeDialog(final Field field) {
		timeoutDialog = new AlertDialog.Builder(this, R.style.DialogTheme)
				.setView(R.layout.dialog_confirm_action_two)
				.create();
		timeoutDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				TextView description = (TextView) timeoutDialog.findViewById(R.id.popup_description);
				if (description != null) {
					description.setText(getString(R.string.field_profit_upgrade_confirm, field.getNextProfitLevelName()));
				}
				View upgradeInstantButton = timeoutDialog.findViewById(R.id.confirm_action_1);
				if (upgradeInstantButton != null) {
					// The instant option is shown only when the speed-up price is above zero.
					if (field.getNextProfitLevelSpeedPrice() > 0) {
						upgradeInstantButton.setVisibility(View.VISIBLE);
						upgradeInstantButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								timeoutDialog.dismiss();
								upgradeProfit(true);
							}
						});
						TextView view = (TextView) timeoutDialog.findViewById(R.id.confirm_text_1);
						if (view != null) {
							view.setText(getString(R.string.upgrade_positive_fast, StringUtils.formatWithSuffix(field.getNextProfitLevelSpeedPrice())));
						}
					} else {
						upgradeInstantButton.setVisibility(View.GONE);
					}
				}

				TextView upgradeInfo = (TextView) timeoutDialog.findViewById(R.id.confirm_action_1_description);
				if (upgradeInfo != null) {
					upgradeInfo.setText(new StyledTextBuilder(getString(R.string.upgrade_time) + " ")
									.append(TimeUtils.formatDuration(field.getNextProfitLevelPeriod() * 1000), new ForegroundColorSpan(Color.WHITE)));
					upgradeInfo.setVisibility(View.VISIBLE);
				}

				TextView priceText = (TextView) timeoutDialog.findViewById(R.id.confirm_text_2);
				if (priceText != null) {
					priceText.setText(getString(R.string.upgrade_positive, StringUtils.formatWithSuffix(field.getNextProfitLevelPrice())));
				}

				View upgradeButton = timeoutDialog.findViewById(R.id.confirm_action_2);
				if (upgradeButton != null) {
					upgradeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							timeoutDialog.dismiss();
							upgradeProfit(false);
						}
					});
				}
				Button cancel_action = (Button) timeoutDialog.findViewById(R.id.timeout_cancel);
				if (cancel_action != null) {
					cancel_action.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							timeoutDialog.dismiss();
						}
					});
				}
			}
		});
		UiUtils.showDialog(timeoutDialog);
	}

	private void toggleFavourite(boolean isFavourite) {
		// The current name is sent again with forRename false, so an empty or null name does not
		// block the toggle.
		updateField(field.getName(), false, isFavourite, 2);
	}

	/**
	 * Fills in the owner's profile, then switches the screen between the owner's mode and the
	 * visitor's mode, and sets up the attack button.
	 */
	private void bindOwner(User owner) {
		avatar.setUser(owner);
		if (owner.getFavouriteTeam() != null) {
			Glide.with(this)
							.load(owner.getFavouriteTeam().getEmblemUrl())
							.into(team_photo);
			teamname.setText(owner.getFavouriteTeam().getName());
		}
		if (owner.getUserTitle() != null) {
			title_name.setText(owner.getUserTitle().getName());
			int colorRes;
			// Title colour by level: above 10 is gold, 6 to 10 silver, and 5 or below bronze; so
			// 11 is gold, 10 silver and 5 bronze.
			if (owner.getUserTitle().getLevel() > 10) {
				colorRes = R.color.title_gold;
			} else if (owner.getUserTitle().getLevel() > 5)  {
				colorRes = R.color.title_silver;
			} else {
				colorRes = R.color.title_bronze;
			}
			title_name.setTextColor(ContextCompat.getColor(this, colorRes));
		}
		if (owner.getUsername() != null) {
			this.username.setText(owner.getUsername());
		}
		if (owner.getClan() != null && owner.getClan().getName() != null) {
			clanname.setText(owner.getClan().getName());
		}

		// Stops any running refresh chain before possibly starting a new one, so repeated binds
		// never stack two chains.
		handler.removeCallbacks(refreshTask);
		boolean currentUserField = isCurrentUser(owner);
		if (currentUserField) {
			// For the viewer's own field, the owner's token balance from the server is copied into
			// the cache before the gold view reads the cached user.
			CacheManager.getInstance().setUserTokens(owner.getTokens());
			actionbar_gold_item.setup(CacheManager.getInstance().getUser());
			actionbar_gold_item.setVisibility(View.VISIBLE);

			action_new_chat.setVisibility(View.GONE);
			rename_btn.setVisibility(View.VISIBLE);
			filed_add_bookmark.setVisibility(View.VISIBLE);

			filed_add_bookmark.setImageResource(field.isFavourite() ? R.drawable.field_bookmark : R.drawable.field_bookmark_add);

			// bindAttackInfo relies on the besieging user stored by loadField.
			// scrollToCurrentProfitLevel needs the adapter and layout manager created in onCreate.
			bindAttackInfo();
			setupUpgradeButtons();
			updateUpgradeLevelView();
			scrollToCurrentProfitLevel();
			setupBoostButton();
			setupTimeoutButton();

			store_summary.setVisibility(View.VISIBLE);
			store_items_num.setText(String.format(Locale.US, "%d", field.getCurrentProfitLevel()));
			store_daily_income.setText(String.format(Locale.US, "%d", field.getCurrentProfitLevelEarnings()));
			store_item_views.setVisibility(View.VISIBLE);
			filed_separator.setVisibility(View.VISIBLE);

			// The refresh chain starts only if a protection or store upgrade is running, or a
			// timeout or boost is active.
			boolean hasTimer = field.isProtectionUpgradeInProgress() || field.isProfitUpgradeInProgress()
											|| field.isTimeoutActive() || field.isBoostActive();
			if (hasTimer) {
				handler.post(refreshTask);
			}
		} else {
			actionbar_gold_item.setVisibility(View.GONE);
			rename_btn.setVisibility(View.GONE);
			filed_add_bookmark.setVisibility(View.GONE);
			store_summary.setVisibility(View.GONE);
			store_item_views.setVisibility(View.GONE);
			upgrade_protection_container.setVisibility(View.GONE);
			filed_separator.setVisibility(View.GONE);

			// Visitors see the field name centred. The chat button appears only outside training
			// mode.
			field_name_input.setGravity(Gravity.CENTER);
			if (!CacheManager.getInstance().isTrainingMode()) {
				action_new_chat.setVisibility(View.VISIBLE);
			}
		}

		// The attack button shows only on other users' fields outside the viewer's favourite team.
		// A besieged field gets the under-attack label and background instead of the price.
		if (!currentUserField && !isSameFavouriteTeam(owner)) {
			attack_btn.setVisibility(View.VISIBLE);
			if (field.isBesieged()) {
				attack_btn.setBackgroundResource(R.drawable.btn_romb);
				attack_btn.setText(getString(R.string.under_attack));
				attack_btn.setAlpha(1f);
			} else {
				attack_btn.setBackgroundResource(R.drawable.attack_btn_bg);
				attack_btn.setText(getString(R.string.action_attack_with_price, StringUtils.formatWithSuffix(field.getPrice())));
				// Inside this branch isSameFavouriteTeam is already false, so the button ends up
				// enabled and fully opaque.
				attack_btn.setEnabled(!isSameFavouriteTeam(owner));
				attack_btn.setAlpha(isSameFavouriteTeam(owner) ? 0.5f : 1f);
			}
		} else {
			attack_btn.setVisibility(View.GONE);
		}
	}

	private void upgradeProtection(boolean instant) {
		Bundle params = new Bundle();
		// The logged level is the target level, one above the current level; an upgrade from 2
		// logs 3.
		params.putInt("level", field.getCurrentProtectionLevel() + 1);
		App.getInstance().trackActionWithParams("Territory upgrade", params);
		App.getInstance().logEventWithParams("territory_level_upgrade", params);
		App.getInstance().trackAction("territory_build_def_start");

		runFieldRequest(ApiClient.getService().setFieldProtection(formatFieldCenter(field), instant), new ApiErrorHandler());
	}

	private void upgradeProfit(final boolean instant) {
		Bundle params = new Bundle();
		params.putInt("level", field.getCurrentProfitLevel() + 1);
		App.getInstance().trackActionWithParams("Territory profit", params);
		App.getInstance().logEventWithParams(instant ? "territory_store_instant_upgrade" : "territory_store_upgrade", params);
		App.getInstance().trackAction(instant ? "territory_build_shop_start_instant" : "territory_build_shop_start");

		// doOnSuccess runs before runFieldRequest's observer, for every HTTP response. An error
		// response has a null body and is skipped. If the returned owner has no timeout running
		// any more, the cached timeout is reset.
		runFieldRequest(ApiClient.getService().setFieldProfit(formatFieldCenter(field), instant)
						.doOnSuccess(new io.reactivex.functions.Consumer<Response<Field>>() {
							 @Override
							 public void accept(Response<Field> response) throws Exception {
								 Field updatedField = response.body();
								 if (updatedField != null && updatedField.getOwner() != null) {
									 boolean stillActive = updatedField.getOwner().isTimeoutActiveNow();
									 if (!stillActive) {
										 CacheManager.getInstance().resetTimeout();
									 }
								 }
							 }
						 }), new ApiErrorHandler());
	}

	private void activateTimeout(String name) {
		Bundle params = new Bundle();
		params.putString("time", name);
		App.getInstance().logEventWithParams("territory_timeout_on", params);

		runFieldRequest(ApiClient.getService().timeoutField(formatFieldCenter(field), name), new ApiErrorHandler());
	}

	@Override
	protected void onDialogDismissed() {
		loadField();
	}

	void bindAttackInfo() {
		// The siege panel appears only when the field is besieged and loadField found a besieging
		// user. Revenge opens that user's profile. Clan help sends a CALL_FOR_HELP call with that
		// user's id and shows a toast on success.
		if (field.isBesieged() && attacker != null) {
			field_attack_info_view.setAttacker(attacker);
			field_attack_info_view.setVisibility(View.VISIBLE);

			field_attack_info_view.setFieldAttackInfoListener(new FieldAttackInfoView.AttackInfoListener() {
				@Override
				public void onRevengeRequested(User attacker) {
					playClickSound();
					openUserById(attacker);
				}

				@Override
				public void onClanHelpRequested(User attacker) {
					playClickSound();
					showProgress();
					addDisposable(ApiClient.getService().sendCall(attacker.getId(), "CALL_FOR_HELP").subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
                        @Override
                        public void onError(Throwable throwable) {
                            dismissProgress();

                            showNetworkError(throwable);
                        }

                        @Override
                        public void onSuccess(Response<Void> response) {
                            dismissProgress();
                            if (response.isSuccessful()) {
                                showToast(getString(R.string.attack_clan_help_sent));
                            } else {
                                handleError(response);
                            }
                        }
                    }));
				}
			});
		} else {
			field_attack_info_view.setVisibility(View.GONE);
		}
	}

	@Override
	protected void showAttackToast(AttackData attackData) {
		// After the base toast, the field reloads if any stored attack key matches this field's
		// coordinateKey, ignoring case. onCreate removed this field's own key, so only events that
		// arrive later match.
		super.showAttackToast(attackData);

		Collection<String> keys = AttackDataStore.getInstance().keys();
		if (keys != null) {
			for (String key : keys) {
				if (key.equalsIgnoreCase(coordinateKey)) {
					loadField();
					break;
				}
			}
		}
	}

	@Override
	protected void handleLocation(Location location) {
		// The first location fix triggers the first load. Later fixes do not reload once a field
		// is present.
		super.handleLocation(location);

		if (field == null) {
			loadField();
		}
	}

	@Override
	public void finish() {
		// Returns the latest field copy to the caller, including when the screen closes because
		// the field has no owner.
		if (field != null) {
			Intent data = new Intent();
			data.putExtra("field", field);
			setResult(Activity.RESULT_OK, data);
		}
		super.finish();
	}

	private interface ErrorHandler {
		/**
		 * Returns true when it has dealt with the failed response, which stops the default
		 * handleError call.
		 */
		boolean handleError(Response<?> response);
	}

	// Handles the 402 and 406 response codes itself, leaves the rest to the default handling
	private class ApiErrorHandler implements ErrorHandler {
		@Override
		public boolean handleError(Response<?> response) {
			if (response.code() == 402) {
				showDefaultNoGoldDialog();
				return true;
			} else if (response.code() == 406) {
				loadField();
				return true;
			}
			return false;
		}
	}

	@OnClick(R.id.attack_btn) void attackField() {
		// An attack needs both a loaded field and a location fix. On a message result, the field's
		// price is deducted from the cached tokens before the result screen opens.
		if (field == null || getCurrentLocation() == null) return;
		App.getInstance().logEvent("territory_attack");

		playClickSound();
		confirmAttack(field, getCurrentLocation(), new BaseActivity.OccupyCallback() {
			@Override
			public void onFieldResult(Field field) {
				showOccupyToast();
			}

			@Override
			public void onMessageResult(String message) {
				CacheManager.getInstance().deductTokens(field.getPrice());
				openConquerResult(message);
			}
		});
	}

	@OnClick(R.id.avatar) void onAvatarClick() {
		playClickSound();
		if (field != null) {
			App.getInstance().trackAction("territory_profile");

			// The owner's avatar opens the viewer's own profile; any other owner's avatar opens
			// that user's profile.
			if (isCurrentUser(field.getOwner())) {
				openMyProfile();
			} else {
				openUserById(field.getOwner());
			}
		}
	}

	@OnClick(R.id.actionbar_gold_item) void onBuyGoldClick() {
		playClickSound();
		openPurchase();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_field_single);

		ButterKnife.bind(this);

		// All optional views start hidden until bindOwner decides the mode. The boost and timeout
		// containers are INVISIBLE rather than GONE, so they keep their layout space.
		actionbar_gold_item.setVisibility(View.GONE);
		attack_btn.setVisibility(View.GONE);
		rename_btn.setVisibility(View.GONE);
		filed_actions_container.setVisibility(View.GONE);
		field_boost_container.setVisibility(View.INVISIBLE);
		field_timeout_container.setVisibility(View.INVISIBLE);
		field_rating.setVisibility(View.GONE);
		upgrade_protection_container.setVisibility(View.GONE);
		store_summary.setVisibility(View.GONE);
		store_item_views.setVisibility(View.GONE);
		action_new_chat.setVisibility(View.GONE);
		show_on_map_btn.setVisibility(View.GONE);
		filed_separator.setVisibility(View.GONE);

		// Saved state takes priority over the Intent, so a recreated activity keeps its
		// coordinates.
		if (savedInstanceState != null) {
			latitude = savedInstanceState.getDouble(EXTRA_LATITUDE, 0);
			longitude = savedInstanceState.getDouble(EXTRA_LONGITUDE, 0);
		} else {
			latitude = getIntent().getDoubleExtra(EXTRA_LATITUDE, 0);
			longitude = getIntent().getDoubleExtra(EXTRA_LONGITUDE, 0);
		}
		coordinateKey = latitude + "," + longitude;
		// Removes any stored attack data for this field and cancels the notification tagged with
		// its key and id 3, since the field is now on screen.
		AttackDataStore.getInstance().remove(coordinateKey);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.cancel(coordinateKey, 3);
		}

		// No load starts here; the first request waits for onResume or handleLocation to see a
		// location.
		setupStoreList();
	}

	@Override
	protected void onDestroy() {
		// Stops the refresh chain and closes any open dialogs before the views go away.
		handler.removeCallbacks(refreshTask);
		if (timeoutDialog != null) timeoutDialog.dismiss();
		if (renameDialog != null) renameDialog.dismiss();
		super.onDestroy();
	}

	@OnClick(R.id.filed_add_bookmark) void onFavoriteClicked() {
		playClickSound();
		// Only the owner can toggle the bookmark. The logs use the state before the toggle: a
		// current favourite logs "off".
		if (field != null && isCurrentUser(field.getOwner())) {
			App.getInstance().trackAction("territory_fav_" + (field.isFavourite() ? "off" : "on"));
			App.getInstance().logEvent("favourite_territory_" + (field.isFavourite() ? "off" : "on"));
			toggleFavourite(!field.isFavourite());
		}
	}

	@OnClick(R.id.actionbar_back) void onHomeClicked() {
		playBackSound();
		finish();
	}

	@OnClick(R.id.action_new_chat) void onNewChatClick() {
		playClickSound();
		if (field != null) {
			App.getInstance().trackAction("territory_chat");

			openChat(field.getOwner());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen once a location is known. requestPending keeps
		// this from overlapping with handleLocation.
		if (getCurrentLocation() != null) {
			loadField();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putDouble(EXTRA_LATITUDE, latitude);
		outState.putDouble(EXTRA_LONGITUDE, longitude);
		super.onSaveInstanceState(outState);
	}

	@OnClick(R.id.show_on_map_btn) void showOnMapClicked() {
		playClickSound();
		if (field != null) {
			if (isCurrentUser(field.getOwner())) {
				App.getInstance().trackAction("territory_map_view");
			} else {
				App.getInstance().trackAction("territory_any_map_view");
			}
		}

		// Opens the map even before a field is loaded, in which case the extra is null. It is
		// started for a result with request code 2001.
		Intent intent = new Intent(this, MapDialogActivity.class);
		intent.putExtra("field", field);
		startActivityForResult(intent, 2001);
	}

	@OnClick(R.id.rename_btn) void showRenameDialog() {
		playClickSound();
		// Dismisses the previous rename dialog before creating a new one.
		if (renameDialog != null) {
			renameDialog.dismiss();
		}

		renameDialog = new AlertDialog.Builder(this, R.style.DialogTheme).setView(R.layout.dialog_rename_field)
				.create();
		// Views are wired in onShow, once the dialog's layout exists. The current name is appended
		// so the cursor lands after it. OK ignores empty input and leaves the dialog open;
		// otherwise it hides the keyboard, sends the rename and closes the dialog.
		renameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				final EditText nameInput = (EditText) renameDialog.findViewById(R.id.name_input);
				if (nameInput != null) {
					if (!TextUtils.isEmpty(field.getName())) {
						nameInput.append(field.getName());
					}
					nameInput.requestFocus();
				}
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager != null) {
					inputMethodManager.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
				}

				final Button okButton = (Button) renameDialog.findViewById(R.id.ok_btn);
				if (nameInput != null && okButton != null) {
					okButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!TextUtils.isEmpty(nameInput.getText())) {
								App.getInstance().trackAction("territory_rename");
								App.getInstance().logEvent("rename_territory");

								UiUtils.hideKeyboard(okButton);
								renameField(nameInput.getText().toString());
								renameDialog.dismiss();
							}
						}
					});
				}

				final Button cancelButton = (Button) renameDialog.findViewById(R.id.cancel_btn);
				if (cancelButton != null) {
					cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UiUtils.hideKeyboard(cancelButton);
							renameDialog.dismiss();
						}
					});
				}
			}
		});
		renameDialog.show();
	}
}
