/*
 * Panel describing the user who attacked a field: avatar, team emblem, and username with clan
 * name. Its revenge and clan help buttons report that attacker to an AttackInfoListener. Each
 * constructor inflates the layout, and onFinishInflate binds it. setAttacker fills the views and
 * stores the user that the buttons later pass on. Clicks do nothing until both a listener and an
 * attacker are set.
 */
package com.lorrodex.teritorio.ui.widget;

import android.content.Context;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.styled.text.StyledTextBuilder;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.models.User;

public class FieldAttackInfoView extends FrameLayout {

    @BindView(R.id.attacker_avatar)
    ImageView attacker_avatar;
    @BindView(R.id.attacker_team)
    ImageView attacker_team;
    @BindView(R.id.attacker_username)
    TextView attacker_username;
    /**
     * Colour of the clan name line, resolved during binding.
     */
    @BindColor(R.color.colorTextBlueDark)
    int colorTextBlueDark;

    private AttackInfoListener listener;

    /**
     * Last user passed to setAttacker; the button handlers send this object.
     */
    private User attacker;

    public interface AttackInfoListener {
        void onRevengeRequested(User attacker);
        void onClanHelpRequested(User attacker);
    }

    public FieldAttackInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FieldAttackInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FieldAttackInfoView(Context context) {
        super(context);
        init(context);
    }

    void init(Context context) {
        // Inflates into this frame so the child ids exist before binding.
        inflate(context, R.layout.field_single_teritory_attack_layout, this);
    }

    @OnClick(R.id.fs_clan_help_btn) void onClanHelpClicked() {
        if (listener != null && attacker != null) {
            listener.onClanHelpRequested(attacker);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // bind(this) uses this view as both the target and the source of the lookups.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.fs_revenge_btn) void onRevengeClicked() {
        if (listener != null && attacker != null) {
            listener.onRevengeRequested(attacker);
        }
    }

    /**
     * attacker must not be null, and neither may its favourite team, because both are dereferenced
     * without a check.
     */
    public void setAttacker(User attacker) {
        this.attacker = attacker;

        // An image is loaded only when its URL is non-null; otherwise the image view keeps what it
        // showed before. Glide crops each image to a circle.
        if (attacker_avatar != null && attacker.getAvatarUrl() != null) {
            GlideApp.with(getContext())
                    .load(attacker.getAvatarUrl())
                    .circleCrop()
                    .into(attacker_avatar);
        }

        if (attacker_team != null && attacker.getFavouriteTeam().getEmblemUrl() != null) {
            GlideApp.with(getContext())
                    .load(attacker.getFavouriteTeam().getEmblemUrl())
                    .circleCrop()
                    .into(attacker_team);
        }

        // Example: username player1 in clan Reds becomes two lines, with the second line at 85%
        // size in colorTextBlueDark.
        StyledTextBuilder username = new StyledTextBuilder(attacker.getUsername());
        if (attacker.getClan() != null && attacker.getClan().getName() != null) {
            username.append("\n" + attacker.getClan().getName(),
                    new RelativeSizeSpan(0.85F), new ForegroundColorSpan(colorTextBlueDark));
        }

        // attacker_username is used without a null check, unlike the image views, so the view must
        // already be bound.
        attacker_username.setText(username);
    }

    public void setFieldAttackInfoListener(AttackInfoListener listener) {
        this.listener = listener;
    }
}
