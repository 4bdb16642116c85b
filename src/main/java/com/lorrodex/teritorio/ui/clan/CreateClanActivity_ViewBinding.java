/*
 * Connects the create button of CreateClanActivity to onCreateClicked with a debounced click
 * listener, on top of the base class bindings.
 */
package com.lorrodex.teritorio.ui.clan;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class CreateClanActivity_ViewBinding extends ClanCRUDActivity_ViewBinding {
    private CreateClanActivity target;

    private View createButton;

    public CreateClanActivity_ViewBinding(final CreateClanActivity target, View source) {
        super(target, source);

        this.target = target;

        createButton = Utils.findRequiredView(source, R.id.clan_create_button, "method 'onCreateClicked'");
        createButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCreateClicked();
            }
        });
    }

    /**
     * Throws if called twice. Otherwise it removes the click listener before the base bindings are
     * cleared.
     */
    @Override
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target = null;

            createButton.setOnClickListener(null);
            createButton = null;

            super.unbind();
        }
    }
}
