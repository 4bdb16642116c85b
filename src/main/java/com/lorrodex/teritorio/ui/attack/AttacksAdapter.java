/*
 * Shows a list of attacks in a RecyclerView, one item_attack row each. onBindViewHolder copies an
 * AttackResponse into a recycled AttackHolder. It picks either a lost label or a protection gauge
 * and enables the buttons from the outcome and canCallHelp. The holder is an inner class and
 * shares the adapter's attacks list and weak listener. Its click methods, wired by
 * AttacksAdapter$AttackHolder_ViewBinding, look up the row's current position when tapped and pass
 * that attack to the listener.
 */
package com.lorrodex.teritorio.ui.attack;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.models.AttackResponse;
import com.lorrodex.teritorio.data.models.Clan;
import com.lorrodex.teritorio.data.models.Field;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.data.util.TimeUtils;
import com.lorrodex.teritorio.ui.widget.AttackStatusView;

import java.lang.ref.WeakReference;
import java.util.List;

public class AttacksAdapter extends RecyclerView.Adapter<AttacksAdapter.AttackHolder> {

    private BitmapTransformation circleTransform;
    /**
     * Held by reference, not copied, and both binding and clicks index into it, so the caller must
     * notify the adapter after changing it; null shows no rows.
     */
    private List<AttackResponse> attacks;
    /**
     * Weak so the adapter does not keep its listener alive; a collected listener turns clicks into
     * no-ops.
     */
    private WeakReference<AttackAdapterListener> listenerRef;
    /**
     * Fixed for the adapter's lifetime and combined with each row's outcome for the help button.
     */
    private boolean canCallHelp;

    public AttacksAdapter(List<AttackResponse> attacks, AttackAdapterListener listener,
                          BitmapTransformation circleTransform, boolean canCallHelp) {
        this.attacks = attacks;
        this.listenerRef = new WeakReference<>(listener);
        this.circleTransform = circleTransform;
        this.canCallHelp = canCallHelp;
    }

    @Override
    public AttackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params are resolved.
        return new AttackHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attack, parent, false));
    }

    @Override
    public void onBindViewHolder(AttackHolder holder, int position) {
        AttackResponse response = attacks.get(position);

        User user = response.getAttacker();
        Field field = response.getField();

        // Rows missing the attacker or the field are blanked instead: name, clan and territory are
        // cleared and the avatar request is cancelled.
        if (user != null && field != null) {
            // A successful attack means the territory has been lost
            boolean isSuccess = "SUCCESS".equals(response.getOutcome());

            holder.userName.setText(user.getUsername());
            holder.territory.setText(field.getName());

            GlideApp.with(holder.userImage.getContext())
                    .load(user.getAvatarUrl())
                    .placeholder(R.drawable.avatar_small_default)
                    .dontAnimate()
                    .transform(circleTransform)
                    .into(holder.userImage);

            // A missing favourite team loads null instead of being dereferenced.
            GlideApp.with(holder.teamImage.getContext())
                    .load(user.getFavouriteTeam() != null ? user.getFavouriteTeam().getEmblemUrl() : null)
                    .placeholder(R.drawable.t_shirt)
                    .dontAnimate()
                    .fitCenter()
                    .into(holder.teamImage);

            Clan clan = user.getClan();
            holder.userClan.setText(clan != null ? clan.getName() : null);

            if (response.getLastActivityTime() != null) {
                holder.time.setText(TimeUtils.formatRelative(response.getLastActivityTime()));
            } else {
                holder.time.setText(TimeUtils.formatRelative(response.getDate()));
            }

            // Both branches set both views, which matters because holders are recycled. A lost
            // territory hides the gauge with INVISIBLE, keeping its space, and shows the lost
            // label. Otherwise the gauge gets the current protection level and the reduction, and
            // the label is GONE.
            if (isSuccess) {
                holder.status.setVisibility(View.INVISIBLE);
                holder.statusValue.setVisibility(View.VISIBLE);
                holder.statusValue.setText(R.string.attack_status_lost);
            } else {
                holder.status.setCounts(response.getField().getCurrentProtectionLevel(), response.getProtectionLevelReduction());
                holder.status.setVisibility(View.VISIBLE);
                holder.statusValue.setVisibility(View.GONE);
            }

            holder.buttonContainer.setVisibility(View.VISIBLE);
            // Example: any outcome other than "SUCCESS", or null, with canCallHelp false enables
            // defence but not help; "SUCCESS" disables both.
            holder.helpButton.setEnabled(!isSuccess && canCallHelp);
            holder.defenceButton.setEnabled(!isSuccess);
        } else {
            holder.userName.setText(null);
            holder.userClan.setText(null);
            holder.territory.setText(null);

            GlideApp.with(holder.userImage).clear(holder.userImage);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return attacks == null ? 0 : attacks.size();
    }

    /**
     * Not static so its click methods can reach the adapter's listenerRef and attacks.
     */
    class AttackHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.attack_user_image)
        ImageView userImage;

        @BindView(R.id.attack_team_image)
        ImageView teamImage;

        @BindView(R.id.attack_user_name)
        TextView userName;

        @BindView(R.id.attack_user_clan)
        TextView userClan;

        @BindView(R.id.attack_time)
        TextView time;

        @BindView(R.id.attack_territory)
        TextView territory;

        @BindView(R.id.attack_status)
        AttackStatusView status;

        @BindView(R.id.attack_status_value)
        TextView statusValue;

        @BindView(R.id.attack_button_container)
        View buttonContainer;

        @BindView(R.id.attack_build_defence)
        Button defenceButton;

        @BindView(R.id.attack_call_help)
        Button helpButton;

        @BindView(R.id.attack_revenge)
        Button revengeButton;

        AttackHolder(View itemView) {
            super(itemView);
            // Creates AttacksAdapter$AttackHolder_ViewBinding, which fills the fields and attaches
            // debounced click listeners once for the holder's whole life.
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.attack_build_defence)
        void onDefenceClick() {
            if (listenerRef.get() != null) {
                // Read at click time so a reused holder reports the attack it shows now.
                // NO_POSITION means the row is being removed or not yet laid out, and the click is
                // dropped.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listenerRef.get().onDefence(attacks.get(position));
                }
            }
        }

        @OnClick(R.id.attack_call_help)
        void onHelpClick() {
            if (listenerRef.get() != null) {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listenerRef.get().onHelp(attacks.get(position));
                }
            }
        }

        @OnClick(R.id.attack_revenge)
        void onRevengeClick() {
            if (listenerRef.get() != null) {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listenerRef.get().onRevenge(attacks.get(position));
                }
            }
        }
    }

    /**
     * Implemented by the owner of the list; each callback gets the attack of the tapped row.
     */
    public interface AttackAdapterListener {

        void onDefence(AttackResponse response);

        void onHelp(AttackResponse response);

        void onRevenge(AttackResponse response);
    }
}
