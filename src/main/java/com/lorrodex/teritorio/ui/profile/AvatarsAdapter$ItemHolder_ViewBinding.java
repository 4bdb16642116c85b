/*
 * Assigns the ItemHolder's photo view from the item layout and clears it on unbind;
 * findRequiredViewAsType throws if the layout has no photo view of type ImageView.
 */
package com.lorrodex.teritorio.ui.profile;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class AvatarsAdapter$ItemHolder_ViewBinding implements Unbinder
{
    private AvatarsAdapter.ItemHolder target;

    public AvatarsAdapter$ItemHolder_ViewBinding(AvatarsAdapter.ItemHolder target, View source)
    {
        this.target = target;

        target.photo = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photo'", ImageView.class);
    }

    @Override
    public void unbind()
    {
        AvatarsAdapter.ItemHolder target = this.target;
        // A second call to unbind throws because target is already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.photo = null;
    }
}
