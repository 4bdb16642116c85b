/*
 * Lists the profit levels of one selected field as a horizontal strip of store items, each showing
 * a name, an icon and its earnings. Each item also shows a lock or an upgrade button, depending on
 * how it relates to the field's current profit level. The owning row sets the field with
 * setSelectedField, which rebuilds all items, and clicks and countdown expiry report back through
 * ProfitActionListener with that field. updateCountdown lets the owner tick one item's timer
 * without a rebind and, once time runs out, marks the level active on the model itself.
 */
package com.lorrodex.teritorio.ui.fields;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.glide.GlideRequests;
import com.lorrodex.teritorio.data.models.Field;
import com.lorrodex.teritorio.data.models.ProfitLevel;
import com.lorrodex.teritorio.data.util.TimeUtils;
import com.lorrodex.teritorio.ui.widget.UpgradeBtnSmall;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class StoreItemsAdapter extends RecyclerView.Adapter {
    /**
     * Source of every item; with no field or no profit levels the strip is empty.
     */
    private Field selectedField;
    private final GlideRequests imageLoader;
    private ProfitActionListener listener;

    interface ProfitActionListener {
        void onUpgradeClick(Field field);

        void onUpgradeCancelClick(Field field);

        void onUpgradeFinished(Field field);
    }

    StoreItemsAdapter(Context context, ProfitActionListener callback) {
        listener = callback;
        imageLoader = GlideApp.with(context);
        // Ids are the positions (see getItemId), so each level keeps its id across full refreshes.
        setHasStableIds(true);
    }

    public Field getSelectedField() {
        return selectedField;
    }

    public StoreItemsAdapter.StoreItemHolder createItemHolder(ViewGroup parent, int type) {
        return new StoreItemsAdapter.StoreItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.store_item, parent, false));
    }

    public void setSelectedField(Field selectedField) {
        this.selectedField = selectedField;
        notifyDataSetChanged();
    }

    public void bindItemHolder(StoreItemsAdapter.StoreItemHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        if (selectedField != null && selectedField.getProfitLevels() != null) {
            return selectedField.getProfitLevels().size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((StoreItemsAdapter.StoreItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public class StoreItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_name)
        TextView item_name;
        @BindView(R.id.dres_icon)
        ImageView shirt_icon;
        @BindView(R.id.lock_icon)
        View lock_icon;
        @BindView(R.id.item_price_daily)
        View item_price_daily;
        @BindView(R.id.item_price)
        TextView item_price;
        @BindView(R.id.upgrade_profit_button)
        UpgradeBtnSmall upgrade_profit_button;

        @BindArray(R.array.field_shop_items)
        String[] itemNames;

        StoreItemHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            // The clicked position is used directly as the level index. A level with an activation
            // date is counting down, so the tap cancels it; otherwise the tap starts the upgrade.
            upgrade_profit_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        if (selectedField.getProfitLevels().get(position).getActivationDate() != null) {
                            listener.onUpgradeCancelClick(selectedField);
                        } else {
                            listener.onUpgradeClick(selectedField);
                        }
                    }
                }
            });
        }

        /**
         * With time left, the button shows progress and the formatted remaining time; at zero it
         * reverts to showing the price. If the field no longer reports a profit upgrade in
         * progress, the listener is told the upgrade finished instead.
         */
        private void updateProfitProgress(ProfitLevel profitLevel, long millisRemaining, float progress) {
            if (selectedField != null) {
                if (selectedField.isProfitUpgradeInProgress()) {
                    if (millisRemaining > 0L) {
                        upgrade_profit_button.setPendingAndProgress(true, progress);
                        upgrade_profit_button.setUpgradeActionText(TimeUtils.formatDuration(millisRemaining));
                    } else {
                        upgrade_profit_button.setUpgradePending(false);
                        upgrade_profit_button.setUpgradeActionText(null);
                        upgrade_profit_button.setUpgradeButtonText(String.valueOf(profitLevel.getPrice()));
                    }
                } else {
                    if (listener != null) {
                        listener.onUpgradeFinished(selectedField);
                    }
                }
            }
        }

        /**
         * Items relate to currentLevel. With currentLevel 2, positions 0 to 2 are owned (full
         * opacity, no lock), position 3 is the next level (half opacity, no lock, upgrade button),
         * and positions from 4 on are locked at half opacity with no button.
         */
        public void bind(int position) {
            ProfitLevel profitLevel = selectedField.getProfitLevels().get(position);
            int currentLevel = selectedField.getCurrentProfitLevelPosition();

            boolean isNextLevel = (position == currentLevel + 1);

            // Names come from the resource array while it has an entry for the position, and
            // otherwise from the model.
            if (position < itemNames.length) {
                item_name.setText(itemNames[position]);
            } else {
                item_name.setText(profitLevel.getName());
            }
            item_price.setText(String.valueOf(profitLevel.getEarnings()));
            item_price.setVisibility(View.VISIBLE);
            item_price_daily.setVisibility(View.VISIBLE);

            // A placeholder is shown while the icon loads, and no transition animation is played.
            imageLoader
                    .load(profitLevel.getIconUrl())
                    .placeholder(R.drawable.t_shirt)
                    .centerCrop()
                    .dontAnimate()
                    .into(shirt_icon);

            if (position <= currentLevel) {
                lock_icon.setVisibility(View.GONE);
                shirt_icon.setAlpha(1.0F);
            } else {
                lock_icon.setVisibility(isNextLevel ? View.GONE : View.VISIBLE);
                shirt_icon.setAlpha(0.5F);
            }

            if (isNextLevel) {
                if (profitLevel.getActivationDate() != null) {
                    DateTime now = new DateTime(DateTimeZone.UTC);
                    DateTime activationDate = profitLevel.getActivationDate();
                    // period is in seconds, and the remaining time adds the server clock offset.
                    // For example, period 3600 gives 3,600,000 ms, and 900,000 ms remaining gives
                    // progress (3,600,000 - 900,000) / 3,600,000 = 0.75.
                    int durationMillis = profitLevel.getPeriod() * 1000;
                    long millisRemaining = activationDate.getMillis() - now.getMillis() +
                            CacheManager.getInstance().getServerTimeDiff();

                    if (millisRemaining > 0L) {
                        float progress = (durationMillis - millisRemaining) / (1.0f * durationMillis);
                        updateProfitProgress(profitLevel, millisRemaining, progress);
                    } else {
                        // An expired timer passes full progress, and updateProfitProgress then
                        // shows the price again or reports completion.
                        updateProfitProgress(profitLevel, millisRemaining, 1.0f);
                    }
                } else {
                    // No activation date means no upgrade is running, so the button just offers
                    // the price.
                    upgrade_profit_button.setUpgradePending(false);
                    upgrade_profit_button.setUpgradeActionText(null);
                    upgrade_profit_button.setUpgradeButtonText(Integer.toString(profitLevel.getPrice()));
                }
                upgrade_profit_button.setVisibility(View.VISIBLE);
            } else {
                upgrade_profit_button.setVisibility(View.GONE);
            }
        }

        /**
         * position must index selectedField's profit levels; the holder's own adapter position is
         * not consulted. When time has run out, the level's activation date is cleared and it is
         * marked active on the shared model, the button is hidden, and the listener is notified.
         */
        public void updateCountdown(int position, DateTime currentTime) {
            ProfitLevel level = selectedField.getProfitLevels().get(position);
            if (level != null && level.getActivationDate() != null) {
                DateTime activation = level.getActivationDate();
                int durationMillis = level.getPeriod() * 1000;
                long millisRemaining = activation.getMillis() - currentTime.getMillis() +
                        CacheManager.getInstance().getServerTimeDiff();
                if (millisRemaining > 0L) {
                    float progress = (durationMillis - millisRemaining) / (durationMillis * 1.0f);
                    updateProfitProgress(level, millisRemaining, progress);
                } else {
                    level.setActivationDate(null);
                    level.setActive(true);
                    upgrade_profit_button.setVisibility(View.GONE);
                    if (listener != null) {
                        listener.onUpgradeFinished(selectedField);
                    }
                }
            }
        }
    }
}
