/*
 * Shows another player's profile: skill levels in an action bar, plus a paged, sortable list of
 * the fields they own, with actions to report them, open a chat or invite the clan to attack.
 * onCreate reads the user id and wires the sort spinner and the list, then starts loadUser and
 * loadFields, which run at the same time. page and criteria are shared state: applyCriteria and
 * onRefresh reset page to 1 before calling loadFields, and each non-empty successful page
 * increments it so the list's "more" callback fetches the next one. Attack mode for the rows comes
 * from the loaded user, or from the first field's owner while the user is still loading. Location
 * updates from the parent class are passed to the adapter so rows can show distances.
 */
package com.lorrodex.teritorio.ui.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindArray;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.Field;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.LocationActivity;
import com.lorrodex.teritorio.ui.map.MapDialogActivity;
import com.lorrodex.teritorio.ui.util.UiUtils;
import com.lorrodex.teritorio.ui.widget.ConfirmDialog;
import com.lorrodex.teritorio.ui.widget.PopupWindowBuilder;
import com.lorrodex.teritorio.ui.widget.UserActionBar;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import io.reactivex.observers.DisposableSingleObserver;

import java.util.List;

import retrofit2.Response;

public class UserActivity extends LocationActivity implements SwipeRefreshLayout.OnRefreshListener,
        UserFieldsListAdapter.FieldClickListener {

    /**
     * Request code passed to startActivityForResult when a row's distance opens the map dialog.
     */
    private static final int REQUEST_CODE_MAP = 2001;

    /**
     * Sort keys sent to the server. They line up by index with the field_sort_user_labels array
     * shown in the spinner, and index 0 is the default.
     */
    @BindArray(R.array.field_sort_user_values)
    String[] criteriaValues;

    @BindDimen(R.dimen.dropdown_offset)
    int dropdown_offset;

    @BindView(R.id.user_actionbar)
    UserActionBar user_actionbar;
    @BindView(R.id.user_mobility)
    TextView user_mobility;
    @BindView(R.id.user_defence)
    TextView user_defence;
    @BindView(R.id.list)
    SuperRecyclerView list;

    @BindView(R.id.criteria_spinner)
    AppCompatSpinner criteria_spinner;

    @BindView(R.id.action_more)
    View action_more;

    /**
     * Hidden until the profile loads, then shown only when the viewer has a clan and the viewed
     * user is not on the same favourite team.
     */
    @BindView(R.id.action_clan_attack)
    View action_call_for_attack;

    @BindView(R.id.action_new_chat)
    View action_new_chat;

    /**
     * Id of the profile being shown, or 0 when the intent has no "userId" extra. It is saved in
     * onSaveInstanceState so a recreated activity reloads the same profile.
     */
    private long userId;
    /**
     * Current sort key for getUserFields. It always comes from criteriaValues.
     */
    private String criteria;
    /**
     * Next page to request, counting from 1. An empty or failed page leaves it unchanged, so a
     * later "more" request asks for the same page again.
     */
    private int page;
    /**
     * Null until loadUser succeeds. onConversationClick and loadFields check it before use.
     */
    private User user;
    private UserFieldsListAdapter adapter;
    /**
     * Latest field request. loadFields disposes it before starting another, so a reply to an older
     * page or sort cannot arrive after a newer request has started.
     */
    private DisposableSingleObserver<Response<List<Field>>> fieldsObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        ButterKnife.bind(this);

        // The saved bundle is read first, so the id survives recreation even if the intent is
        // gone.
        userId = savedInstanceState == null
                ? getIntent().getLongExtra("userId", 0)
                : savedInstanceState.getLong("userId");

        // Matches the spinner's initial selection 0 below.
        criteria = criteriaValues[0];

        ArrayAdapter<CharSequence> spinner_adapter = ArrayAdapter.createFromResource(this,
                R.array.field_sort_user_labels, R.layout.criteria_spinner);
        spinner_adapter.setDropDownViewResource(R.layout.criteria_spinner_dropdown);

        criteria_spinner.setDropDownVerticalOffset(dropdown_offset);
        criteria_spinner.setPopupBackgroundResource(R.drawable.spinner_popup_round_bg);
        criteria_spinner.setAdapter(spinner_adapter);
        criteria_spinner.setSelection(0, false);
        criteria_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                // The analytics event is picked by index. An index above 2 logs nothing but still
                // applies the sort.
                if (index == 0) {
                    App.getInstance().logEvent("profile_sort_distance");
                } else if (index == 1) {
                    App.getInstance().logEvent("profile_sort_income");
                } else if (index == 2) {
                    App.getInstance().logEvent("profile_sort_def");
                }

                // For example, picking index 1 calls applyCriteria(criteriaValues[1]), which
                // resets page to 1 and reloads the list.
                applyCriteria(criteriaValues[index]);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        adapter = new UserFieldsListAdapter(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.getRecyclerView().setHasFixedSize(true);
        list.setRefreshListener(this);
        // With threshold 2, the callback fires when scrolling gets within 2 items of the end.
        // loadFields then requests the current page, which the last success has already advanced.
        list.setupMoreListener(new com.malinskiy.superrecyclerview.OnMoreListener() {
            @Override
            public void onMoreAsked(int itemsBefore, int maxLastVisiblePosition, int maxLastVisibleRow) {
                loadFields();
            }
        }, 2);

        // The first request is page 1. loadUser and loadFields run at once, so either may finish
        // first.
        page = 1;
        loadUser();
        loadFields();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong("userId", userId);
        super.onSaveInstanceState(outState);
    }

    @OnClick(R.id.actionbar_back)
    void onHomeClicked() {
        playBackSound();
        finish();
    }

    @OnClick(R.id.action_more)
    void onMoreClicked(View v) {
        App.getInstance().logEvent("profile_menu");
        playClickSound();
        PopupWindowBuilder builder = new PopupWindowBuilder(this);
        builder.setBackgroundRes(R.drawable.bg_report_popup);
        builder.addOption(R.string.report_user_menu, R.drawable.ic_report, new PopupWindowBuilder.OnOptionClickListener() {
            @Override
            public void onClick() {
                showReportDialog();
            }
        }, true);
        PopupWindow popupMenu = builder.build();
        // Placed at the window's top-right corner, 17dp from the right and 12dp from the top. v
        // only supplies the window to attach to.
        popupMenu.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, UiUtils.dpToPx(this, 17),
                UiUtils.dpToPx(this, 12));
    }

    @OnClick(R.id.action_clan_attack)
    void onCallForAttackClick() {
        playClickSound();
        App.getInstance().logAttackEvent("clan_attack_invite");
        // The call is sent only on confirm; cancel just closes the dialog.
        new ConfirmDialog.Builder(this)
                .setTitle(getString(R.string.user_clan_attack_dialog_title))
                .setDescriptionText(getString(R.string.user_clan_attack_dialog_message))
                .setConfirmText(getString(R.string.ok))
                .setCancelText(getString(R.string.action_cancel))
                .setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        sendCallForAttack();
                    }
                })
                .show();
    }

    @OnClick(R.id.action_new_chat)
    void onConversationClick() {
        playClickSound();
        App.getInstance().logEvent("profile_chat");
        // Ignored until loadUser has set user. The button is also hidden until then.
        if (user != null) openChat(user);
    }

    private void loadUser() {
        // All three action buttons stay hidden until the profile arrives; updateUserViews decides
        // which to show again.
        action_more.setVisibility(View.GONE);
        action_new_chat.setVisibility(View.GONE);
        action_call_for_attack.setVisibility(View.GONE);

        addDisposable(ApiClient.getService()
                .getUser(Long.toString(userId))
                .subscribeWith(new DisposableSingleObserver<Response<User>>() {
                    @Override
                    public void onError(Throwable e) {
                        showNetworkError(e);
                    }

                    @Override
                    public void onSuccess(Response<User> r) {
                        if (r.isSuccessful()) {
                            user = r.body();
                            // Rows offer attacks only when the viewed user is not on the viewer's
                            // favourite team. The adapter reads this flag when it creates and
                            // binds rows, so it affects rows drawn from now on.
                            adapter.setAttackEnabled(!isSameFavouriteTeam(user));
                            updateUserViews();
                        } else {
                            handleError(r);
                        }
                    }
                }));
    }

    private void updateUserViews() {
        user_actionbar.setUser(user);
        user_mobility.setText(String.valueOf(user.getCurrentMobilitySkillLevel()));
        user_defence.setText(String.valueOf(user.getCurrentDefenseSkillLevel()));
        action_more.setVisibility(View.VISIBLE);

        // Chat stays hidden in training mode.
        if (!CacheManager.getInstance().isTrainingMode()) {
            action_new_chat.setVisibility(View.VISIBLE);
        }

        // Reads the signed-in player from CacheManager. The clan attack is offered only if that
        // player has a clan and the viewed user is on another team.
        if (CacheManager.getInstance().getUser().getClan() != null
                 && !isSameFavouriteTeam(user)) {
            action_call_for_attack.setVisibility(View.VISIBLE);
        }
    }

    private void loadFields() {
        if (fieldsObserver != null) fieldsObserver.dispose();
        // Sends the current location, sort key and page number.
        fieldsObserver = ApiClient.getService()
                .getUserFields(userId, formatLocation(getCurrentLocation()), criteria, page)
                .subscribeWith(new DisposableSingleObserver<Response<List<Field>>>() {
                    @Override
                    public void onError(Throwable t) {
                        // The error dialog appears only for the first page; a failed "more"
                        // request just stops the spinners.
                        if (page == 1) {
                            showNetworkError(t);
                        }
                        list.setRefreshing(false);
                        list.hideMoreProgress();
                        list.hideProgress();
                    }

                    @Override
                    public void onSuccess(Response<List<Field>> r) {
                        List<Field> fields = r.body();
                        if (r.isSuccessful()) {
                            if (!fields.isEmpty()) {
                                // Page 1 replaces the rows (first load, new sort or refresh);
                                // later pages append.
                                if (page == 1) {
                                    adapter.setFields(fields);
                                    // Fallback while the profile is still loading: attack mode
                                    // comes from the first field's owner. If loadUser succeeds
                                    // later, it sets the flag again.
                                    if (user == null && !fields.isEmpty()) {
                                        User firstFeildOwner = fields.get(0).getOwner();
                                        adapter.setAttackEnabled(!isSameFavouriteTeam(firstFeildOwner));
                                    }
                                } else {
                                    adapter.addFields(fields);
                                }
                                // Advances only after a non-empty success, so the next "more" asks
                                // for the following page.
                                page++;
                                adapter.notifyDataSetChanged();
                                // The adapter is attached on the first non-empty result; later
                                // results call list.showRecycler() instead.
                                if (list.getAdapter() == null) {
                                   list.setAdapter(adapter);
                                } else {
                                   list.showRecycler();
                                }
                            }
                        } else if (page == 1) {
                            handleError(r);
                        }

                        // Spinners are stopped here only when the response carried no rows, such
                        // as past the last page or after an unsuccessful reply.
                        if (fields == null || fields.isEmpty()) {
                            list.setRefreshing(false);
                            list.hideMoreProgress();
                            list.hideProgress();
                        }
                    }
                });
        // Also registered with the activity's disposables, so it is cleared with the other
        // requests.
        addDisposable(fieldsObserver);
    }

    @SuppressLint("InflateParams")
    private void showReportDialog() {
        playClickSound();
        App.getInstance().logEvent("profile_report");
        // A null root is allowed because the dialog supplies the parent; hence the lint
        // suppression.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_report_user, null);
        final EditText nameInput = (EditText) dialogView.findViewById(R.id.name_input);

        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                .setView(dialogView).create();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Requests the soft keyboard for the reason input.
        imm.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);

        dialogView.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                // An empty reason keeps the dialog open and sends nothing.
                if (!TextUtils.isEmpty(nameInput.getText())) {
                    UiUtils.hideKeyboard(v);
                    reportUser(nameInput.getText().toString());
                    dialog.dismiss();
                }
            }
        });

        dialogView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                UiUtils.hideKeyboard(v);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void applyCriteria(String criteria) {
        // A sort change restarts at page 1. showProgress shows the list's full progress view until
        // loadFields answers.
        page = 1;
        this.criteria = criteria;
        list.showProgress();
        loadFields();
    }

    private void reportUser(String reason) {
        // A blocking progress shows while the report is sent; both callbacks dismiss it.
        showProgress();
        addDisposable(ApiClient.getService()
                .reportUser(userId, reason)
                .subscribeWith(new DisposableSingleObserver<Response<Void>>() {
                    @Override
                    public void onError(Throwable t) {
                        dismissProgress();
                        showNetworkError(t);
                    }

                    @Override
                    public void onSuccess(Response<Void> r) {
                        dismissProgress();
                        if (r.isSuccessful()) {
                            Toast.makeText(UserActivity.this,
                                    R.string.report_user_success, Toast.LENGTH_LONG).show();
                        } else {
                            handleError(r);
                        }
                    }
                }));

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 1 with the current sort. The rows are only replaced when
        // that request succeeds.
        page = 1;
        loadFields();
    }

    void sendCallForAttack() {
        showProgress();
        addDisposable(ApiClient.getService()
                .sendCall(userId, "CALL_TO_ATTACK")
                .subscribeWith(new DisposableSingleObserver<Response<Void>>() {
                    @Override
                    public void onError(Throwable t) {
                        dismissProgress();
                        showNetworkError(t);
                    }

                    @Override
                    public void onSuccess(Response<Void> r) {
                        dismissProgress();
                        if (r.isSuccessful()) {
                            showToast(getString(R.string.user_clan_attack_success));
                        } else {
                            handleError(r);
                        }
                    }
                }));

    }

    @Override
    protected void handleLocation(Location location) {
        super.handleLocation(location);
        // The adapter is null if a location arrives before onCreate creates it. setLocation
        // redraws every row with new distances.
        if (adapter != null) adapter.setLocation(location);
    }

    @Override
    public void onAttackClick(final Field field) {
        App.getInstance().logAttackEvent("territory_attack");
        // An attack needs a location fix; without one, the tap only logs the event.
        if (field != null && getCurrentLocation() != null) {
            playClickSound();
            confirmAttack(field, getCurrentLocation(), new BaseActivity.OccupyCallback() {
                @Override
                public void onFieldResult(Field field) {
                    playClickSound();
                    showOccupyToast();
                }

                @Override
                public void onMessageResult(String reportId) {
                    // When a report id comes back, the field's price is deducted from the cached
                    // tokens before the result screen opens.
                    CacheManager.getInstance().deductTokens(field.getPrice());
                    openConquerResult(reportId);
                }
            });
        }
    }

    @Override
    public void onFieldClick(Field field) {
        playClickSound();
        openFieldSingle(field);
    }

    @Override
    public void onDistanceClick(Field field) {
        playClickSound();
        Intent mapIntent = new Intent(this, MapDialogActivity.class);
        // The field travels as an intent extra, so Field is Parcelable or Serializable.
        mapIntent.putExtra("field", field);
        startActivityForResult(mapIntent, REQUEST_CODE_MAP);
    }
}
