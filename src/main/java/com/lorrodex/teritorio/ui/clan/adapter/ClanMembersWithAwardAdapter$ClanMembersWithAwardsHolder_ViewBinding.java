/*
 * Extends the member row links with the points and award views of the award layouts, both of which
 * are required. unbind clears its own two fields first, then the base fields through the parent's
 * unbind. A second call throws before it reaches the parent.
 */
package com.lorrodex.teritorio.ui.clan.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ClanMembersWithAwardAdapter$ClanMembersWithAwardsHolder_ViewBinding extends ClanMembersBaseAdapter$ClanMembersHolder_ViewBinding {
	/**
	 * Its own reference to the holder, separate from the parent's, so each unbind guards its own
	 * fields.
	 */
	private ClanMembersWithAwardAdapter.ClanMembersWithAwardsHolder target;

	public ClanMembersWithAwardAdapter$ClanMembersWithAwardsHolder_ViewBinding(ClanMembersWithAwardAdapter.ClanMembersWithAwardsHolder target, View source) {
		super(target, source);

		this.target = target;

		target.pointsView = Utils.findRequiredViewAsType(source, R.id.clan_points, "field 'pointsView'", TextView.class);
		target.awardView = Utils.findRequiredViewAsType(source, R.id.clan_award, "field 'awardView'", TextView.class);
	}

	@Override
	public void unbind() {
		ClanMembersWithAwardAdapter.ClanMembersWithAwardsHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.pointsView = null;
		target.awardView = null;

		super.unbind();
	}
}
