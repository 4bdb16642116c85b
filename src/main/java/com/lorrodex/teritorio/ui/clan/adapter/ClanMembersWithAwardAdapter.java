/*
 * Shows clan members with points and award in place of the territory count. It reuses the list
 * handling of ClanMembersAdapter and changes only the row. createHolder inflates the award
 * layouts, the admin one for view type 2 and the regular one otherwise. The holder's bindDetails
 * fills both numbers with locale grouping.
 */
package com.lorrodex.teritorio.ui.clan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.models.User;

import java.text.DecimalFormat;

public class ClanMembersWithAwardAdapter extends ClanMembersAdapter {

    public ClanMembersWithAwardAdapter(Context context, MemberClickListener<User> listener) {
        super(context, listener);
    }

    @Override
    public ClanMembersHolder createHolder(ViewGroup parent, int viewType) {
        return new ClanMembersWithAwardsHolder(LayoutInflater.from(parent.getContext()).inflate(viewType == 2 ? R.layout.item_clan_member_admin_awards : R.layout.item_clan_member_awards, parent, false));
    }

    class ClanMembersWithAwardsHolder extends ClanMembersHolder {
        @BindView(R.id.clan_points)
        TextView pointsView;

        @BindView(R.id.clan_award)
        TextView awardView;

        ClanMembersWithAwardsHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void bindDetails (final User user)
        {
            // Example: 1500 points shows as 1,500 in an English locale.
            pointsView.setText(DecimalFormat.getInstance().format(user.getPoints()));
            awardView.setText(DecimalFormat.getInstance().format(user.getAward()));
        }
    }
}
