/*
 * Fills the result view of a finished challenge. It shows the final score as challenger hits to
 * challengee hits and a close action. The rematch and draw actions appear only for the challengee
 * when a rematch is available. bind creates a ChallengeUserHolder for each side's container and
 * passes it a win flag that is true, false or null for a draw, which decides the coin change and
 * the winner label. Clicks go to the ChallengeResultListener passed to bind.
 */
package com.lorrodex.teritorio.ui.challenge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.models.Challenge;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.widget.UserAvatarView;

/**
 * Not a RecyclerView holder; it wraps any view containing the result layout and keeps it to get
 * the context and find the two panels.
 */
public class ChallengeFinishedViewHolder {
    @BindView(R.id.challenge_close)
    View closeView;

    @BindView(R.id.challenge_draw)
    View drawView;

    @BindView(R.id.challenge_rematch)
    View rematchView;

    @BindView(R.id.challenge_score)
    TextView scoreView;

    private View itemView;

    public ChallengeFinishedViewHolder(View itemView) {
        this.itemView = itemView;
        ButterKnife.bind(this, itemView);
    }

    @SuppressLint("SetTextI18n")
    public void bind(final ChallengeResultListener listener, Challenge challenge) {
        Context context = itemView.getContext();
        // Panel holders are created again on each bind call, so their views are looked up each
        // time.
        ChallengeUserHolder fromHolder = new ChallengeUserHolder(itemView.findViewById(R.id.challenge_from_container));
        ChallengeUserHolder toHolder = new ChallengeUserHolder(itemView.findViewById(R.id.challenge_to_container));

        // Rematch is offered only to the challengee and only when the challenge allows it;
        // otherwise both the draw and rematch views are hidden.
        if (challenge.isRematchAvailable() && challenge.isUserChallengee(CacheManager.getInstance().getUser())) {
            rematchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRematch();
                }
            });
        } else {
            drawView.setVisibility(View.GONE);
            rematchView.setVisibility(View.GONE);
        }

        // A challenger with 4 hits and a challengee with 2 hits shows "4:2".
        scoreView.setText(challenge.getChallengerHits() + ":" + challenge.getChallengeeHits());

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose();
            }
        });

        // Equal hits give both sides a null flag, so neither shows coins or the winner label; 3
        // against 3 is a draw, while 4 against 2 gives the challenger true and the challengee
        // false.
        boolean isDraw = challenge.getChallengerHits() == challenge.getChallengeeHits();
        fromHolder.bindUser(context,
                challenge.getChallenger(),
                isDraw ? null : challenge.getChallengerHits() > challenge.getChallengeeHits(), challenge.getChallengerHits(), challenge.getStake());
        toHolder.bindUser(context,
                challenge.getChallengee(),
                isDraw ? null : challenge.getChallengeeHits() > challenge.getChallengerHits(),
                challenge.getChallengeeHits(),
                challenge.getStake());
    }

    class ChallengeUserHolder {
        @BindView(R.id.challenge_image)
        UserAvatarView image;

        @BindView(R.id.challenge_team_photo)
        ImageView teamImage;

        @BindView(R.id.challenge_title_name)
        TextView titleName;

        @BindView(R.id.challenge_winner_label)
        TextView winnerLabel;

        @BindView(R.id.challenge_user_name)
        TextView username;

        @BindView(R.id.challenge_team_name)
        TextView team;

        @BindView(R.id.challenge_clan)
        TextView clan;

        @BindView(R.id.challenge_coins)
        TextView coins;

        ChallengeUserHolder(View view) {
            ButterKnife.bind(this, view);
        }

        @SuppressLint("SetTextI18n")
        void bindUser(Context context, User user, Boolean won, int hits, int stake) {
            image.setUser(user);

            username.setText(user.getUsername());

            if (user.getUserTitle() != null) {
                titleName.setText(user.getUserTitle().getName());
                // Uses the same level thresholds as the active list: above 10 gold, 6 to 10
                // silver, otherwise bronze.
                if (user.getUserTitle().getLevel() > 10) {
                    titleName.setTextColor(ContextCompat.getColor(context, R.color.title_gold));
                } else if (user.getUserTitle().getLevel() > 5) {
                    titleName.setTextColor(ContextCompat.getColor(context, R.color.title_silver));
                } else {
                    titleName.setTextColor(ContextCompat.getColor(context, R.color.title_bronze));
                }
            }

            if (user.getFavouriteTeam() != null && user.getFavouriteTeam().getName() != null) {
                team.setText(user.getFavouriteTeam().getName());
                team.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the team line's space reserved in the panel.
                team.setVisibility(View.INVISIBLE);
            }

            GlideApp.with(context)
                    .load(user.getFavoriteTeamImage())
                    .error(R.drawable.t_shirt)
                    .into(teamImage);

            if (user.getClan() != null && user.getClan().getName() != null) {
                clan.setText(user.getClan().getName());
                clan.setVisibility(View.VISIBLE);
            } else {
                clan.setVisibility(View.INVISIBLE);
            }

            if (won == null) {
                coins.setVisibility(View.GONE);
            } else {
                // With a stake of 50 the winner shows "+50 " and the loser "-50 ".
                coins.setText((won ? "+" : "-") + stake + " ");
                coins.setVisibility(View.VISIBLE);
            }

            // Only a true flag shows the label; a loss or a draw hides it but keeps its space.
            winnerLabel.setVisibility(won != null && won ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Receives the two actions the result view offers.
     */
    public interface ChallengeResultListener {
        void onRematch();

        void onClose();
    }
}
