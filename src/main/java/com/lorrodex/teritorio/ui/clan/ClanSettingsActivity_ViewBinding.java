/*
 * Connects the update and leave buttons of ClanSettingsActivity to onUpdateClicked and
 * onLeaveClick, on top of the base class bindings, and removes both listeners on unbind.
 */
package com.lorrodex.teritorio.ui.clan;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ClanSettingsActivity_ViewBinding extends ClanCRUDActivity_ViewBinding {
    private ClanSettingsActivity target;

    private View updateButton;
    private View leaveButton;

    public ClanSettingsActivity_ViewBinding(final ClanSettingsActivity target, View source) {
        super(target, source);

        this.target = target;

        updateButton = Utils.findRequiredView(source, R.id.clan_settings_update, "method 'onUpdateClicked'");
        // DebouncingOnClickListener drops clicks that follow too closely, so a double tap does not
        // submit twice.
        updateButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUpdateClicked();
            }
        });

        leaveButton = Utils.findRequiredView(source, R.id.clan_settings_leave, "method 'onLeaveClick'");
        leaveButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLeaveClick();
            }
        });
    }

    /**
     * Throws if called twice. Otherwise it clears both listeners and references before the base
     * bindings.
     */
    @Override
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target = null;

            updateButton.setOnClickListener(null);
            updateButton = null;

            leaveButton.setOnClickListener(null);
            leaveButton = null;

            super.unbind();
        }
    }
}
