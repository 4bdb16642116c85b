/*
 * Shows chat settings in one of two modes chosen from the launching intent. With a clanId extra,
 * it shows a mute switch and a paged list of clan members. Without one, it shows a block switch
 * for the other participant of a one-to-one conversation. Each request is a Single whose
 * observer's onSuccess casts the raw value and forwards it to an onNext helper, where the real
 * handling lives. Toggling a switch sends the matching request and puts the switch back if that
 * request fails. participantId may be resolved by loadBlockState before onBlockToggle uses it.
 */
package com.lorrodex.teritorio.ui.chat;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.Conversation;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.chat.adapter.ChatMembersAdapter;
import com.lorrodex.teritorio.ui.widget.SwitchButton;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import io.reactivex.functions.Function;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.List;

import retrofit2.Response;

public class ChatSettingsActivity extends BaseActivity {

    @BindView(R.id.chat_settings_mute_container)
    View muteContainer;
    @BindView(R.id.chat_settings_mute_toggle)
    SwitchButton muteButton;
    @BindView(R.id.chat_settings_block_container)
    View blockContainer;
    @BindView(R.id.chat_settings_block_toggle)
    SwitchButton blockButton;
    @BindView(R.id.chat_settings_members)
    SuperRecyclerView membersList;
    @BindView(R.id.chat_settings_members_title)
    View membersTitleView;

    /**
     * Stays null until the first non-empty members page arrives, which decides whether a page
     * creates the adapter or appends to it.
     */
    private ChatMembersAdapter membersAdapter;
    /**
     * Conversation token from the intent, read only when no participantId was passed.
     */
    private String token;
    /**
     * -1 means no participant was supplied; loadBlockState then fills it in from the conversation.
     */
    private long participantId;
    /**
     * -1 selects the one-to-one mode; any other value selects the clan mode.
     */
    private long clanId;
    /**
     * Next members page to request. It starts at 1 and moves forward only after a non-empty page.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_settings);
        ButterKnife.bind(this);

        token = getIntent().getStringExtra("token");
        participantId = getIntent().getLongExtra("participantId", -1);
        clanId = getIntent().getLongExtra("clanId", -1);

        // Clan mode hides the block row and shows the members list; the else branch hides the mute
        // row instead.
        if (clanId != -1) {
            blockContainer.setVisibility(View.GONE);
            membersTitleView.setVisibility(View.VISIBLE);
            membersList.setVisibility(View.VISIBLE);
            membersList.getRecyclerView().setHasFixedSize(true);
            membersList.setLayoutManager(new LinearLayoutManager(this));
            // With fewer than 10 loaded items, paging stops through hideMoreProgress() and nothing more is
            // requested. For example, 7 members stop here, while 10 members request the next page.
            membersList.setupMoreListener(new com.malinskiy.superrecyclerview.OnMoreListener() {
                @Override
                public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                    if(overallItemsCount < 10) { // Not more than 1 page
                        membersList.hideMoreProgress();
                    } else {
                        loadMembers();
                    }
                }
            }, 1);
            // The mute state and the first members page are requested together, and neither waits
            // for the other.
            loadMuteState();
            loadMembers();
        } else {
            muteContainer.setVisibility(View.GONE);
            loadBlockState();
        }
    }

    /**
     * The first non-empty page creates the adapter and later pages append to it. A failed request,
     * a null page or an empty page hides both progress views instead.
     */
    private void loadMembers() {
        addDisposable(ApiClient.getService().searchClanMembers(clanId, null, page)
            .subscribeWith(new io.reactivex.observers.DisposableSingleObserver() {
                @Override
                public void onError(Throwable error) {
                    membersList.hideMoreProgress();
                    membersList.hideProgress();
                }

                public void onNext(List<User> users) {
                    if(users != null && !users.isEmpty()) {
                        // Because page only advances here, a request after an empty or failed page
                        // asks for the same page number again.
                        page = page + 1;
                        if(membersAdapter == null) {
                            membersAdapter = new ChatMembersAdapter(ChatSettingsActivity.this, users);
                            membersList.setAdapter(membersAdapter);
                        } else {
                            membersAdapter.addMembers(users);
                        }
                    } else {
                        membersList.hideMoreProgress();
                        membersList.hideProgress();
                    }
                }

                @Override
                public void onSuccess(Object value) {
                    // The cast relies on searchClanMembers emitting a List<User>; onNext then
                    // decides between create, append or stop.
                    onNext((List<User>) value);
                }
            })
        );
    }

