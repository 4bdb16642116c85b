/*
 * Feeds a RecyclerView with one row per field, showing its name, protection stars and level,
 * distance from the user, store income and bookmark state. Each ItemHolder wires its buttons once
 * at creation. On a click it looks up its current field through the adapter position and forwards
 * the event to a weakly held FieldActionListener. Every row also owns a nested horizontal
 * StoreItemsAdapter listing the field's profit levels, shown only in display mode 1, whose
 * callbacks are relayed to the same listener. updateTime advances a row's protection and store
 * countdowns without a full rebind.
 */
package com.lorrodex.teritorio.ui.fields;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.models.Field;
import com.lorrodex.teritorio.ui.widget.FieldUpgradeButtonSmall;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class FieldsListAdapter extends RecyclerView.Adapter {
    /**
     * Backing list shared by all holders. Holders read it by adapter position, so it must stay in
     * step with the notifications sent to the RecyclerView.
     */
    private List<Field> fields;
    /**
     * Held weakly so the adapter does not keep the listener alive, and every handler checks get()
     * for null. setListener must still run before the first click, because the handlers
     * dereference listener itself.
     */
    private WeakReference<FieldActionListener> listener;
    private Context context;
    /**
     * Null until setUserLocation is called; while null, rows show "--" instead of a distance.
     */
    private Location userLocation;
    /**
     * A value of 1 shows each row's store-item strip; any other value hides it.
     */
    private int displayMode;

    @BindString(R.string.field_default_name)
    String DEFAULT_NAME;

    /**
     * context must be an Activity, because it is cast for ButterKnife, which fills DEFAULT_NAME
     * from resources. A non-Activity context fails with ClassCastException.
     */
    FieldsListAdapter(Context context) {
        this.context = context;
        this.fields = new ArrayList<>();
        ButterKnife.bind(this, (Activity) context);
    }

    /**
     * Matches by Field.equals and returns -1 when the field is not in the list.
     */
    int findPosition(Field field) {
        return fields.indexOf(field);
    }

    public FieldsListAdapter.ItemHolder createItemHolder(ViewGroup parent, int type) {
        return new FieldsListAdapter.ItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.field_list_item, parent, false));
    }

    void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        notifyDataSetChanged();
    }

    /**
     * Sends no change notification, so the caller must notify the item at position for the row to
     * redraw.
     */
    void replaceField(int position, Field field) {
        fields.set(position, field);
    }

    void setUserLocation(Location location) {
        userLocation = location;
        notifyDataSetChanged();
    }

    public void bindItemHolder(FieldsListAdapter.ItemHolder holder, int position) {
        holder.bind(context, fields.get(position));
    }

    public void setListener(FieldActionListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Swaps in the caller's list as is, without copying or notifying. Later changes to that list
     * show up here, and the caller must refresh the view.
     */
    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public Field getField(int position) {
        return fields.get(position);
    }

    /**
     * Appends only fields not already present by equals, so a duplicate inside the input is also
     * dropped after its first copy. Each check scans the whole list, and a full refresh follows.
     */
    void addFields(List<Field> fieldsList) {
        for (Field field : fieldsList) {
            if (!fields.contains(field)) {
                fields.add(field);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the item first, then notifies the single removal so the remaining rows animate into
     * place. Positions after it shift down by one.
     */
    void removeAt(int position) {
        fields.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return fields.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((FieldsListAdapter.ItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.field_upgrade_container)
        View field_upgrade_container;
        @BindView(R.id.field_name)
        TextView field_name;
        @BindView(R.id.field_level)
        TextView field_level;
        @BindView(R.id.field_rating)
        RatingBar field_rating;
        @BindView(R.id.field_distance)
        TextView field_distance;
        @BindView(R.id.store_items_num)
        TextView store_items_num;
        @BindView(R.id.store_daily_income)
        TextView store_daily_income;
        @BindView(R.id.upgrade_protection_level_btn)
        FieldUpgradeButtonSmall upgrade_protection_level_btn;
        @BindView(R.id.upgrade_protection_level_instant_container)
        View protection_instant_container;
        @BindView(R.id.upgrade_protection_level_instant_text)
        TextView protection_instant_text;
        @BindView(R.id.upgrade_protection_level_instant_btn)
        TextView protection_instant_button;
        @BindView(R.id.fan_store_details)
        View fan_store_details;
        @BindView(R.id.store_item_views)
        RecyclerView store_item_views;
        @BindView(R.id.field_icon)
        ImageView field_icon;
        @BindView(R.id.filed_add_bookmark)
        ImageView filed_add_bookmark;

        private StoreItemsAdapter storeItemsAdapter;
        private LinearLayoutManager storeLayoutManager;

        /**
         * Handlers are attached once here, not in bind. They therefore resolve the field at click
         * time through getField instead of capturing a field bound earlier.
         */
        public ItemHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Field field = getField();
                    if (listener.get() != null && field != null) {
                        listener.get().onItemClick(field);
                    }
                }
            });

            // One button both starts and cancels: when an upgrade is already in progress, the tap
            // becomes a cancel request.
            upgrade_protection_level_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Field field = getField();
                    if (listener.get() != null && field != null) {
                        if (field.isProtectionUpgradeInProgress()) {
                            listener.get().onUpgradeCancelClick(field);
                        } else {
                            listener.get().onUpgradeClick(field);
                        }
                    }
                }
            });

            // When the button's countdown ends, the row refreshes its stars, level text and icon
            // from the field directly, without a rebind, and then tells the listener.
            upgrade_protection_level_btn.setUpgradeButtonListener(new FieldUpgradeButtonSmall.UpgradeListener() {
                @Override
                public void onUpgradeFinished() {
                    Field field = getField();
                    if (field != null) {
                        field_rating.setRating(field.getCurrentProtectionLevel());
                        field_level.setText(String.valueOf(field.getCurrentProtectionLevel()));

                        field_icon.setImageResource(FieldMapper.getStadiumDrawable(field));

                        if (listener.get() != null) {
                            listener.get().onUpgradeCompleted(field);
                        }
                    }
                }
            });

            field_distance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Field field = getField();
                    if (listener.get() != null && field != null) {
                        listener.get().onDistanceClick(field);
                    }
                }
            });

            filed_add_bookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Field field = getField();
                    if (listener.get() != null && field != null) {
                        listener.get().onBookmarkClick(field);
                    }
                }
            });

            protection_instant_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Field field = getField();
                    if (listener.get() != null && field != null) {
                        listener.get().onInstantUpgradeClick(field);
                    }
                }
            });

            // Store callbacks receive the field from the nested adapter and only forward it, after
            // checking the listener for null.
            storeItemsAdapter = new StoreItemsAdapter(view.getContext(), new StoreItemsAdapter.ProfitActionListener() {
                @Override
                public void onUpgradeClick(Field field) {
                    if (listener.get() != null) {
                        listener.get().onStoreUpgradeClick(field);
                    }
                }

                @Override
                public void onUpgradeCancelClick(Field field) {
                    if (listener.get() != null) {
                        listener.get().onStoreUpgradeCancel(field);
                    }
                }

                @Override
                public void onUpgradeFinished(Field field) {
                    if (listener.get() != null) {
                        listener.get().onStoreUpgradeFinished(field);
                    }
                }
            });
            // The strip scrolls horizontally and prefetches three items. Nested scrolling is off
            // so it does not take part in the outer list's nested scrolling.
            storeLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            storeLayoutManager.setInitialPrefetchItemCount(3);
            store_item_views.setNestedScrollingEnabled(false);
            store_item_views.setHasFixedSize(false);
            store_item_views.setLayoutManager(storeLayoutManager);
            store_item_views.setAdapter(storeItemsAdapter);
        }

        /**
         * Returns null while the holder has no adapter position, for example after its item was
         * removed but before the layout catches up. Every handler skips that case.
         */
        Field getField() {
            final int adapterPosition = this.getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION) {
                return fields.get(adapterPosition);
            } else {
                return null;
            }
        }

        public void bind(Context context, Field field) {
            field_name.setText(field.getName() != null ? field.getName() : DEFAULT_NAME);
            // One star per protection level with whole-star steps, so a field at level 3 of 5
            // shows three filled stars out of five.
            field_rating.setNumStars(field.getMaxProtectionLevel());
            field_rating.setStepSize(1);
            field_rating.setRating(field.getCurrentProtectionLevel());
            field_level.setText(String.valueOf(field.getCurrentProtectionLevel()));

            field_icon.setImageResource(FieldMapper.getStadiumDrawable(field));

            // The upgrade area is shown only below the maximum level; a maxed field hides it
            // entirely.
            if (field.getCurrentProtectionLevel() < field.getMaxProtectionLevel()) {
                upgrade_protection_level_btn.setField(field);

                SpannableString upgradeText = new SpannableString(context.getString(R.string.upgrade_to_level, field.getMaxProtectionLevel()).toUpperCase());
                // Everything but the last two characters is drawn at 80% size. In a 20-character
                // label, characters 0 to 17 shrink and the final two stay full size.
                upgradeText.setSpan(new RelativeSizeSpan(0.8f), 0, upgradeText.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                protection_instant_text.setText(upgradeText);
                protection_instant_button.setText(String.valueOf(field.getInstantMaxProtectionLevelPrice()));

                // The instant offer is hidden while the small upgrade button reports an upgrade
                // pending.
                protection_instant_container.setVisibility(upgrade_protection_level_btn.isUpgradePending() ?
                        View.GONE : View.VISIBLE);
                field_upgrade_container.setVisibility(View.VISIBLE);
            } else {
                field_upgrade_container.setVisibility(View.GONE);
            }

            String distanceText;
            if (userLocation != null) {
                // The leading newline pushes the distance onto a second line of the text.
                distanceText = "\n" + field.getFormattedDistance(userLocation);
            } else {
                distanceText = "\n--";
            }
            field_distance.setText(distanceText);

            // Locale.US keeps the digits Western whatever the device locale is.
            store_items_num.setText(String.format(Locale.US, "%d", field.getCurrentProfitLevel()));
            store_daily_income.setText(String.format(Locale.US, "%d", field.getCurrentProfitLevelEarnings()));

            // Selecting the field refreshes the nested strip, and the scroll puts the current
            // profit level at its start edge.
            if (displayMode == 1) {
                fan_store_details.setVisibility(View.VISIBLE);
                storeItemsAdapter.setSelectedField(field);
                storeLayoutManager.scrollToPositionWithOffset(field.getCurrentProfitLevelPosition(), 0);
            } else {
                fan_store_details.setVisibility(View.GONE);
            }

            filed_add_bookmark.setImageResource(field.isFavourite() ?
                    R.drawable.field_bookmark : R.drawable.field_bookmark_add);
        }

        /**
         * Ticks both countdowns for this row. The store strip's next level sits at the current
         * profit position plus one, so current 2 gives index 3. findViewHolderForLayoutPosition
         * returns null when that item is not laid out, and then nothing is updated.
         */
        void updateTime(DateTime time) {
            upgrade_protection_level_btn.refreshCountdown(time);
            if (storeItemsAdapter.getSelectedField() != null) {
                int levelIdx = storeItemsAdapter.getSelectedField().getCurrentProfitLevelPosition() + 1;
                StoreItemsAdapter.StoreItemHolder item = (StoreItemsAdapter.StoreItemHolder)
                        store_item_views.findViewHolderForLayoutPosition(levelIdx);
                if (item != null) {
                    item.updateCountdown(levelIdx, time);
                }
            }
        }
    }
}
