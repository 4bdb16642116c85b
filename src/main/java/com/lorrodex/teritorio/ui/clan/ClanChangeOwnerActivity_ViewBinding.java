/*
 * Binds the toolbar back button to onBackClick through a debouncing listener, and unbind detaches
 * it again; calling unbind twice throws because target is cleared the first time.
 */
package com.lorrodex.teritorio.ui.clan;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ClanChangeOwnerActivity_ViewBinding implements Unbinder {
    private ClanChangeOwnerActivity target;

    private View backView;

    public ClanChangeOwnerActivity_ViewBinding(final ClanChangeOwnerActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.clan_toolbar_back, "method 'onBackClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick();
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
