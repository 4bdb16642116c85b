/*
 * Links a ClanHolder to the image, name, member count and territory views of one clan row by id.
 * The lookup throws if any of them is missing or of the wrong type. unbind clears these fields and
 * throws if called again.
 */
package com.lorrodex.teritorio.ui.clan.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ClanListBaseAdapter$ClanHolder_ViewBinding implements Unbinder {
	private ClanListBaseAdapter.ClanHolder target;

	public ClanListBaseAdapter$ClanHolder_ViewBinding(ClanListBaseAdapter.ClanHolder target, View source) {
		this.target = target;
		target.imageView = Utils.findRequiredViewAsType(source, R.id.clan_image, "field 'imageView'", ImageView.class);
		target.nameView = Utils.findRequiredViewAsType(source, R.id.clan_name, "field 'nameView'", TextView.class);
		target.membersView = Utils.findRequiredViewAsType(source, R.id.clan_members, "field 'membersView'", TextView.class);
		target.territoriesView = Utils.findRequiredViewAsType(source, R.id.clan_territories, "field 'territoriesView'", TextView.class);
	}

	@Override
	public void unbind() {
		ClanListBaseAdapter.ClanHolder target = this.target;
		// The target is nulled before the fields are cleared, so this check trips on any repeat
		// unbind.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.imageView = null;
		target.nameView = null;
		target.membersView = null;
		target.territoriesView = null;
	}
}
