/*
 * Connects ProfileSettingsActivity to its inflated layout. The constructor looks up every
 * annotated view and casts it into the activity's fields, attaches click handlers that call the
 * activity's @OnClick methods, and copies three string resources into its fields. It keeps each
 * view that has a click handler so that unbind can detach it later. unbind reverses all of this
 * once, nulling the view fields and listeners; a second call throws.
 */
package com.lorrodex.teritorio.ui.profile;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.widget.SwitchButton;

public class ProfileSettingsActivity_ViewBinding implements Unbinder {
    /**
     * unbind clears this field, and a null value marks the binding as already released.
     */
    private ProfileSettingsActivity target;

    /**
     * These five views hold click listeners and are kept only so that unbind can remove them.
     */
    private View viewActionbarBack;
    private View viewLogoutBtn;
    private View viewHelpBtn;
    private View viewPrivacyBtn;
    private View viewTermsBtn;

    public ProfileSettingsActivity_ViewBinding(final ProfileSettingsActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup is required: a missing view or a wrong type stops binding with an error that
        // names the field given in the third argument.
        target.action_bar_title = Utils.findRequiredViewAsType(source, R.id.action_bar_title, "field 'action_bar_title'", TextView.class);
        target.profile_settings_notifications = Utils.findRequiredViewAsType(source, R.id.profile_settings_notifications, "field 'profile_settings_notifications'", SwitchButton.class);
        target.profile_settings_dm = Utils.findRequiredViewAsType(source, R.id.profile_settings_dm, "field 'profile_settings_dm'", SwitchButton.class);
        target.profile_settings_bs = Utils.findRequiredViewAsType(source, R.id.profile_settings_bs, "field 'profile_settings_bs'", SwitchButton.class);
        // The field name and view id differ here and in the next three lookups; each id ends in
        // _notifications.
        target.profile_settings_upgrade = Utils.findRequiredViewAsType(source, R.id.profile_settings_upgrade_notifications, "field 'profile_settings_upgrade'", SwitchButton.class);
        target.profile_settings_alert = Utils.findRequiredViewAsType(source, R.id.profile_settings_alert_notifications, "field 'profile_settings_alert'", SwitchButton.class);
        target.profile_settings_top_teams = Utils.findRequiredViewAsType(source, R.id.profile_settings_top_teams_notifications, "field 'profile_settings_top_teams'", SwitchButton.class);
        target.profile_settings_quests = Utils.findRequiredViewAsType(source, R.id.profile_settings_quests_notifications, "field 'profile_settings_quests'", SwitchButton.class);
        target.profile_settings_music = Utils.findRequiredViewAsType(source, R.id.profile_settings_music, "field 'profile_settings_music'", SwitchButton.class);
        target.profile_settings_fx = Utils.findRequiredViewAsType(source, R.id.profile_settings_fx, "field 'profile_settings_fx'", SwitchButton.class);
        target.app_version = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'app_version'", TextView.class);
        view = Utils.findRequiredView(source, R.id.actionbar_back, "method 'onHomeClicked'");
        viewActionbarBack = view;
        // DebouncingOnClickListener ignores a click that arrives right after another, so a quick
        // double tap runs the target method once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onHomeClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.logout_btn, "method 'confirmLogout'");
        viewLogoutBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.confirmLogout();
            }
        });
        view = Utils.findRequiredView(source, R.id.help_btn, "method 'startHelpActivity'");
        viewHelpBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.startHelpActivity();
            }
        });
        view = Utils.findRequiredView(source, R.id.privacy_btn, "method 'startPrivacyActivity'");
        viewPrivacyBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.startPrivacyActivity();
            }
        });
        view = Utils.findRequiredView(source, R.id.terms_btn, "method 'startTermsActivity'");
        viewTermsBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.startTermsActivity();
            }
        });

        // The strings are resolved through the resources of the layout's own context.
        Context context = source.getContext();
        Resources res = context.getResources();
        target.confirmLogoutStr = res.getString(R.string.profile_settings_logout_confirm_desc);
        target.actionConfirmStr = res.getString(R.string.action_confirm);
        target.setAvatarStr = res.getString(R.string.profile_settings_title);
    }

    @Override
    public void unbind() {
        ProfileSettingsActivity target = this.target;
        // Clearing target first makes a second unbind fail here instead of nulling fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling these fields drops the activity's references to views of the released layout.
        target.action_bar_title = null;
        target.profile_settings_notifications = null;
        target.profile_settings_dm = null;
        target.profile_settings_bs = null;
        target.profile_settings_upgrade = null;
        target.profile_settings_alert = null;
        target.profile_settings_top_teams = null;
        target.profile_settings_quests = null;
        target.profile_settings_music = null;
        target.profile_settings_fx = null;
        target.app_version = null;


        // Removing the listeners means the views no longer hold handlers that reference the
        // activity.
        viewActionbarBack.setOnClickListener(null);
        viewActionbarBack = null;
        viewLogoutBtn.setOnClickListener(null);
        viewLogoutBtn = null;
        viewHelpBtn.setOnClickListener(null);
        viewHelpBtn = null;
        viewPrivacyBtn.setOnClickListener(null);
        viewPrivacyBtn = null;
        viewTermsBtn.setOnClickListener(null);
        viewTermsBtn = null;
    }
}
