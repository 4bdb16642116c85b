/*
 * Links a ClanMembersHolder to the views of one member row by id. The index, image, name and title
 * views must exist or the lookup throws. The territory and admin views are optional and stay null
 * when the inflated layout lacks them, which the holder checks before use. unbind clears all six
 * fields and throws on a second call.
 */
package com.lorrodex.teritorio.ui.clan.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ClanMembersBaseAdapter$ClanMembersHolder_ViewBinding implements Unbinder {
	private ClanMembersBaseAdapter.ClanMembersHolder target;

	public ClanMembersBaseAdapter$ClanMembersHolder_ViewBinding(ClanMembersBaseAdapter.ClanMembersHolder target, View source) {
		this.target = target;
		target.indexView = Utils.findRequiredViewAsType(source, R.id.clan_member_index, "field 'indexView'", TextView.class);
		target.imageView = Utils.findRequiredViewAsType(source, R.id.clan_member_image, "field 'imageView'", ImageView.class);
		target.nameView = Utils.findRequiredViewAsType(source, R.id.clan_member_name, "field 'nameView'", TextView.class);
		target.titleView = Utils.findRequiredViewAsType(source, R.id.clan_member_title, "field 'titleView'", TextView.class);
		// Null when the layout has no such view, and bindDetails checks for that.
		target.territoriesView = Utils.findOptionalViewAsType(source, R.id.clan_territories, "field 'territoriesView'", TextView.class);
		target.adminView = Utils.findOptionalViewAsType(source, R.id.clan_member_admin, "field 'adminView'", TextView.class);
	}

	@Override
	public void unbind() {
		ClanMembersBaseAdapter.ClanMembersHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.indexView = null;
		target.imageView = null;
		target.nameView = null;
		target.titleView = null;
		target.territoriesView = null;
		target.adminView = null;
	}
}
