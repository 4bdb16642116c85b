/*
 * Shows finished challenges in a RecyclerView, one row per challenge, with the challenger on one
 * side and the challengee on the other. Each row's ChallengeViewHolder holds two UserHolder
 * instances bound to separate containers in the same layout. onBindViewHolder works out the
 * outcome from the hit counts, then gives each side its own win flag and the stake. The list is
 * replaced as a whole through setChallenges, and the rematch button reports the tapped challenge
 * through a weakly held listener.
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

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.models.Challenge;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.widget.UserAvatarView;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChallengeHistoryAdapter extends RecyclerView.Adapter<ChallengeHistoryAdapter.ChallengeViewHolder> {

  /**
   * Held weakly so the adapter does not keep its listener alive. Because of that, get() must be
   * checked for null before each use.
   */
  private WeakReference<RematchListener> listenerRef;
  private List<Challenge> challenges;
  /**
   * Read once, when the adapter is built. Each challenge is compared against this user to decide
   * whether the rematch button shows.
   */
  private final User currentUser;

  interface RematchListener {
    void onRematch(Challenge challenge);
  }

  ChallengeHistoryAdapter(RematchListener listener) {
    this.listenerRef = new WeakReference<>(listener);
    this.currentUser = CacheManager.getInstance().getUser();
  }

  /**
   * The given list is kept as the backing data and every row is redrawn.
   */
  void setChallenges(List<Challenge> challenges) {
    this.challenges = challenges;
    notifyDataSetChanged();
  }

  @Override
  public ChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_challenge_history, parent, false);
    return new ChallengeViewHolder(v);
  }

  @Override
  @SuppressLint("SetTextI18n")
  public void onBindViewHolder(ChallengeViewHolder holder, int position) {
    Challenge challenge = challenges.get(position);
    Context context = holder.itemView.getContext();

    Boolean challengerWon, challengeeWon;
    // Equal hit counts mean a draw, and both sides then get null instead of true or false.
    // Example: hits 3 and 3 give null for both sides, while hits 4 and 2 give true for the
    // challenger and false for the challengee.
    boolean draw = (challenge.getChallengerHits() == challenge.getChallengeeHits());

    challengerWon = draw ?
        null : (challenge.getChallengerHits() > challenge.getChallengeeHits());
    holder.challengerHolder.bind(context, challenge.getChallenger(),
        challengerWon, challenge.getStake());

    challengeeWon = draw ?
        null : (challenge.getChallengeeHits() > challenge.getChallengerHits());
    holder.challengeeHolder.bind(context, challenge.getChallengee(),
        challengeeWon, challenge.getStake());

    // Only the challengee is offered a rematch, and only when the challenge allows one. INVISIBLE
    // rather than GONE keeps the button's space, so the row layout does not shift.
    holder.rematchButton.setVisibility(
        (challenge.isRematchAvailable() && challenge.isUserChallengee(currentUser)) ?
            View.VISIBLE : View.INVISIBLE);

    // Shows challenger hits first, then challengee hits, for example 4:2.
    holder.scoreView.setText(challenge.getChallengerHits() + ":" + challenge.getChallengeeHits());
  }

  @Override
  public int getItemCount() {
    // The list is null until setChallenges is first called, so the count is zero and no row is
    // bound.
    return challenges == null ? 0 : challenges.size();
  }


  /**
   * Fills one player column and serves both sides of a row. Optional parts are hidden or cleared
   * when absent, so a reused row does not keep the previous player's values.
   */
  class UserHolder {

    @BindView(R.id.challenge_image) UserAvatarView image;
    @BindView(R.id.challenge_team_photo) ImageView teamImage;
    @BindView(R.id.challenge_title_name) TextView titleName;
    @BindView(R.id.challenge_winner_label) TextView winnerLabel;
    @BindView(R.id.challenge_user_name) TextView username;
    @BindView(R.id.challenge_team_name) TextView team;
    @BindView(R.id.challenge_clan) TextView clan;
    @BindView(R.id.challenge_coins) TextView coins;

    UserHolder(android.view.View itemView) {
      ButterKnife.bind(this, itemView);
    }

    @SuppressLint("SetTextI18n")
    void bind(Context context, User user, Boolean won, int stake) {
      image.setUser(user);
      username.setText(user.getUsername());

      if (user.getUserTitle() != null) {
        titleName.setText(user.getUserTitle().getName());
        // The title level picks the colour: above 10 is gold, 6 to 10 is silver, and 5 or below is
        // bronze. For example, level 8 is silver.
        if (user.getUserTitle().getLevel() > 10) {
          titleName.setTextColor(ContextCompat.getColor(context, R.color.title_gold));
        } else if (user.getUserTitle().getLevel() > 5) {
          titleName.setTextColor(ContextCompat.getColor(context, R.color.title_silver));
        } else {
          titleName.setTextColor(ContextCompat.getColor(context, R.color.title_bronze));
        }
      } else {
        titleName.setText(null);
      }

      if (user.getFavouriteTeam() != null && user.getFavouriteTeam().getName() != null) {
        team.setText(user.getFavouriteTeam().getName());
        team.setVisibility(View.VISIBLE);
      } else {
        team.setVisibility(View.GONE);
      }
      // The team image loads even when the team name is hidden, and the t_shirt drawable shows
      // while it loads.
      GlideApp.with(context)
          .load(user.getFavoriteTeamImage())
          .placeholder(R.drawable.t_shirt)
          .into(teamImage);

      if (user.getClan() != null && user.getClan().getName() != null) {
        clan.setText(user.getClan().getName());
        clan.setVisibility(View.VISIBLE);
      } else {
        clan.setVisibility(View.GONE);
      }

      // The coins line reads plus or minus the stake with a trailing space. For example, a winner
      // with stake 50 shows "+50 ". A draw hides the line.
      if (won != null) {
        coins.setText((won ? "+" : "-") + stake + " ");
        coins.setVisibility(View.VISIBLE);
      } else {
        coins.setVisibility(View.GONE);
      }

      // Visible only when won is true. The null check comes first so a null Boolean is never
      // unboxed.
      winnerLabel.setVisibility(won != null && won ? View.VISIBLE : View.GONE);
    }
  }

  class ChallengeViewHolder extends RecyclerView.ViewHolder {

    UserHolder challengerHolder, challengeeHolder;
    TextView scoreView;
    View rematchButton;

    ChallengeViewHolder(View itemView) {
      super(itemView);
      // Both containers are in the same row layout. Each UserHolder binds the children inside its
      // own container, so the shared child ids do not clash.
      challengerHolder = new UserHolder(itemView.findViewById(R.id.challenge_from_container));
      challengeeHolder = new UserHolder(itemView.findViewById(R.id.challenge_to_container));
      scoreView = itemView.findViewById(R.id.challenge_score);
      rematchButton = itemView.findViewById(R.id.challenge_rematch);
      rematchButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Uses the holder's current position, so a row that has moved still reports its own
          // challenge. A tap is ignored when there is no valid position or the listener has been
          // collected.
          int position = getAdapterPosition();
          if (position != RecyclerView.NO_POSITION && listenerRef.get() != null) {
            listenerRef.get().onRematch(challenges.get(position));
          }
        }
      });
    }
  }
}
