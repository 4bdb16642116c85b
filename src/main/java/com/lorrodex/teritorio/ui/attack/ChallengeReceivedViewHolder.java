/*
 * Fills a received-challenge card from a Challenge. The constructor binds the @BindView fields
 * under rootView through ButterKnife. showChallenge then writes the challenger's avatar, name,
 * title, team, clan and score into them. It also points the challenge_play button at a weakly held
 * ChallengeViewListener, which receives the challenge from the latest call; a collected listener
 * makes the tap do nothing.
 */
package com.lorrodex.teritorio.ui.attack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.models.Challenge;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.widget.UserAvatarView;

import java.lang.ref.WeakReference;

public class ChallengeReceivedViewHolder {

    private WeakReference<ChallengeViewListener> listenerRef;

    private View rootView;

    ChallengeReceivedViewHolder(View rootView, ChallengeViewListener listener) {
        this.rootView = rootView;
        this.listenerRef = new WeakReference<>(listener);

        ButterKnife.bind(this, rootView);
    }

    /**
     * The challenge and its challenger must be non-null, as both are dereferenced unchecked. The
     * lint warning is suppressed for the concatenated score text below.
     */
    @SuppressLint("SetTextI18n")
    void showChallenge(Context context, final Challenge challenge) {
        User challenger = challenge.getChallenger();
        image.setUser(challenger);

        username.setText(challenger.getUsername());

        // Without a title, the title view is left unchanged.
        if (challenger.getUserTitle() != null) {
            titleName.setText(challenger.getUserTitle().getName());

            // Colour tiers by level: above 10 is gold, above 5 up to 10 is silver, 5 or less is
            // bronze. For example, 11 gives gold, 10 silver and 5 bronze.
            if (challenger.getUserTitle().getLevel() > 10) {
                titleName.setTextColor(ContextCompat.getColor(context, R.color.title_gold));
            } else if (challenger.getUserTitle().getLevel() > 5) {
                titleName.setTextColor(ContextCompat.getColor(context, R.color.title_silver));
            } else {
                titleName.setTextColor(ContextCompat.getColor(context, R.color.title_bronze));
            }
        }

        // INVISIBLE rather than GONE keeps the layout stable when the team or clan is missing.
        if (challenger.getFavouriteTeam() != null && challenger.getFavouriteTeam().getName() != null) {
            team.setText(challenger.getFavouriteTeam().getName());
            team.setVisibility(View.VISIBLE);
        } else {
            team.setVisibility(View.INVISIBLE);
        }

        // No placeholder is set; t_shirt appears only if the team image fails to load.
        GlideApp.with(context)
                .load(challenger.getFavoriteTeamImage())
                .error(R.drawable.t_shirt)
                .into(teamImage);

        if (challenger.getClan() != null && challenger.getClan().getName() != null) {
            clan.setText(challenger.getClan().getName());
            clan.setVisibility(View.VISIBLE);
        } else {
            clan.setVisibility(View.INVISIBLE);
        }

        // Challenger hits over attempts; for example, 3 hits and 5 attempts give "3/5".
        results.setText(challenge.getChallengerHits() + "/" + challenge.getAttempts());

        // Re-registered on each call and capturing this challenge.
        rootView.findViewById(R.id.challenge_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listenerRef.get() != null) {
                    listenerRef.get().onPlay(challenge);
                }
            }
        });
    }

    @BindView(R.id.challenge_image) UserAvatarView image;

    @BindView(R.id.challenge_team_photo)
    ImageView teamImage;

    @BindView(R.id.challenge_title_name) TextView titleName;

    @BindView(R.id.challenge_user_name) TextView username;
    @BindView(R.id.challenge_team_name) TextView team;
    @BindView(R.id.challenge_clan)
    TextView clan;

    @BindView(R.id.challenge_results_value)
    TextView results;

    interface ChallengeViewListener {

        void onPlay(Challenge challenge);

    }
}