    /**
     * Shows progress, then sets the block switch from the server, first resolving the participant
     * when the intent gave none.
     */
    private void loadBlockState() {
        showProgress();
        Single<Response<Boolean>> observable;
        if(participantId == -1) {
            // Fetches the conversation by token and takes the participant other than the cached
            // current user, then chains isUserBlocked on that user's id.
            observable = ApiClient.getService().getConversation(token)
                .flatMap(new Function<Conversation, SingleSource<? extends Response<Boolean>>>() {
                    @Override
                    public SingleSource<? extends Response<Boolean>> apply(Conversation conversation) throws Exception {
                        if(conversation != null) {
                            User user = conversation.getSingleParticipant(CacheManager.getInstance().getUser().getId());
                            // Stored so that onBlockToggle later blocks or unblocks the same user.
                            participantId = user.getId();
                            return ApiClient.getService().isUserBlocked(user.getId());
                        }
                        // A null conversation becomes an error, so onError disables the block row
                        // and reports it.
                        return Single.error(new Throwable());
                    }
                });
        } else {
            observable = ApiClient.getService().isUserBlocked(participantId);
        }
        addDisposable(observable.subscribeWith(new io.reactivex.observers.DisposableSingleObserver() {
            @Override
            public void onError(Throwable error) {
                blockContainer.setEnabled(false);
                blockButton.setEnabled(false);
                showNetworkError(error);
                dismissProgress();
            }

            public void onNext(Response<Boolean> response) {
                // The switch takes body() only when isSuccessful() holds and body() is non-null. In every other
                // case the row is disabled.
                if (response.isSuccessful() && response.body() != null) {
                    blockButton.setCheckState(response.body());
                } else {
                    blockContainer.setEnabled(false);
                    blockButton.setEnabled(false);
                    handleError(response);
                }
                dismissProgress();
            }

            @Override
            public void onSuccess(Object value) {
                onNext((Response<Boolean>) value);
            }
        }));
    }

    /**
     * Reads the clan notification setting and shows the mute switch as its inverse.
     */
    private void loadMuteState() {
        showProgress();
        addDisposable(ApiClient.getService().getClanNotifications()
            .subscribeWith(new io.reactivex.observers.DisposableSingleObserver() {
                @Override
                public void onError(Throwable error) {
                    muteContainer.setEnabled(false);
                    muteButton.setEnabled(false);
                    showNetworkError(error);
                    dismissProgress();
                }

                public void onNext(Response<Boolean> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // The switch is inverted from the body: true leaves mute unchecked, and
                        // false checks it.
                        muteButton.setCheckState(!response.body());
                    } else {
                        muteContainer.setEnabled(false);
                        muteButton.setEnabled(false);
                        handleError(response);
                    }
                    dismissProgress();
                }

                @Override
                public void onSuccess(Object value) {
                    onNext((Response<Boolean>) value);
                }
            })
        );
    }

    @OnClick(R.id.chat_settings_back)
    void onBackClick() {
        playBackSound();
        finish();
    }

    /**
     * Sends block or unblock to match the new switch position. On an error, or when isSuccessful() is false,
     * the switch goes back to !checked.
     */
    @OnCheckedChanged(R.id.chat_settings_block_toggle)
    void onBlockToggle(final SwitchButton toggle, final boolean checked) {
        playClickSound();
        App.getInstance().logSettingChange("user_chat_block");
        // Checked calls blockUser and unchecked calls unblockUser, both with participantId, which
        // loadBlockState may have filled in.
        Single<Response<Void>> observable = checked ? ApiClient.getService().blockUser(participantId)
                : ApiClient.getService().unblockUser(participantId);
        addDisposable(observable.subscribeWith(new io.reactivex.observers.DisposableSingleObserver() {
            @Override
            public void onError(Throwable error) {
                toggle.setCheckState(!checked);
                showNetworkError(error);
            }

            public void onNext(Response<Void> response) {
                if (response.isSuccessful()) {
                    // NOP
                } else {
                    toggle.setCheckState(!checked);
                    handleError(response);
                }
            }

            @Override
            public void onSuccess(Object value) {
                onNext((Response<Void>) value);
            }
        }));
    }

    @OnCheckedChanged(R.id.chat_settings_mute_toggle)
    void onMuteToggle(final SwitchButton toggle, final boolean checked) {
        playClickSound();
        App.getInstance().logSettingChange("clan_chat_mute");
        // Checked means muted, so it disables clan notifications; unchecked enables them. This
        // matches the inversion in loadMuteState.
        Single<Response<Void>> observable = checked ? ApiClient.getService().disableClanNotifications()
                : ApiClient.getService().enableClanNotifications();

        addDisposable(observable.subscribeWith(new io.reactivex.observers.DisposableSingleObserver() {
            @Override
            public void onError(Throwable error) {
                // The switch goes back to its earlier position, so it never shows a setting the
                // server did not accept.
                toggle.setCheckState(!checked);
                showNetworkError(error);
            }

            public void onNext(Response<Void> response) {
                if (response.isSuccessful()) {
                    // NOP
                } else {
                    toggle.setCheckState(!checked);
                    handleError(response);
                }
            }

            @Override
            public void onSuccess(Object value) {
                onNext((Response<Void>) value);
            }
        }));
    }
}
