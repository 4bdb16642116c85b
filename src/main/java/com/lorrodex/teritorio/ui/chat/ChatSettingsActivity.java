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

import io.reactivex.b.f;
import io.reactivex.k;
import io.reactivex.m;

import java.util.List;

import retrofit2.l;

/**
 * Settings for one conversation. A clanId extra selects the clan layout with the mute switch and
 * member list. Without it the screen shows the block switch for the single other participant.
 */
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

    private ChatMembersAdapter membersAdapter;
    private String token;
    private long participantId;
    private long clanId;
    /**
     * Next page to request from getClanMembers. It starts at 1 and advances only after a non-empty
     * page arrives.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_settings);
        ButterKnife.a(this);

        token = getIntent().getStringExtra("token");
        // -1 marks a missing extra. A participantId of -1 makes loadBlockState find the
        // participant from the conversation token.
        participantId = getIntent().getLongExtra("participantId", -1);
        clanId = getIntent().getLongExtra("clanId", -1);

        // The two branches show disjoint rows, so each chat kind loads only its own state.
        if (clanId != -1) {
            blockContainer.setVisibility(View.GONE);
            membersTitleView.setVisibility(View.VISIBLE);
            membersList.setVisibility(View.VISIBLE);
            membersList.getRecyclerView().setHasFixedSize(true);
            membersList.setLayoutManager(new LinearLayoutManager(this));
            // With fewer than 10 loaded items, paging stops through c() and nothing more is
            // requested. For example, 7 members stop here, while 10 members request the next page.
            membersList.a(new com.malinskiy.superrecyclerview.a_2() {
                @Override
                public void a(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                    if(overallItemsCount < 10) { // Not more than 1 page
                        membersList.c();
                    } else {
                        loadMembers();
                    }
                }
            }, 1);
            // The mute state and the first member page load in parallel. Each has its own error
            // handling.
            onCancel2();
            loadMembers();
        } else {
            muteContainer.setVisibility(View.GONE);
            loadBlockState();
        }
    }

    /**
     * The first non-empty page creates the adapter and later pages append to it. A failed request,
     * a null page or an empty page calls c() and d() instead.
     */
    private void loadMembers() {
        addDisposable(ApiClient.getService().getClanMembers(clanId, null, page)
            .c(new io.reactivex.c.a_2() {
                @Override
                public void a(Throwable error) {
                    membersList.c();
                    membersList.d();
                }

                public void onNext(List<User> users) {
                    if(users != null && !users.isEmpty()) {
                        // The page advances only when data arrived, so a failed or empty response
                        // leaves it unchanged for the next load.
                        page = page + 1;
                        if(membersAdapter == null) {
                            membersAdapter = new ChatMembersAdapter(ChatSettingsActivity.this, users);
                            membersList.setAdapter(membersAdapter);
                        } else {
                            membersAdapter.addMembers(users);
                        }
                    } else {
                        membersList.c();
                        membersList.d();
                    }
                }

                // Forwards every emitted value to onNext with the expected type.
                @Override
                public void b_(Object value) {
                    onNext((List<User>) value);
                }
            })
        );
    }

    /**
     * Sets the block switch from the server. If only the token is known, the conversation is
     * fetched first to find the other participant.
     */
    private void loadBlockState() {
        showProgress();
        k<l<Boolean>> observable;
        if(participantId == -1) {
            observable = ApiClient.getService().getConversation(token)
                .a(new f<Conversation, m<? extends l<Boolean>>>() {
                    @Override
                    public m<? extends l<Boolean>> a(Conversation conversation) throws Exception {
                        if(conversation != null) {
                            User user = conversation.getSingleParticipant(CacheManager.getInstance().getUser().getId());
                            // Storing the id here lets onBlockToggle send it once the lookup has
                            // run.
                            participantId = user.getId();
                            return ApiClient.getService().isUserBlocked(user.getId());
                        }
                        // A null conversation becomes an error, which disables the block row.
                        return k.a(new Throwable());
                    }
                });
        } else {
            observable = ApiClient.getService().isUserBlocked(participantId);
        }
        addDisposable(observable.c(new io.reactivex.c.a_2() {
            @Override
            public void a(Throwable error) {
                // Disabling the row keeps the switch from being toggled while its state is
                // unknown.
                blockContainer.setEnabled(false);
                showNetworkError(error);
                dismissProgress();
            }

            public void onNext(l<Boolean> response) {
                // The switch takes d() only when c() holds and d() is non-null. In every other
                // case the row is disabled.
                if (response.c() && response.d() != null) {
                    blockButton.setCheckState(response.d());
                } else {
                    blockContainer.setEnabled(false);
                    handleError(response);
                }
                dismissProgress();
            }

            @Override
            public void b_(Object value) {
                onNext((l<Boolean>) value);
            }
        }));
    }

    /**
     * Loads the clan chat mute state. It follows the same disable-on-failure rule as the block
     * switch.
     */
    private void onCancel2() {
        showProgress();
        addDisposable(ApiClient.getService().isClanChatMuted()
            .c(new io.reactivex.c.a_2() {
                @Override
                public void a(Throwable error) {
                    muteContainer.setEnabled(false);
                    showNetworkError(error);
                    dismissProgress();
                }

                public void onNext(l<Boolean> response) {
                    if (response.c() && response.d() != null) {
                        muteButton.setCheckState(response.d());
                    } else {
                        muteContainer.setEnabled(false);
                        handleError(response);
                    }
                    dismissProgress();
                }

                @Override
                public void b_(Object value) {
                    onNext((l<Boolean>) value);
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
     * Sends block or unblock to match the new switch position. On an error, or when c() is false,
     * the switch goes back to !checked.
     */
    @OnCheckedChanged(R.id.chat_settings_block_toggle)
    void onBlockToggle(final SwitchButton toggle, final boolean checked) {
        playClickSound();
        App.getInstance().logSettingChange("user_chat_block");
        // Uses participantId as set in onCreate or by loadBlockState.
        k<l<Void>> observable = checked ? ApiClient.getService().blockUser(participantId)
                : ApiClient.getService().unblockUser(participantId);
        addDisposable(observable.c(new io.reactivex.c.a_2() {
            @Override
            public void a(Throwable error) {
                toggle.setCheckState(!checked);
                showNetworkError(error);
            }

            public void onNext(l<Void> response) {
                if (response.c()) {
                    // NOP
                } else {
                    toggle.setCheckState(!checked);
                    handleError(response);
                }
            }

            @Override
            public void b_(Object value) {
                onNext((l<Void>) value);
            }
        }));
    }

    @OnCheckedChanged(R.id.chat_settings_mute_toggle)
    void onMuteToggle(final SwitchButton toggle, final boolean checked) {
        playClickSound();
        App.getInstance().logSettingChange("clan_chat_mute");
        // Same rule as onBlockToggle. The request follows checked, and any failure restores
        // !checked.
        k<l<Void>> observable = checked ? ApiClient.getService().muteClanChat()
                : ApiClient.getService().unmuteClanChat();
        addDisposable(observable.c(new io.reactivex.c.a_2() {
            @Override
            public void a(Throwable error) {
                toggle.setCheckState(!checked);
                showNetworkError(error);
            }

            public void onNext(l<Void> response) {
                if (response.c()) {
                    // NOP
                } else {
                    toggle.setCheckState(!checked);
                    handleError(response);
                }
            }

            @Override
            public void b_(Object value) {
                onNext((l<Void>) value);
            }
        }));
    }
}
