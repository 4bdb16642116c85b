/*
 * Shows the pairs of a clan challenge as a list, one row per pair with its position, both
 * usernames and the score. setPairs replaces the list and rebinds every row. Each row uses the
 * user cached at construction to decide whether the attack button shows, and uses leftPerspective
 * to colour the score. A tap on the attack button sends the id of the first pair to a weakly held
 * AttackListener, so the caller must keep its own reference or taps are lost.
 */
package com.lorrodex.teritorio.ui.clan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.models.ClanChallengeUserPair;
import com.lorrodex.teritorio.data.models.User;

import java.lang.ref.WeakReference;
import java.util.List;

public class ClanChallengePairsAdapter extends RecyclerView.Adapter<ClanChallengePairsAdapter.ClanChallengePairsHolder> {
    private User user;
    private WeakReference<AttackListener> listenerRef;
    private List<ClanChallengeUserPair> pairs;
    // When true, the score is coloured from the left participant's point of view.
    private boolean leftPerspective = true;

    public ClanChallengePairsAdapter(AttackListener listener) {
        listenerRef = new WeakReference<>(listener);
        // Row ids come from pair ids, so ids must be unique within the list for RecyclerView to
        // match rows correctly.
        setHasStableIds(true);
        // Read once here, so a later change of the cached user does not reach rows bound
        // afterwards.
        user = CacheManager.getInstance().getUser();
    }

    @Override
    public ClanChallengePairsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clan_challenge_pair, parent, false);
        return new ClanChallengePairsHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ClanChallengePairsHolder holder, int position) {
        holder.bind(position, pairs.get(position));
    }

    @Override
    public long getItemId(int position) {
        return pairs.get(position).getId();
    }

    /**
     * The list is held, not copied, and a null list gives zero rows through getItemCount.
     */
    public void setPairs(List<ClanChallengeUserPair> pairs) {
        this.pairs = pairs;
        notifyDataSetChanged();
    }

    /**
     * Only rows bound after this call use the new value, because nothing is rebound here, while
     * setPairs rebinds all rows.
     */
    public void setLeftPerspective(boolean leftPerspective) {
        this.leftPerspective = leftPerspective;
    }

    @Override
    public int getItemCount() {
        return pairs == null ? 0 : pairs.size();
    }

    public class ClanChallengePairsHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.clan_challenge_pair_index)
        TextView indexView;

        @BindView(R.id.clan_challenge_pair_participant_left)
        TextView leftParticipantView;

        @BindView(R.id.clan_challenge_pair_participant_right)
        TextView rightParticipantView;

        @BindView(R.id.clan_challenge_pair_score)
        TextView scoreView;

        @BindView(R.id.clan_challenge_pair_attack)
        View attackView;

        ClanChallengePairsHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @SuppressLint("SetTextI18n")
        public void bind(int index, ClanChallengeUserPair pair) {
            // Positions are shown one-based, so position 0 reads "1.".
            indexView.setText(String.valueOf(index + 1) + ".");
            leftParticipantView.setText(pair.getLeftUser().getUsername());
            rightParticipantView.setText(pair.getRightUser().getUsername());
            // Only the first pair can be attacked, and only by a participant who has not finished yet.
            attackView.setVisibility(index == 0 && pair.isUserParticipant(user) && !pair.hasUserFinished(user) ? View.VISIBLE : View.GONE);
            Context context = itemView.getContext();
            scoreView.setText(pair.getScoreString());
            // Example: a finished pair that is not tied gets the win colour when leftPerspective
            // is true and the left user won. If the right user won instead, it gets the lose
            // colour. Unfinished or tied pairs always get the tied colour.
            if (pair.isFinished() && !pair.isTied()) {
                int textColor = R.color.score_lose;
                if (leftPerspective) {
                    if (pair.isLeftWinner()) {
                        textColor = R.color.score_win;
                    }
                } else if (pair.isRightWinner()) {
                    textColor = R.color.score_win;
                }
                scoreView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, textColor));
            } else {
                scoreView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.score_tied));
            }

        }

        @OnClick(R.id.clan_challenge_pair_attack)
        void onAttackClicked() {
            // Always reports pairs.get(0), whatever row was tapped, which matches bind showing the
            // button only at index 0.
            if (listenerRef.get() != null) {
                listenerRef.get().onAttack(pairs.get(0).getId());
            }
        }
    }

    public interface AttackListener {
        void onAttack(long id);
    }
}
