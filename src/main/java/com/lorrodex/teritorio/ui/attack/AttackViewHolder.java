/*
 * Fills one attack card from an AttackResponse, outside any RecyclerView. The constructor binds
 * the @BindView fields to views under rootView through ButterKnife. Each showAttack call then
 * writes the attacker, territory, time and status into those views and reattaches click listeners
 * for the defence, help and revenge buttons. The listeners pass the response to an
 * AttackViewListener that is held only weakly, so a collected listener turns clicks into no-ops.
 */
package com.lorrodex.teritorio.ui.attack;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.models.AttackResponse;
import com.lorrodex.teritorio.data.models.Clan;
import com.lorrodex.teritorio.data.models.Field;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.data.util.TimeUtils;
import com.lorrodex.teritorio.ui.widget.AttackStatusView;

import java.lang.ref.WeakReference;

public class AttackViewHolder {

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

    /**
     * Weak so the card never keeps its listener alive; each click handler checks get() before
     * calling.
     */
    private WeakReference<AttackViewListener> listenerRef;

    private View rootView;

    AttackViewHolder(View rootView, AttackViewListener listener) {
        this.rootView = rootView;
        this.listenerRef = new WeakReference<>(listener);

        // Finds AttackViewHolder_ViewBinding and assigns every @BindView field, so a missing id or
        // a wrong view type fails here rather than later.
        ButterKnife.bind(this, rootView);
    }

    /**
     * Renders only when both attacker and field are present; otherwise it blanks name, clan and
     * territory and clears the avatar. circleTransform is applied to the avatar only, and
     * canCallHelp is an extra gate on the help button.
     */
    void showAttack(final AttackResponse response, com.bumptech.glide.load.resource.bitmap.BitmapTransformation circleTransform, boolean canCallHelp) {
        User user = response.getAttacker();
        Field field = response.getField();

        if (user != null && field != null) {
            // A successful attack means the territory has been lost
            boolean isSuccess = "SUCCESS".equals(response.getOutcome());

            userName.setText(user.getUsername());
            territory.setText(field.getName());

            // dontAnimate skips the crossfade, so the placeholder swaps straight to the loaded
            // avatar.
            GlideApp.with(userImage.getContext())
                    .load(user.getAvatarUrl())
                    .placeholder(R.drawable.avatar_small_default)
                    .dontAnimate()
                    .transform(circleTransform)
                    .into(userImage);

            GlideApp.with(teamImage.getContext())
                    .load(user.getFavouriteTeam().getEmblemUrl())
                    .placeholder(R.drawable.t_shirt)
                    .dontAnimate()
                    .fitCenter()
                    .into(teamImage);

            Clan clan = user.getClan();
            userClan.setText(clan != null ? clan.getName() : null);

            // Prefers the last activity time and falls back to the attack date; both are shown as
            // relative time.
            if (response.getLastActivityTime() != null) {
                time.setText(TimeUtils.formatRelative(response.getLastActivityTime()));
            } else {
                time.setText(TimeUtils.formatRelative(response.getDate()));
            }

            // A lost territory makes the gauge INVISIBLE, which keeps its space so the row does
            // not shift, and shows the text label. Otherwise the gauge gets the field's current
            // protection level and the reduction, and the label is GONE.
            if (isSuccess) {
                status.setVisibility(View.INVISIBLE);
                statusValue.setVisibility(View.VISIBLE);
                statusValue.setText(R.string.attack_status_lost);
            } else {
                status.setCounts(response.getField().getCurrentProtectionLevel(), response.getProtectionLevelReduction());
                status.setVisibility(View.VISIBLE);
                statusValue.setVisibility(View.GONE);
            }

            buttonContainer.setVisibility(View.VISIBLE);
            // Example: a null outcome with canCallHelp true gives isSuccess false, so both buttons
            // are enabled; outcome "SUCCESS" disables both whatever canCallHelp is.
            helpButton.setEnabled(!isSuccess && canCallHelp);
            defenceButton.setEnabled(!isSuccess);

            // Replaced on every call and capturing this call's response, so a click sends the most
            // recently shown attack; revenge is wired whatever the outcome.
            rootView.findViewById(R.id.attack_build_defence).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listenerRef.get() != null) {
                        listenerRef.get().onDefence(response);
                    }
                }
            });

            rootView.findViewById(R.id.attack_call_help).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listenerRef.get() != null) {
                        listenerRef.get().onHelp(response);
                    }
                }
            });

            rootView.findViewById(R.id.attack_revenge).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listenerRef.get() != null) {
                        listenerRef.get().onRevenge(response);
                    }
                }
            });
        } else {
            userName.setText(null);
            userClan.setText(null);
            territory.setText(null);

            // Cancels any pending avatar load and drops its image so a stale avatar does not stay.
            GlideApp.with(userImage).clear(userImage);
        }
    }

    public interface AttackViewListener {

        void onDefence(AttackResponse response);

        void onHelp(AttackResponse response);

        void onRevenge(AttackResponse response);
    }
}
