/*
 * Shows the user's own fields in a paged, sortable, pull-to-refresh list and runs per-field
 * actions through the API service: protection and profit upgrades, their cancellation, favourite
 * toggling and the map view. Fields arrive page by page from loadFields. The first load, the sort
 * controls, the refresh gesture and the load-more listener all drive it by resetting or advancing
 * the shared page counter and by setting criteria and sortOrder. Each single-field response goes
 * through updateFieldInList, which patches or drops one row, and upgrade and cancel responses also
 * call loadUser to refresh the cached user and the gold view. A handler task, posted in onStart
 * and removed in onStop, ticks about once a second to update countdowns and catch finished
 * protection upgrades.
 */
package com.lorrodex.teritorio.ui.fields;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.PageUrls;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.util.ArrayUtils;
import com.lorrodex.teritorio.data.util.ResultCallback;
import com.lorrodex.teritorio.data.util.StringUtils;
import com.lorrodex.teritorio.data.util.TimeUtils;
import com.lorrodex.teritorio.data.models.Field;
import com.lorrodex.teritorio.data.models.Quest;
import com.lorrodex.teritorio.data.models.TimeoutData;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.LocationActivity;
import com.lorrodex.teritorio.ui.map.MapDialogActivity;
import com.lorrodex.teritorio.ui.tutorial.TutorialManager;
import com.lorrodex.teritorio.ui.util.UiUtils;
import com.lorrodex.teritorio.ui.widget.ConfirmDialog;
import com.lorrodex.teritorio.ui.widget.GoldView;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import retrofit2.Response;

/**
 * Serves as the refresh listener of the list and as the FieldActionListener handed to the adapter
 * in onCreate, so row buttons call back into the on...Click methods below.
 */
public class FieldsListActivity extends LocationActivity implements SwipeRefreshLayout.OnRefreshListener, FieldActionListener {
    /**
     * Each entry is the default direction for the sort label at the same position in
     * field_sort_self_labels, so this array has to stay in step with that array and with the spinner
     * positions. For example, position 1 starts as "DESC".
     */
    private static final String sortOrders[] = {"ASC", "DESC", "ASC", "DESC"};
    /**
     * SuperRecyclerView wraps the real RecyclerView with progress, refresh and load-more handling;
     * view-holder lookups go through getRecyclerView().
     */
    @BindView(R.id.list)
    SuperRecyclerView list;
    @BindView(R.id.criteria_spinner)
    AppCompatSpinner criteria_spinner;
    @BindView(R.id.sort_btn)
    ImageView sort_btn;
    @BindView(R.id.list_btn)
    ImageView list_btn;
    @BindView(R.id.gold_item)
    GoldView gold_item;

    @BindView(R.id.field_list_favorites)
    TextView favorites_view;
    @BindView(R.id.field_list_favorites_container)
    View favorites_container;

    /**
     * Sort keys sent to the server, indexed by spinner position; onCreate defaults to index 0, or
     * to index 2 in training mode, and position 3 is the one that shows the favourites counter.
     */
    @BindArray(R.array.field_sort_self_values)
    String criteriaValues[];
    @BindString(R.string.field_favourite_added)
    String favoriteAddedStr;
    @BindString(R.string.field_favourite_removed)
    String favoriteRemovedStr;
    @BindDimen(R.dimen.dropdown_offset)
    int dropdown_offset;

    /**
     * Kept as a field so tickUpgradeTimers can ask which positions are currently on screen.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Built with no Looper argument, so it posts to the thread that created the activity, the UI
     * thread, where the timer task can touch views.
     */
    private final Handler handler = new Handler();
    /**
     * Either 0 or 1, flipped by toggleListMode and passed to adapter.setDisplayMode.
     */
    private int listMode = 0;
    private FieldsListAdapter adapter;
    /**
     * One-based number of the next page to request; set back to 1 for a fresh list and advanced
     * only after a non-empty page arrives.
     */
    private int page;
    private String criteria;
    /**
     * Holds "ASC" or "DESC"; it is sent with every page request and is also what decides the sort
     * button icon.
     */
    private String sortOrder;
    /**
     * Holds the current profit dialog so its onShow listener and buttons can find views and
     * dismiss it; each call to showProfitUpgradeDialog replaces it.
     */
    private AlertDialog dialog;

