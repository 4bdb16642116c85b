/*
 * Backs the quest list with one row per quest, followed by a single countdown row when a
 * next-quest date is set. Position, view type and item id follow one rule: positions below
 * quests.size() are quests, with type 0 and their quest id, and the one position after them is the
 * countdown row, with type 1 and id -1. Claim clicks are passed to a QuestClaimListener held only
 * weakly, so the adapter does not keep it alive. setQuests and clearQuests replace the data and
 * redraw every row.
 */
package com.lorrodex.teritorio.ui.quest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.models.Quest;
import com.lorrodex.teritorio.data.util.StringUtils;
import com.lorrodex.teritorio.data.util.TimeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class QuestsAdapter extends RecyclerView.Adapter {

    private List<Quest> quests = new ArrayList<>();
    private DateTime nextQuestDate;

    private WeakReference<QuestClaimListener> listenerRef;

    QuestsAdapter(QuestClaimListener listener) {
        // Stable ids from getItemId keep each quest's row matched to the same quest across
        // notifyDataSetChanged.
        setHasStableIds(true);
        listenerRef = new WeakReference<>(listener);
    }

    @NonNull
    @Override
    public QuestsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId = viewType == 0 ? R.layout.item_quest : R.layout.item_quest_next;
        return new QuestsViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false), viewType);
    }

    public void clearQuests() {
        // A new list is assigned instead of clearing the old one, which may still be the caller's
        // list passed to setQuests.
        quests = new ArrayList<>();
        nextQuestDate = null;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        QuestsViewHolder holder = (QuestsViewHolder) viewHolder;
        if (position < quests.size()) {
            holder.bindQuest(quests.get(position));
        } else {
            holder.bindNextQuest(nextQuestDate);
        }
    }

    public void setQuests(@Nullable List<Quest> quests, @Nullable DateTime nextQuestDate) {
        // The given list is stored as is, not copied; null becomes an empty list.
        this.quests = quests != null ? quests : new ArrayList<Quest>();
        this.nextQuestDate = nextQuestDate;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 3 quests and a next date give 4 rows, positions 0 to 2 for quests and 3 for the
        // countdown; with no date there are 3 rows.
        return quests.size() + (nextQuestDate == null ? 0 : 1);
    }

    @Override
    public long getItemId(int position) {
        if (position < quests.size()) {
            return quests.get(position).getId();
        } else {
            // -1 equals RecyclerView.NO_ID and is used for the countdown row; there is at most one
            // such row.
            return -1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position < quests.size()) {
            return 0;
        }
        return 1;
    }

    public class QuestsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.quest_item_title)
        TextView titleView;
        @BindView(R.id.quest_item_reward)
        TextView rewardView;
        @BindView(R.id.quest_item_description)
        TextView descriptionView;
        @BindView(R.id.quest_item_image)
        ImageView imageView;
        @BindView(R.id.quest_item_progress_value)
        TextView progressValue;
        @BindView(R.id.quest_item_progress_image)
        ImageView progressImage;
        @BindView(R.id.quest_item_claim)
        View claimView;

        /**
         * Set only for view type 1. The bound fields above are set only for type 0, so each bind
         * method must run on its own row type, which onBindViewHolder ensures by position.
         */
        TextView nextRemainingView;

        QuestsViewHolder(View itemView, int viewType) {
            super(itemView);

            if (viewType == 0) {
                ButterKnife.bind(this, itemView);
                claimView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition returns NO_POSITION while the row is being removed or
                        // is not yet laid out, and then the click is dropped; otherwise it indexes
                        // the current quests list.
                        int questId = getAdapterPosition();
                        if (questId != RecyclerView.NO_POSITION && listenerRef.get() != null) {
                            listenerRef.get().onClaimClicked(quests.get(questId));
                        }
                    }
                });
            } else {
                nextRemainingView = (TextView) itemView.findViewById(R.id.quest_next_remaining);
            }
        }

        @SuppressLint("SetTextI18n")
        public void bindQuest(Quest quest) {
            Context context = itemView.getContext();

            titleView.setText(quest.getLabel());
            descriptionView.setText(quest.getDescription());
            rewardView.setText(StringUtils.formatWithSuffix(quest.getDiamondsReward()));
            GlideApp.with(context)
                    .load(quest.determineImageUrl())
                    .fitCenter()
                    .into(imageView);

            // A done quest shows only the claim button, and an open one shows only its progress.
            if (quest.isDone()) {
                claimView.setVisibility(View.VISIBLE);
                progressValue.setVisibility(View.GONE);
                progressImage.setVisibility(View.GONE);
            } else {
                claimView.setVisibility(View.GONE);
                progressValue.setVisibility(View.VISIBLE);
                progressImage.setVisibility(View.VISIBLE);
                progressValue.setText((long) quest.getAchieved() + "/" + (long) quest.getTarget());
                // The ratio is scaled to the drawable level range 0 to 10000, so a ratio of 0.25
                // sets level 2500.
                float progress = quest.getAchieved() / quest.getTarget();
                progressImage.getDrawable().setLevel(Math.round(progress * 10000));
            }
        }

        public void bindNextQuest(DateTime nextQuest) {
            // Both sides are epoch millis, so the time zone does not change the difference.
            // Anything under 10 minutes, 600000 ms, shows the few-minutes text, including a date
            // that has already passed and gives a negative value.
            long remaining = nextQuest.getMillis() - DateTime.now(DateTimeZone.UTC).getMillis();
            if (remaining < 10 * DateUtils.MINUTE_IN_MILLIS) {
                nextRemainingView.setText(R.string.quest_item_next_in_few_minutes);
            } else {
                nextRemainingView.setText(TimeUtils.formatDuration(remaining));
            }
        }
    }

    public interface QuestClaimListener {
        void onClaimClicked(Quest quest);
    }

}
