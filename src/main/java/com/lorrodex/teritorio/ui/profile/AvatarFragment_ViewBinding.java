/*
 * Connects AvatarFragment to its views: the constructor assigns the photo view and sends clicks on
 * the change-photo button to changePhoto, and unbind undoes both. The debouncing listener ignores
 * clicks that come too soon after one it has already handled.
 */
package com.lorrodex.teritorio.ui.profile;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class AvatarFragment_ViewBinding implements Unbinder
{
    private AvatarFragment target;

    private View changePhotoButton;

    public AvatarFragment_ViewBinding(final AvatarFragment target, View source)
    {
        this.target = target;

        target.avatarPhoto = Utils.findRequiredViewAsType(source, R.id.photo, "field 'avatarPhoto'", ImageView.class);

        changePhotoButton = Utils.findRequiredView(source, R.id.change_photo_btn, "method 'changePhoto'");
        changePhotoButton.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.changePhoto();
            }
        });
    }

    @Override
    public void unbind()
    {
        AvatarFragment target = this.target;
        // unbind may run only once; a second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatarPhoto = null;

        changePhotoButton.setOnClickListener(null);
        changePhotoButton = null;
    }
}
