/*
 * Binds a ChatActivity to its layout. The constructor finds ten views by id, assigns them to the
 * activity's fields, and attaches debouncing click listeners that forward the send, settings and
 * back buttons to onSendClick, onSettingsClick and onBackClick. The send and settings views act as
 * both fields and click targets, so each is looked up once and kept in both places. unbind nulls
 * every field and removes the three listeners, and it throws if called a second time.
 */
package com.lorrodex.teritorio.ui.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.widget.DelayAutoCompleteTextView;

public class ChatActivity_ViewBinding implements Unbinder {

    /**
     * Cleared by unbind; a null value marks the binding as already released.
     */
    private ChatActivity target;

    /**
     * The views holding click listeners are kept so unbind can detach them.
     */
    private View sendButtonView;
    private View settingsButtonView;
    /**
     * The back button has no activity field, so this binding holds its only reference to that
     * view.
     */
    private View backButtonView;

    public ChatActivity_ViewBinding(final ChatActivity target, View source) {
        this.target = target;

        target.listView = Utils.findRequiredViewAsType(source, R.id.chat_list, "field 'listView'", RecyclerView.class);
        target.progressView = Utils.findRequiredView(source, R.id.chat_progress, "field 'progressView'");
        target.chatInput = Utils.findRequiredViewAsType(source, R.id.chat_input, "field 'chatInput'", EditText.class);
        // The view is first looked up as a plain View, then castView checks that it is a Button
        // before storing it. The same view also receives the click listener.
        View sendView = Utils.findRequiredView(source, R.id.chat_send, "field 'sendButton' and method 'onSendClick'");
        target.sendButton = Utils.castView(sendView, R.id.chat_send, "field 'sendButton'", Button.class);
        sendButtonView = sendView;
        // The debouncing listener suppresses rapid repeated taps, which keeps a quick double tap
        // from sending the same text twice.
        sendButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSendClick();
            }
        });

        target.userSearchInput = Utils.findRequiredViewAsType(source, R.id.chat_user_search, "field 'userSearchInput'", DelayAutoCompleteTextView.class);
        target.searchProgress = Utils.findRequiredView(source, R.id.chat_user_search_progress, "field 'searchProgress'");
        target.searchContainer = Utils.findRequiredView(source, R.id.chat_user_search_container, "field 'searchContainer'");
        // settingsView is needed as a field so the activity can hide or show it, and also as the
        // target of the settings click.
        View settingsView = Utils.findRequiredView(source, R.id.chat_settings, "field 'settingsView' and method 'onSettingsClick'");
        target.settingsView = settingsView;
        settingsButtonView = settingsView;
        settingsButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSettingsClick();
            }
        });

        target.nameView = Utils.findRequiredViewAsType(source, R.id.chat_name, "field 'nameView'", TextView.class);
        target.bottomAnchor = Utils.findRequiredView(source, R.id.chat_bottom_anchor, "field 'bottomAnchor'");
        backButtonView = Utils.findRequiredView(source, R.id.chat_back, "method 'onBackClick'");
        backButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBackClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A local copy is taken before target is cleared, so the rest of unbind can still null the
        // activity's fields.
        ChatActivity t = target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        t.listView = null;
        t.progressView = null;
        t.chatInput = null;
        t.sendButton = null;
        t.userSearchInput = null;
        t.searchProgress = null;
        t.searchContainer = null;
        t.settingsView = null;
        t.nameView = null;
        t.bottomAnchor = null;

        // Removing the listeners means the views no longer hold the anonymous classes that capture
        // the activity.
        sendButtonView.setOnClickListener(null);
        sendButtonView = null;
        settingsButtonView.setOnClickListener(null);
        settingsButtonView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;
    }
}
