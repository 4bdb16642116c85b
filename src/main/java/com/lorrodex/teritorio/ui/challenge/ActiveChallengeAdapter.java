/*
 * Feeds a RecyclerView with challenge rows. The owner passes a listener at construction and later
 * a list through setChallenges, which replaces the data and redraws every row. Each row shows the
 * other participant relative to the cached current user, with that user's title, team, clan and
 * score. A play or resume action appears only when the current user is in progress, and a tap on
 * it reports the challenge at the row's current adapter position. The current user is read from
 * the cache once, at construction, so an existing adapter does not see later account changes.
 */
package com.lorrodex.teritorio.ui.challenge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.models.Challenge;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.widget.UserAvatarView;

import java.lang.ref.WeakReference;
import java.util.List;

public class ActiveChallengeAdapter extends RecyclerView.Adapter<ActiveChallengeAdapter.ChallengeHolder> {
    /**
     * Null until setChallenges is called; getItemCount treats null as zero rows.
     */
    private List<Challenge> challenges;
    private User currentUser;

    /**
     * Weak, so the adapter does not keep the listener (the fragment that hosts it here) alive;
     * taps are dropped once the listener has been collected.
     */
    private WeakReference<OnChallengeClickListener> listenerRef;

    ActiveChallengeAdapter(OnChallengeClickListener listener) {
        listenerRef = new WeakReference<>(listener);
        currentUser = CacheManager.getInstance().getUser();
    }

    @Override
    public ChallengeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the row XML's layout params apply.
        return new ChallengeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_challenge_active, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ChallengeHolder holder, int position) {
        Challenge challenge = challenges.get(position);
        holder.bindChallenge(holder.itemView.getContext(), challenge);
    }

    void setChallenges(List<Challenge> challenges) {
        // Stores the caller's list itself, not a copy, so later edits to that list appear only
        // after another refresh.
        this.challenges = challenges;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return challenges == null ? 0 : challenges.size();
    }

    class ChallengeHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.challenge_image)
        UserAvatarView image;

        @BindView(R.id.challenge_team_photo)
        ImageView teamImage;

        @BindView(R.id.challenge_title_name)
        TextView titleName;

        @BindView(R.id.challenge_user_name)
        TextView username;

        @BindView(R.id.challenge_team_name)
        TextView team;

        @BindView(R.id.challenge_clan)
        TextView clan;

        @BindView(R.id.challenge_score)
        TextView score;

        @BindView(R.id.challenge_action)
        TextView actionView;

        ChallengeHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @SuppressLint("SetTextI18n")
        void bindChallenge(Context context, Challenge challenge) {
            User user;

            // The row shows the opponent: the challenger when the current user is the challengee,
            // otherwise the challengee, which also covers the case where no user is cached.
            if (currentUser != null && currentUser.equals(challenge.getChallengee())) {
                user = challenge.getChallenger();
            } else {
                user = challenge.getChallengee();
            }

            image.setUser(user);

            username.setText(user.getUsername());

            if (user.getUserTitle() != null) {
                titleName.setText(user.getUserTitle().getName());
                // Title colour by level: above 10 is gold, 6 to 10 is silver, and 5 or lower is
                // bronze; level 7 fails the first test and passes the second, so it is silver.
                if (user.getUserTitle().getLevel() > 10) {
                    titleName.setTextColor(ContextCompat.getColor(context, R.color.title_gold));
                } else if (user.getUserTitle().getLevel() > 5) {
                    titleName.setTextColor(ContextCompat.getColor(context, R.color.title_silver));
                } else {
                    titleName.setTextColor(ContextCompat.getColor(context, R.color.title_bronze));
                }
            } else {
                // Cleared explicitly because holders are recycled and would otherwise keep the
                // previous row's title.
                titleName.setText(null);
            }

            if (user.getFavouriteTeam() != null && user.getFavouriteTeam().getName() != null) {
                team.setText(user.getFavouriteTeam().getName());
                team.setVisibility(View.VISIBLE);
            } else {
                team.setVisibility(View.GONE);
            }

            // Shows a t-shirt drawable when the team image fails to load.
            GlideApp.with(context)
                    .load(user.getFavoriteTeamImage())
                    .error(R.drawable.t_shirt)
                    .into(teamImage);

            if (user.getClan() != null && user.getClan().getName() != null) {
                clan.setText(user.getClan().getName());
                clan.setVisibility(View.VISIBLE);
            } else {
                clan.setVisibility(View.GONE);
            }

            // Shows hits over attempts for the challengee once they have at least one attempt,
            // otherwise for the challenger; challengee 0+0 and challenger 3 hits, 2 misses gives
            // "3/5".
            if (challenge.getChallengeeHits() + challenge.getChallengeeMisses() == 0) {
                score.setText(challenge.getChallengerHits() + "/" + (challenge.getChallengerHits() + challenge.getChallengerMisses()));
            } else {
                score.setText(challenge.getChallengeeHits() + "/" + (challenge.getChallengeeHits() + challenge.getChallengeeMisses()));
            }

            if (currentUser != null && challenge.isUserInProgress(currentUser)) {
                // Shows play when the side whose turn it is has no attempts yet, otherwise resume;
                // && binds tighter than ||, so each turn check pairs only with its own side's
                // attempt count.
                actionView.setText(challenge.isChallengerTurn() && challenge.getChallengerHits() + challenge.getChallengerMisses() == 0 || challenge.isChallengeeTurn() && challenge.getChallengeeHits() + challenge.getChallengeeMisses() == 0 ? R.string.challenge_active_play : R.string.challenge_active_resume);
                actionView.setVisibility(View.VISIBLE);
            } else {
                actionView.setVisibility(View.GONE);
            }
        }

        @OnClick(R.id.challenge_action)
        void onStartClicked() {
            // The position is NO_POSITION while the row is being removed or re-laid out, and the
            // tap is ignored then.
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && listenerRef.get() != null) {
                listenerRef.get().onChallengeSelected(challenges.get(pos));
            }
        }
    }

    /**
     * Called with the challenge behind a tapped action view.
     */
    interface OnChallengeClickListener {
        void onChallengeSelected(Challenge challenge);
    }
}