    /**
     * Reposts itself one second after each run, so ticks continue until onStop removes the pending
     * callback; the delay counts from the end of a tick, so the period is slightly over one
     * second.
     */
    final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            tickUpgradeTimers();
            handler.postDelayed(refreshTask, 1000);
        }
    };

    /**
     * Requests page `page` of the user's fields for the current location, criteria and sortOrder.
     * Page 1 replaces the adapter contents and later pages append to them. A null or empty page
     * removes the load-more listener so scrolling stops asking, and onRefresh installs it again.
     */
    private void loadFields() {
        addDisposable(ApiClient.getService().getMyFields(formatLocation(getCurrentLocation()), criteria, sortOrder, page)
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<List<Field>>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        showNetworkError(throwable);
                    }

                    @Override
                    public void onSuccess(Response<List<Field>> response) {
                        if (response.isSuccessful()) {
                            final List<Field> list = response.body();
                            // Example: after a refresh page is 1, so a 20-item reply replaces the
                            // list and page becomes 2; the next load-more request asks for page 2
                            // and appends to the list.
                            if (page == 1) {
                                adapter.setFields(list);
                                adapter.notifyDataSetChanged();
                                if (list != null && list.size() > 0) {
                                    // Only scrolls when there is a row to scroll to, so an empty
                                    // first page leaves the list as it is.
                                    FieldsListActivity.this.list.getRecyclerView().scrollToPosition(0);
                                }
                            } else {
                                adapter.addFields(list);
                                // Ends the load-more spinner that the library shows while it waits
                                // for an appended page.
                                FieldsListActivity.this.list.setLoadingMore(false);
                            }
                            // The adapter is attached only after the first successful reply, so
                            // the list keeps its progress view until then; later page-1 loads call
                            // showRecycler to swap the progress view from showProgress back out.
                            if (FieldsListActivity.this.list.getAdapter() == null) {
                                FieldsListActivity.this.list.setAdapter(adapter);
                            } else if (page == 1) {
                                FieldsListActivity.this.list.showRecycler();
                            }
                            if (list != null && list.size() > 0) {
                                page++;
                            } else {
                                FieldsListActivity.this.list.removeMoreListener();
                            }
                            // In training mode every successful page also re-checks the build
                            // quest, so the tutorial arrow can appear once rows exist.
                            if (CacheManager.getInstance().isTrainingMode())
                                checkBuildQuests();
                        } else {
                            handleError(response);
                        }
                    }
                }));
    }

    /**
     * Takes the UTC time once per tick so that every row compares against the same instant. Rows
     * that are visible and have an ItemHolder update their own countdown and skip the data check.
     * Every other row, whether off screen or without a bound holder, is checked in the data: if
     * its protection upgrade is in progress with no time left, its level is raised locally, the
     * row is notified and refreshField fetches the server copy.
     */
    private void tickUpgradeTimers() {
        final DateTime time = new DateTime(DateTimeZone.UTC);
        final int firstPosition = layoutManager.findFirstVisibleItemPosition();
        final int lastPosition = layoutManager.findLastVisibleItemPosition();
        Field field;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A visible position whose holder is null falls through to the data check below, like
            // an off-screen row.
            if (i >= firstPosition
                    && i <= lastPosition) {
                final RecyclerView.ViewHolder holder = list.getRecyclerView().findViewHolderForLayoutPosition(i);
                if (holder != null
                        && holder instanceof FieldsListAdapter.ItemHolder) {
                    ((FieldsListAdapter.ItemHolder) holder).updateTime(time);
                    continue;
                } // else update field in list
            }
            field = adapter.getField(i);
            if (field.isProtectionUpgradeInProgress()
                    && field.getNextProtectionLevelRemainingTime(time) <= 0) {
                field.incrementProtectionLevel();
                adapter.notifyItemChanged(i);
                refreshField(field);
            }
        }
    }

    private void updateGoldView() {
        gold_item.setup(CacheManager.getInstance().getUser());
    }

    private void updateFavoritesCount() {
        favorites_view.setText(String.valueOf(CacheManager.getInstance().getFavoriteCount()));
    }

    /**
     * Scans the quests for the first one whose action is BUILD_PROTECTION. If it is assigned, the
     * protection tutorial shows; if it is claimed, the back-button tutorial shows. The scan stops
     * at that first match even when neither state applies.
     */
    private void checkBuildQuests() {
        loadQuests(new QuestsListener() {
            @Override
            public void onQuestsLoaded(List<Quest> quests, boolean fromCache) {
                for (Quest quest : quests) {
                    if ("BUILD_PROTECTION".equals(quest.getAction())) {
                        if (quest.isAssigned()) {
                            showProtectionTutorial();
                        } else if (quest.isClaimed()) {
                            showBackButtonTutorial();
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Logs analytics with the target level, current plus one, then asks the server to upgrade
     * protection at the field centre. On success the row is patched and the user reloaded. Code
     * 402 shows the no-gold dialog, code 406 reloads the whole list from page 1, and any other
     * code goes to the generic error handler.
     */
    private void upgradeProtection(final Field field, boolean instant) {
        Bundle extras = new Bundle();
        extras.putInt("level", field.getCurrentProtectionLevel() + 1);
        App.getAnalytics().trackEvent("Territory upgrade", extras);
        App.getAnalytics().logEvent("territory_level_upgrade", extras);
        App.getAnalytics().trackAction("territory_list_build_def_start");

        addDisposable(ApiClient.getService().setFieldProtection(formatFieldCenter(field), instant)
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Field>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        showNetworkError(throwable);
                    }

                    @Override
                    public void onSuccess(Response<Field> response) {
                        if (response.isSuccessful()) {
                            updateFieldInList(response.body());
                            // reload user from server to update gold count
                            loadUser();
                        } else if (response.code() == 402) {
                            showDefaultNoGoldDialog();
                        } else if (response.code() == 406) {
                            // A 406 reply re-reads the list from the first page, which replaces
                            // the adapter contents instead of patching one row.
                            page = 1;
                            loadFields();
                        } else {
                            handleError(response);
                        }
                    }
                }));
    }

    /**
     * The spinner position picks the direction from sortOrders, so choosing a criterion resets the
     * direction to that criterion's default even if the user flipped it earlier. Example: position
     * 1 gives "DESC" and the sort_down icon, then page 1 is reloaded behind a progress view.
     */
    private void applySort(final String criteria, final int order) {
        page = 1;
        this.criteria = criteria;
        sortOrder = sortOrders[order];
        sort_btn.setImageResource(sortOrder.equals("ASC") ? R.drawable.sort_up : R.drawable.sort_down);
        list.showProgress();
        loadFields();
    }

    /**
     * Looks only at the first two rows and anchors the tutorial arrow on the upgrade button of the
     * first one whose protection upgrade is not in progress. Example: row 0 is upgrading and row 1
     * is not, so the arrow goes on row 1; if both are upgrading, nothing shows.
     */
    private void showProtectionTutorial() {
        if (TutorialManager.getInstance().isTutorialShowing(FieldsListActivity.this))
            return;

        for (int i = 0; i < 2; i++) {
            if (i >= adapter.getItemCount()) {
                break;
            }

            if (!adapter.getField(i).isProtectionUpgradeInProgress()) {
                final int position = i;
                // The 300 ms delay gives the list time to lay out the row. The runnable then
                // checks again that the activity is not finishing, that the holder exists and that
                // no tutorial has appeared meanwhile, because any of these can change during the
                // wait.
                list.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) return;
                        // The cast assumes the holder at this adapter position is an ItemHolder.
                        final FieldsListAdapter.ItemHolder holder = (FieldsListAdapter.ItemHolder) list.getRecyclerView().findViewHolderForAdapterPosition(position);
                        if (holder == null) return;
                        if (TutorialManager.getInstance().isTutorialShowing(FieldsListActivity.this))
                            return;
                        TutorialManager.getInstance().createBuilder(FieldsListActivity.this, null)
                                .setLayout(R.layout.tutorial_arrow_on_anchor)
                                .setAnchor(holder.upgrade_protection_level_btn, getResources().getDimensionPixelOffset(R.dimen.margin_medium))
                                .show();
                    }
                }, 300);
                break;
            }
        }
    }

    /**
     * Follows the same response handling as upgradeProtection (402 no gold, 406 reload the list),
     * but it calls the profit endpoint, and its analytics names depend on whether the upgrade is
     * instant.
     */
    private void upgradeProfit(final Field field, boolean instant) {
        Bundle extras = new Bundle();
        extras.putInt("level", field.getCurrentProfitLevel() + 1);
        App.getAnalytics().trackEvent("Territory profit", extras);
        App.getAnalytics().logEvent(instant ? "territory_store_instant_upgrade" : "territory_store_upgrade", extras);
        App.getAnalytics().trackAction(instant ? "territory_list_build_shop_start_instant" : "territory_list_build_shop_start");

        addDisposable(ApiClient.getService().setFieldProfit(formatFieldCenter(field), instant)
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Field>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        showNetworkError(throwable);
                    }

                    @Override
                    public void onSuccess(Response<Field> response) {
                        if (response.isSuccessful()) {
                            updateFieldInList(response.body());
                            // reload user from server to update gold count
                            loadUser();
                        } else if (response.code() == 402) {
                            showDefaultNoGoldDialog();
                        } else if (response.code() == 406) {
                            page = 1;
                            loadFields();
                        } else {
                            handleError(response);
                        }
                    }
                }));
    }

    /**
     * Builds a two-option confirm dialog from a layout. Views are looked up inside onShow, once
     * the dialog's content has been inflated, and every lookup is null-checked because the layout
     * may lack an id. Each confirm button dismisses the dialog before it starts the upgrade.
     */
    final void showProfitUpgradeDialog(final Field field) {
        dialog = new AlertDialog.Builder(FieldsListActivity.this, R.style.DialogTheme)
                .setView(R.layout.dialog_confirm_action_two).create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                final TextView description = (TextView) dialog.findViewById(R.id.popup_description);
                if (description != null) {
                    description.setText(getString(R.string.field_profit_upgrade_confirm, field.getNextProfitLevelName()));
                }

                final View confirmButtonInstant = dialog.findViewById(R.id.confirm_action_1);
                if (confirmButtonInstant != null) {
                    // The instant option is shown, with its price, only when the speed price is
                    // above zero; otherwise it is hidden, leaving only the normal upgrade and the
                    // cancel button.
                    if (field.getNextProfitLevelSpeedPrice() > 0) {
                        confirmButtonInstant.setVisibility(View.VISIBLE);
                        confirmButtonInstant.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                upgradeProfit(field, true);
                            }
                        });

                        final TextView confirmText1 = (TextView) dialog.findViewById(R.id.confirm_text_1);
                        if (confirmText1 != null) {
                            confirmText1.setText(getString(R.string.upgrade_positive_fast, StringUtils.formatWithSuffix(field.getNextProfitLevelSpeedPrice())));
                        }
                    } else {
                        confirmButtonInstant.setVisibility(View.GONE);
                    }
                }

                final TextView description1 = (TextView) dialog.findViewById(R.id.confirm_action_1_description);
                if (description1 != null) {
                    // The period is multiplied by 1000 before formatting, so a period of 90 is
                    // passed as 90000, and the duration part is coloured white.
                    description1.setText(new com.styled.text.StyledTextBuilder(getString(R.string.upgrade_time) + " ")
                            .append(TimeUtils.formatDuration(field.getNextProfitLevelPeriod() * 1000), new ForegroundColorSpan(Color.WHITE)));
                    description1.setVisibility(View.VISIBLE);
                }

                final TextView confirmText2 = (TextView) dialog.findViewById(R.id.confirm_text_2);
                if (confirmText2 != null) {
                    confirmText2.setText(getString(R.string.upgrade_positive, StringUtils.formatWithSuffix(field.getNextProfitLevelPrice())));
                }

                final View confirmButton = dialog.findViewById(R.id.confirm_action_2);
                if (confirmButton != null) {
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            upgradeProfit(field, false);
                        }
                    });
                }

                final Button cancelButton = (Button) dialog.findViewById(R.id.timeout_cancel);
                if (cancelButton != null) {
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        UiUtils.showDialog(dialog);
    }

    /**
     * Fetches the server's current copy of the field. If its protection countdown is already at or
     * below zero, the activation date is cleared on that copy so the row stops showing a pending
     * upgrade. The copy is then patched into the list. A null body is ignored.
     */
    private void refreshField(Field field) {
        addDisposable(ApiClient.getService().getFieldById(formatFieldCenter(field))
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Field>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        showNetworkError(throwable);
                    }

                    @Override
                    public void onSuccess(Response<Field> response) {
                        if (response.isSuccessful()) {
                            final Field field = response.body();
                            if (field != null) {
                                if (field.getNextProtectionLevelRemainingTime(DateTime.now(DateTimeZone.UTC)) <= 0) {
                                    field.setNextProtectionLevelActivationDate(null);
                                }
                                updateFieldInList(field);
                            }
                        } else {
                            handleError(response);
                        }
                    }
                }));
    }

    /**
     * Sends the field's current name and the negated favourite flag. On success the flag in the
     * returned field picks the toast and the ±1 change to the cached count. Example: a field that
     * is not a favourite sends true, the reply says true, the count goes up by one and the "added"
     * toast shows.
     */
    private void toggleFavourite(Field field) {
        addDisposable(ApiClient.getService().updateField(formatFieldCenter(field), field.getName(), !field.isFavourite())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Field>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        showNetworkError(throwable);
                    }

                    @Override
                    public void onSuccess(Response<Field> response) {
                        final Field field = response.body();
                        // A successful reply with no body is handled like an error.
                        if (response.isSuccessful() && field != null) {
                            updateFieldInList(field);
                            showToast(field.isFavourite() ? favoriteAddedStr : favoriteRemovedStr);
                            CacheManager.getInstance().addFavoriteCount(field.isFavourite() ? 1 : -1);
                            updateFavoritesCount();
                        } else {
                            handleError(response);
                        }
                    }
                }));
    }

    /**
     * Locates the row with adapter.findPosition and does nothing on -1, and also does nothing when
     * the adapter or the field is null. A field that has no owner, or whose owner is not the
     * current user, is removed, because the list holds only the user's own fields.
     */
    private void updateFieldInList(Field field) {
        if (adapter == null || field == null)
            return;
        int position = adapter.findPosition(field);
        if (position != -1) {
            // check if field is unassigned from current user
            if (field.getOwner() != null && isCurrentUser(field.getOwner())) {
                adapter.replaceField(position, field);
                // A visible holder is rebound in place. Otherwise notifyItemChanged makes the row
                // bind on its next layout.
                final FieldsListAdapter.ItemHolder holder = (FieldsListAdapter.ItemHolder) list.getRecyclerView().findViewHolderForLayoutPosition(position);
                if (holder != null) {
                    holder.bind(this, field);
                } else {
                    adapter.notifyItemChanged(position);
                }
            } else {
                adapter.removeAt(position);
            }
        }
    }

    protected void reloadUser() {
        loadUser();
    }

    /**
     * Starts again from page 1 and reinstalls the load-more listener, because loadFields removes
     * it after an empty page.
     */
    @Override
    public void onRefresh() {
        page = 1;
        list.setOnMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                loadFields();
            }
        });
        loadFields();
    }

    /**
     * Stores the fresh user in CacheManager, which is where updateGoldView reads the gold amount.
     */
    public void loadUser() {
        addDisposable(ApiClient.getService().getMe()
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<User>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        showNetworkError(throwable);
                    }

                    @Override
                    public void onSuccess(Response<User> response) {
                        if (response.isSuccessful()) {
                            CacheManager.getInstance().setUser(response.body());
                            updateGoldView();
                        } else {
                            handleError(response);
                        }
                    }
                }));
    }

    @Override
    public void onItemClick(Field field) {
        playClickSound();
        // Owned fields go to openFieldSingle, while unowned fields open the map view.
        if (field.getOwner() != null) {
            App.getAnalytics().trackAction("territory_list_view_detail");
            openFieldSingle(field);
        } else {
            onDistanceClick(field);
        }
    }

    @Override
    public void onUpgradeClick(final Field field) {
        // Returns before the click sound when there is no next level, so the tap does nothing.
        if (field.getNextProtectionLevel() == null) return;
        playClickSound();
        final String title = getString(R.string.upgrade_to_level, field.getNextProtectionLevel().getLevel());
        final String action = getString(R.string.field_upgrade_action, StringUtils.formatWithSuffix(field.getNextProtectionLevelPrice()));
        // When at least two levels remain and a daily reward is left, a reward video is offered;
        // otherwise a plain gold confirm appears. Example: max 5 and current 3 leave 2 levels, so
        // the video offer shows if a reward is left; at current 4 only the confirm dialog shows.
        if (field.getMaxProtectionLevel() - field.getCurrentProtectionLevel() >= 2
                && CacheManager.getInstance().hasDailyRewardLeft()) {
            final String rewardId = PageUrls.buildUrl("vzbca32f6a024e488bac");
            // The video dialog receives the reward request for this field and a callback. Its
            // onStart runs the normal paid upgrade and its onMessage re-fetches the field, while
            // its title is the same price text as the gold option.
            showRewardVideo(rewardId, R.string.reward_video_protection_title, R.string.reward_video_protection_description,
                    R.drawable.ic_reward_video_protection,
                    ApiClient.getService().rewardFieldProtection(buildRewardKey(rewardId), formatFieldCenter(field)),
                    new ResultCallback() {
                        @Override
                        public boolean preloadAd() {
                            return false;
                        }

                        @Override
                        public String getTitle() {
                            return action;
                        }

                        @Override
                        public void onStart() {
                            upgradeProtection(field, false);
                        }

                        @Override
                        public void onMessage(String message) {
                            refreshField(field);
                        }
                    });
        } else {
            showIconConfirmDialog(
                    title,
                    action,
                    R.drawable.gold,
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            upgradeProtection(field, false);
                        }
                    });
        }
    }

    @OnClick(R.id.gold_item)
    void onBuyGoldClick() {
        playClickSound();
        openPurchase();
    }

    @Override
    protected void handleLocation(Location location) {
        // The adapter is null-checked for a location that arrives before onCreate has created it;
        // when set, row distances follow the new position.
        super.handleLocation(location);
        if (adapter != null) {
            adapter.setUserLocation(location);
        }
    }

    /**
     * The confirm shows the price of going straight to the maximum protection level, and
     * confirming sends the upgrade with instant set to true.
     */
    @Override
    public void onInstantUpgradeClick(final Field field) {
        playClickSound();
        showIconConfirmDialog(getString(
                R.string.field_protection_upgrade_instant_desc),
                getString(R.string.field_upgrade_action, StringUtils.formatWithSuffix(field.getInstantMaxProtectionLevelPrice())),
                R.drawable.ic_instant,
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        upgradeProtection(field, true);
                    }
                });
    }

    /**
     * After confirmation, asks the server to remove the protection upgrade, then patches the row
     * and reloads the user. Unlike the upgrade path, there is no special case for 402 or 406.
     */
    @Override
    public void onUpgradeCancelClick(final Field field) {
        playClickSound();
        showConfirmDialog(getString(R.string.field_cancel_upgrade),
                getString(R.string.action_confirm),
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        App.getAnalytics().trackAction("territory_list_build_def_cancel");

                        addDisposable(ApiClient.getService().removeFieldProtection(formatFieldCenter(field))
                                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Field>>() {
                                    @Override
                                    public void onError(Throwable throwable) {
                                        showNetworkError(throwable);
                                    }

                                    @Override
                                    public void onSuccess(Response<Field> response) {
                                        if (response.isSuccessful()) {
                                            updateFieldInList(response.body());
                                            // reload user from server to update gold count
                                            loadUser();
                                        } else {
                                            handleError(response);
                                        }
                                    }
                                }));
                    }
                });
    }

    /**
     * Re-fetches the finished field, and in training mode re-checks the build quest so the
     * tutorial can move to its next step.
     */
    @Override
    public void onUpgradeCompleted(Field field) {
        refreshField(field);
        if (CacheManager.getInstance().isTrainingMode())
            checkBuildQuests();
    }

    /**
     * Runs the profit dialog after the timeout check. A timeout is allowed to show only when its
     * cancellation refund is above zero, and onResult opens the dialog whether or not it was
     * cancelled.
     */
    @Override
    public void onStoreUpgradeClick(final Field field) {
        playClickSound();
        checkTimeoutThen(new TimeoutHandler() {
            @Override
            public void onResult(boolean canceled) {
                showProfitUpgradeDialog(field);
            }

            @Override
            public boolean canShowTimeout(TimeoutData data) {
                return data.getCancellationRefund() > 0;
            }
        });
    }

    /**
     * Mirrors onUpgradeCancelClick but removes the profit upgrade instead of protection.
     */
    @Override
    public void onStoreUpgradeCancel(final Field field) {
        playClickSound();
        showConfirmDialog(getString(R.string.field_cancel_upgrade),
                getString(R.string.action_confirm),
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        App.getAnalytics().trackAction("territory_list_build_shop_cancel");

                        addDisposable(ApiClient.getService().removeFieldProfit(formatFieldCenter(field))
                                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Field>>() {
                                    @Override
                                    public void onError(Throwable throwable) {
                                        showNetworkError(throwable);
                                    }

                                    @Override
                                    public void onSuccess(Response<Field> response) {
                                        if (response.isSuccessful()) {
                                            updateFieldInList(response.body());
                                            // reload user from server to update gold count
                                            loadUser();
                                        } else {
                                            handleError(response);
                                        }
                                    }
                                }));
                    }
                });
    }

    @Override
    public void onStoreUpgradeFinished(Field field) {
        refreshField(field);
    }

    @Override
    public void onBookmarkClick(Field field) {
        // The suffix comes from the state before the toggle, so a field that is already a
        // favourite logs "off".
        App.getAnalytics().trackAction("territory_list_fav" + (field.isFavourite() ? "off" : "on"));
        App.getAnalytics().logAction("favourite_territory_" + (field.isFavourite() ? "off" : "on"));
        toggleFavourite(field);
    }

    /**
     * Opens the map dialog with the field as a parcelable extra under request code 2001.
     */
    @Override
    public void onDistanceClick(Field field) {
        playClickSound();
        App.getAnalytics().trackAction("territory_list_map_view");
        final Intent intent = new Intent(this, MapDialogActivity.class);
        intent.putExtra("field", field);
        startActivityForResult(intent, 2001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results with request code 654 that carry a "field" extra are patched into the
        // list.
        if (resultCode == RESULT_OK && requestCode == 654
                && data != null) {
            final Field field = data.getParcelableExtra("field");
            if (field != null) {
                updateFieldInList(field);
            }
        }
    }

    @OnClick(R.id.actionbar_back)
    void onHomeClicked() {
        playBackSound();
        finish();
    }

    /**
     * Views are bound before any use, and the adapter and list listeners are wired before the
     * first load. The sort state comes from the intent's sort_index when it is in range, which
     * picks both the criterion and its default direction. Otherwise it comes from the cached sort,
     * with criteria index 0 (or 2 in training mode) and "ASC" as fallbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fields_list);
        ButterKnife.bind(this);
        App.getAnalytics().trackScreen("My Territories screen");

        adapter = new FieldsListAdapter(this);
        adapter.setListener(this);
        adapter.setUserLocation(getCurrentLocation());

        layoutManager = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
        list.setLayoutManager(layoutManager);
        list.getRecyclerView().setHasFixedSize(true);
        list.setRefreshListener(this);
        // Asks for the next page when the list is within two items of its end.
        list.setNumberBeforeMoreIsCalled(2);
        list.setOnMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                loadFields();
            }
        });

        // read from params
        final int selectedIndex = getIntent().getIntExtra("sort_index", -1);
        // Example: sort_index 1 selects criteriaValues[1] with "DESC", while -1 or any index past
        // the array end falls back to the cached values.
        if (selectedIndex != -1 && selectedIndex < criteriaValues.length) {
            criteria = criteriaValues[selectedIndex];
            sortOrder = sortOrders[selectedIndex];
        } else {
            criteria = CacheManager.getInstance().getFieldSortValue(criteriaValues[!CacheManager.getInstance().isTrainingMode() ? 0 : 2]);
            sortOrder = CacheManager.getInstance().getFieldSortDirection("ASC");
        }

        sort_btn.setImageResource(sortOrder.equals("ASC") ? R.drawable.sort_up : R.drawable.sort_down);

        final int selected = ArrayUtils.indexOf(criteriaValues, criteria, 0);
        final ArrayAdapter<CharSequence> criteriaAdapter = ArrayAdapter.createFromResource(this,
                R.array.field_sort_self_labels, R.layout.criteria_spinner);
        criteriaAdapter.setDropDownViewResource(R.layout.criteria_spinner_dropdown);
        criteria_spinner.setDropDownVerticalOffset(dropdown_offset);
        criteria_spinner.setPopupBackgroundResource(R.drawable.spinner_popup_round_bg);
        criteria_spinner.setAdapter(criteriaAdapter);
        criteria_spinner.setSelection(selected, false);

        criteria_spinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                        // Maps the spinner position to an analytics type name; a position beyond 3
                        // leaves type null.
                        String type = null;
                        if (pos == 0) {
                            App.getAnalytics().trackAction("territory_list_sort_distance");
                            type = "DISTANCE";
                        } else if (pos == 1) {
                            App.getAnalytics().trackAction("territory_list_sort_income");
                            type = "INCOME";
                        } else if (pos == 2) {
                            App.getAnalytics().trackAction("territory_list_sort_defence");
                            type = "DEFENSE";
                        } else if (pos == 3) {
                            App.getAnalytics().trackAction("territory_list_sort_fav");
                            type = "FAVOURITES";
                        }

                        final Bundle params = new Bundle();
                        params.putString("type", type);
                        App.getAnalytics().logEvent("sort_list_territories", params);

                        // The favourites counter is visible only for position 3, the favourites
                        // sort.
                        favorites_container.setVisibility(pos == 3 ? View.VISIBLE : View.GONE);
                        applySort(criteriaValues[pos], pos);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

        // Sets the counter's visibility for the initial selection the same way the listener does
        // for later ones.
        if (selected == 3) {
            favorites_container.setVisibility(View.VISIBLE);
        }

        // The first load starts at page 1 behind a progress view; the adapter is attached once
        // this reply arrives.
        page = 1;
        list.showProgress();
        loadFields();
    }

    @Override
    protected void onPause() {
        // Saves the current criteria and direction so a later onCreate without a sort_index
        // restores them.
        CacheManager.getInstance().setFieldSort(criteria, sortOrder);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Gold and the favourites count are read again from CacheManager on every resume.
        updateGoldView();
        updateFavoritesCount();
    }

    @OnClick(R.id.sort_btn)
    void onSortClick() {
        playClickSound();
        // Flips only the direction, keeps the current criterion and reloads from page 1.
        page = 1;
        if (sortOrder.equals("ASC")) {
            App.getAnalytics().trackAction("territory_list_sort_down");
            sortOrder = "DESC";
            sort_btn.setImageResource(R.drawable.sort_down);
        } else {
            App.getAnalytics().trackAction("territory_list_sort_up");
            sortOrder = "ASC";
            sort_btn.setImageResource(R.drawable.sort_up);
        }
        list.showProgress();
        loadFields();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the countdown ticks while the screen is visible; onStop removes the pending
        // callback so no tick runs in the background.
        handler.post(refreshTask);
    }

    @Override
    protected void onStop() {
        handler.removeCallbacks(refreshTask);
        super.onStop();
    }

    /**
     * Flips listMode between 0 and 1, swaps the button icon to match and lets the adapter
     * re-render in the new mode.
     */
    @OnClick(R.id.list_btn)
    void toggleListMode() {
        playClickSound();
        if (listMode == 0) {
            App.getAnalytics().trackAction("territory_list_detail_full");
            listMode = 1;
            list_btn.setImageResource(R.drawable.list_view_compact_398);
        } else {
            App.getAnalytics().trackAction("territory_list_detail_short");
            listMode = 0;
            list_btn.setImageResource(R.drawable.list_view_icon);
        }
        adapter.setDisplayMode(listMode);
    }

}
