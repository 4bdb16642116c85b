/*
 * Shared clan header for ClanAdminFragment and other clan fragments. onCreate reads the clan from
 * the fragment arguments. Once the view exists, onViewCreated fills the icon, name, member count,
 * country, points, award and team views through bindClan, and ClanAdminFragment calls bindClan
 * again after replacing clan. The back control finishes the host activity.
 */
package com.lorrodex.teritorio.ui.clan;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.models.Clan;
import com.lorrodex.teritorio.ui.BaseFragment;
import com.lorrodex.teritorio.ui.widget.AvatarTransformation;

import java.text.DecimalFormat;

public class ClanBaseFragment extends BaseFragment {

    @BindView(R.id.clan_image)
    protected ImageView imageView;
    @BindView(R.id.clan_team_image)
    protected ImageView teamImageView;

    @BindView(R.id.clan_name)
    protected TextView nameView;
    @BindView(R.id.clan_description)
    protected TextView teamNameView;
    @BindView(R.id.clan_members)
    protected TextView membersView;
    @BindView(R.id.clan_country)
    protected TextView countryView;
    @BindView(R.id.clan_points)
    protected TextView pointsView;
    @BindView(R.id.clan_award)
    protected TextView awaradView;

    /**
     * Null when there are no arguments or no parcelled clan in them, in which case onViewCreated
     * binds nothing.
     */
    protected Clan clan;

    /**
     * Requires a non-null clan and bound views; a missing country falls back to the international
     * label.
     */
    protected void bindClan() {
        AvatarTransformation transformation = new AvatarTransformation(getContext());
        transformation.setBorderWidth(getContext(), 2.0f);
        transformation.setRingWidth(getContext(), 1.5f);
        GlideApp.with(this)
                .load(clan.getIconUrl())
                .placeholder(R.drawable.avatar_small_default)
                .dontAnimate()
                .transform(transformation)
                .into(imageView);

        nameView.setText(clan.getName());
        membersView.setText(String.valueOf(clan.getMembersCount()));
        countryView.setText(clan.getCountryName() != null ? clan.getCountryName() : getString(R.string.clan_country_international));
        
        // -1 marks an absent value, and then the whole parent row is hidden rather than just the
        // text. For example, points of 1234 show as "1,234" in an English locale.
        if (clan.getMemberPoints() != -1) {
            pointsView.setText(DecimalFormat.getInstance().format(clan.getMemberPoints()));
        } else {
            ((View) pointsView.getParent()).setVisibility(View.GONE);
        }
        if (clan.getSeasonAward() != -1) {
            awaradView.setText(DecimalFormat.getInstance().format(clan.getSeasonAward()));
        } else {
            ((View) awaradView.getParent()).setVisibility(View.GONE);
        }
        
        // Without a team, both the team name and the emblem are hidden.
        if (clan.getTeam() != null) {
            teamNameView.setText(clan.getTeam().getName());
            GlideApp.with(this).load(clan.getTeam().getEmblemUrl()).placeholder(R.drawable.t_shirt).dontAnimate().fitCenter().into(teamImageView);
        } else {
            teamNameView.setVisibility(View.GONE);
            teamImageView.setVisibility(View.GONE);
        }
    }

    @OnClick
    void onBackClick() {
        playBackSound();
        // getActivity returns null once the fragment is detached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore data
        if (getArguments() != null) {
            clan = getArguments().getParcelable("clan");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bind current clan
        if (clan != null) {
            bindClan();
        }
    }
}
