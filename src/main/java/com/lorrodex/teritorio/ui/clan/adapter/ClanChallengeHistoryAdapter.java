/*
 * Shows finished clan challenges, one row per challenge, each with a score line and two clan
 * panels. setChallenges replaces the list and redraws every row. Each row's HistoryViewHolder
 * writes the score and passes each clan, with its winner flag and the shared reward, to a
 * HistoryClanViewHolder. It then outlines the row green or red depending on whether the signed-in
 * user's clan won. The current clan is read from the cached user once, when a holder is created.
 */
package com.lorrodex.teritorio.ui.clan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.lorrodex.teritorio.data.models.Clan;
import com.lorrodex.teritorio.data.models.ClanChallenge;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.widget.AvatarTransformation;

import java.util.List;

public class ClanChallengeHistoryAdapter extends RecyclerView.Adapter {
  /**
   * Null until setChallenges is called, and getItemCount reports that as zero rows.
   */
  private List<ClanChallenge> challenges;

  static class HistoryViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.clan_challenge_score)
    TextView scoreView;
    HistoryClanViewHolder leftView;
    HistoryClanViewHolder rightView;

    /**
     * Stays null when no user is cached. In that case equals(null) is false for both sides and
     * every row gets the red outline.
     */
    private Clan currentClan;

    /**
     * Binds the score view first, then wraps the left and right sub-layouts of the row in their
     * own panel holders.
     */
    HistoryViewHolder(View v) {
      super(v);
      ButterKnife.bind(this, v);
      leftView = new HistoryClanViewHolder(v.findViewById(R.id.clan_challenge_history_left));
      rightView = new HistoryClanViewHolder(v.findViewById(R.id.clan_challenge_history_right));

      User user = CacheManager.getInstance().getUser();

      if (user != null) {
        currentClan = user.getClan();
      }
    }

    @SuppressLint("SetTextI18n")
    void bind(ClanChallenge challenge) {
      // A tie is shown with the challenge's own spannable. Otherwise the score is plain text, for
      // example 5 and 3 become "5 : 3".
      if (challenge.getLeftClanPoints() == challenge.getRightClanPoints()) {
        scoreView.setText(challenge.createScoreSpannable(), TextView.BufferType.SPANNABLE);
      } else {
        scoreView.setText(challenge.getLeftClanPoints() + " : " + challenge.getRightClanPoints());
      }

      // Both sides receive the same reward value, and each panel shows it only if that side won.
      leftView.bind(challenge.getLeftClan(), challenge.isLeftClanWinner(), challenge.getReward());
      rightView.bind(challenge.getRightClan(), challenge.isRightClanWinner(), challenge.getReward());

      // Green outline when the current user's clan won, red otherwise
      if ((challenge.getLeftClan().equals(currentClan) && challenge.isLeftClanWinner()) ||
          (challenge.getRightClan().equals(currentClan) && challenge.isRightClanWinner())) {
        itemView.setBackgroundResource(R.drawable.bg_rounded_green_outline);
      } else {
        itemView.setBackgroundResource(R.drawable.bg_rounded_red_outline);
      }
    }

  }

  /**
   * This is a plain holder for one side's views, not a RecyclerView holder. HistoryViewHolder
   * creates two of them per row.
   */
  static class HistoryClanViewHolder {
    @BindView(R.id.clan_image)
    ImageView imageView;
    @BindView(R.id.clan_team_image)
    ImageView teamImageView;
    @BindView(R.id.clan_name)
    TextView nameView;
    @BindView(R.id.clan_team_name)
    TextView teamNameView;
    @BindView(R.id.clan_reward)
    TextView rewardView;
    @BindView(R.id.clan_winner_label)
    View winnerView;

    /**
     * Each panel has one transformation with fixed border and ring widths, and it is reused on
     * every bind.
     */
    private final AvatarTransformation imageTransform;

    HistoryClanViewHolder(View itemView) {
      ButterKnife.bind(this, itemView);
      Context context = itemView.getContext();
      imageTransform = new AvatarTransformation(context);
      imageTransform.setBorderWidth(context, 2f);
      imageTransform.setRingWidth(context, 1.5f);
    }

    @SuppressLint("SetTextI18n")
    void bind(Clan clan, boolean isWinner, int reward) {
      Context context = nameView.getContext();
      // The winner label and the reward share visibility, so a losing side shows neither. The
      // reward text, such as "+50", is still set in both cases.
      winnerView.setVisibility(isWinner ? View.VISIBLE : View.GONE);
      rewardView.setVisibility(isWinner ? View.VISIBLE : View.GONE);
      rewardView.setText("+" + reward);

      GlideApp.with(context)
          .load(clan.getIconUrl())
          .placeholder(R.drawable.avatar_small_default)
          .dontAnimate()
          .transform(imageTransform)
          .into(imageView);

      nameView.setText(clan.getName());

      // A clan without a team hides the team name and emblem. The else branch is needed because
      // rows are reused, so views shown for an earlier clan must be hidden again.
      if (clan.getTeam() != null) {
        teamNameView.setVisibility(View.VISIBLE);
        teamImageView.setVisibility(View.VISIBLE);
        teamNameView.setText(clan.getTeam().getName());

        GlideApp.with(context)
            .load(clan.getTeam().getEmblemUrl())
            .placeholder(R.drawable.t_shirt)
            .dontAnimate()
            .fitCenter()
            .into(teamImageView);
      } else {
        teamNameView.setVisibility(View.GONE);
        teamImageView.setVisibility(View.GONE);
      }
    }
  }

  public ClanChallengeHistoryAdapter.HistoryViewHolder createHistoryViewHolder(ViewGroup parent, int viewType) {
    return new HistoryViewHolder(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_clan_challenge_history, parent, false));
  }

  /**
   * The position must be within the current list, because bind reads it directly.
   */
  public void bindHistoryViewHolder(ClanChallengeHistoryAdapter.HistoryViewHolder holder, int position) {
    holder.bind(challenges.get(position));
  }

  public void setChallenges(List<ClanChallenge> challenges) {
    this.challenges = challenges;
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return challenges == null ? 0 : challenges.size();
  }

  /**
   * onCreateViewHolder always returns a HistoryViewHolder, so this cast always holds.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindHistoryViewHolder((HistoryViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHistoryViewHolder(parent, viewType);
  }
}
