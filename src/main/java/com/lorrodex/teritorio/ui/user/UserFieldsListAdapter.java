/*
 * Supplies the rows of the profile's field list. Each row shows a field's name, its protection
 * level as stars and as text, and its distance from the current location. It also shows either an
 * attack button with price or a stadium image. The activity does the loading: setFields replaces
 * the list, addFields appends, setAttackEnabled picks attack or stadium mode, and setLocation
 * supplies distances. Row taps go back through FieldClickListener, held weakly so the adapter does
 * not keep the activity alive.
 */
package com.lorrodex.teritorio.ui.user;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.styled.text.StyledTextBuilder;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.models.Field;
import com.lorrodex.teritorio.ui.fields.FieldMapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UserFieldsListAdapter extends RecyclerView.Adapter<UserFieldsListAdapter.ItemHolder> {

    private List<Field> fields;
    /**
     * Weak reference, so clicks are dropped once the listener has been collected.
     */
    private WeakReference<FieldClickListener> listenerRef;
    /**
     * Read when a holder is created (button visibility and attack listener) and when it is bound
     * (price or stadium image). A holder created while it was false keeps its attack button
     * hidden.
     */
    private boolean canAttack;
    /**
     * Null until the first fix; rows then show "--" as the distance.
     */
    private Location location;

    public interface FieldClickListener {
        void onAttackClick(Field field);
        void onFieldClick(Field field);
        void onDistanceClick(Field field);
    }

    public UserFieldsListAdapter(FieldClickListener listener) {
        fields = new ArrayList<>();
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        bindHolder(holder, position);
    }

    public ItemHolder createHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.user_field_list_item, parent, false));
    }

    public void setLocation(Location location) {
        this.location = location;
        // Redraws every row so all distances use the new location.
        notifyDataSetChanged();
    }

    public void bindHolder(ItemHolder holder, int position) {
        Field field = fields.get(position);
        holder.bindField(field);
    }

    public void setFields(List<Field> fields) {
        // Keeps the given list itself and does not notify; the caller calls notifyDataSetChanged.
        // addFields later appends into this same list.
        this.fields = fields;
    }

    public void setAttackEnabled(boolean enabled) {
        canAttack = enabled;
    }

    public void addFields(List<Field> fields) {
        this.fields.addAll(fields);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return fields.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.field_name)
        TextView field_name;
        @BindView(R.id.field_level)
        TextView field_level;
        @BindView(R.id.field_rating)
        RatingBar field_rating;
        @BindView(R.id.field_distance)
        TextView field_distance;
        @BindView(R.id.attack_btn)
        Button attack_btn;
        @BindView(R.id.filed_stadium)
        ImageView filed_stadium;
        @BindView(R.id.attack_price)
        TextView attack_price;

        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Visibility and the attack listener are set once per holder, not on every bind.
            if (canAttack) {
                attack_btn.setVisibility(View.VISIBLE);
                attack_price.setVisibility(View.VISIBLE);
                filed_stadium.setVisibility(View.GONE);

                attack_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // NO_POSITION during layout changes; the click is then ignored, as it is
                        // when the listener is gone.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION && listenerRef.get() != null) {
                            listenerRef.get().onAttackClick(fields.get(position));
                        }
                    }
                });

            } else {
                attack_btn.setVisibility(View.GONE);
                attack_price.setVisibility(View.GONE);
                filed_stadium.setVisibility(View.VISIBLE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listenerRef.get() != null) {
                        listenerRef.get().onFieldClick(fields.get(position));
                    }
                }
            });
            field_distance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listenerRef.get() != null) {
                        listenerRef.get().onDistanceClick(fields.get(position));
                    }
                }
            });
        }

        public void bindField(Field field) {
            final Context ctx = itemView.getContext();

            field_name.setText(field.getName() != null ? field.getName() : "");
            // Star count is the maximum protection level and the filled stars are the current
            // level, in whole steps. For example, max 5 and current 3 shows 3 of 5 stars.
            field_rating.setNumStars(field.getMaxProtectionLevel());
            field_rating.setStepSize(1f);
            field_rating.setRating(field.getCurrentProtectionLevel());
            // The label is drawn at half size, followed by a space and the current level number.
            StyledTextBuilder levelTest = new StyledTextBuilder(
                    ctx.getString(R.string.user_field_level) + " ",
                    new RelativeSizeSpan(0.5f)).append(Integer.toString(field.getCurrentProtectionLevel()));
            field_level.setText(levelTest);

            String distance = "--";
            if (location != null) {
                distance = field.getFormattedDistance(location);
            }
            field_distance.setText(distance);

            if (canAttack) {
                attack_price.setText(String.valueOf(field.getPrice()));

                // A besieged field gets a disabled button. Both branches set enabled, so a reused
                // holder does not keep the previous row's state.
                if (field.isBesieged()) {
                    attack_btn.setEnabled(false);
                    attack_btn.setText(ctx.getString(R.string.under_attack));
                } else {
                    attack_btn.setText(ctx.getString(R.string.action_attack));
                    attack_btn.setEnabled(true);
                }
            } else {
                filed_stadium.setImageResource(FieldMapper.getStadiumDrawable(field));
            }
        }
    }
}
