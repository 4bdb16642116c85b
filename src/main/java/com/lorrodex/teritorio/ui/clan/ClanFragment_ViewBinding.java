/*
 * Extends the base fragment's binding with the member toggle button, which is stored in
 * toggleButton and also forwards clicks to onMemberToggleClick. unbind clears this class's field
 * and listener first, then lets the base binding clear its own; a second call throws.
 */
package com.lorrodex.teritorio.ui.clan;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ClanFragment_ViewBinding extends ClanBaseFragment_ViewBinding {
    private ClanFragment target;

    private View toggleView;

    public ClanFragment_ViewBinding(final ClanFragment target, View source) {
        super(target, source);
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.clan_member_toggle, "field 'toggleButton' and method 'onMemberToggleClick'");
        target.toggleButton = Utils.castView(view, R.id.clan_member_toggle, "field 'toggleButton'", TextView.class);
        toggleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMemberToggleClick();
            }
        });
    }

    @Override
    public void unbind() {
        ClanFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toggleButton = null;

        toggleView.setOnClickListener(null);
        toggleView = null;

        super.unbind();
    }
}
