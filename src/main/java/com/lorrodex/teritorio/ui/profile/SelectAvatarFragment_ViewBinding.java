/*
 * Binds SelectAvatarFragment to its view. It stores the avatar list and the save button in the
 * fragment and routes clicks on the save and add-photo buttons to saveAvatar and showPhotoOptions.
 * unbind runs only once, clearing those fields and listeners, and throws if called again.
 */
package com.lorrodex.teritorio.ui.profile;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.widget.SnappingRecyclerView;

public class SelectAvatarFragment_ViewBinding implements Unbinder {
    private SelectAvatarFragment target;

    private View viewSaveBtn;
    private View viewAddPhotoBtn;

    public SelectAvatarFragment_ViewBinding(final SelectAvatarFragment target, View source) {
        this.target = target;

        View view;
        target.avatar_list = Utils.findRequiredViewAsType(source, R.id.avatar_list, "field 'avatar_list'", SnappingRecyclerView.class);
        // The save button is both a field and a click target, so one lookup fills both.
        view = Utils.findRequiredView(source, R.id.save_btn, "field 'saveBtn' and method 'saveAvatar'");
        target.saveBtn = view;
        viewSaveBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.saveAvatar();
            }
        });
        view = Utils.findRequiredView(source, R.id.add_photo_btn, "method 'showPhotoOptions'");
        viewAddPhotoBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.showPhotoOptions();
            }
        });
    }

    @Override
    public void unbind() {
        SelectAvatarFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatar_list = null;
        target.saveBtn = null;


        // Detaching the listeners drops the views' references to handlers that call into the
        // fragment.
        viewSaveBtn.setOnClickListener(null);
        viewSaveBtn = null;
        viewAddPhotoBtn.setOnClickListener(null);
        viewAddPhotoBtn = null;
    }
}
