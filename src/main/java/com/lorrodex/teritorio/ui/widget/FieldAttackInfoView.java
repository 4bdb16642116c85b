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

import com.b.a.a_2;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.models.User;

/**
 * Shows an attacker's avatar, team emblem and name, with revenge and clan-help buttons.
 */
public class FieldAttackInfoView extends FrameLayout {

    @BindView
    ImageView attacker_avatar;
    @BindView
    ImageView attacker_team;
    @BindView
    TextView attacker_username;
    @BindColor
    int colorTextBlueDark;

    private AttackInfoListener listener;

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

    /**
     * Inflates now; the views are bound in onFinishInflate.
     */
    void init(Context context) {
        inflate(context, R.layout.field_single_teritory_attack_layout, this);
    }

    /**
     * Clicks do nothing until both a listener and an attacker are set.
     */
    @OnClick void onClanHelpClicked() {
        if (listener != null && attacker != null) {
            listener.onClanHelpRequested(attacker);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @OnClick void onRevengeClicked() {
        if (listener != null && attacker != null) {
            listener.onRevengeRequested(attacker);
        }
    }

    /**
     * The attacker and its favourite team must be non-null; both are dereferenced without a check.
     */
    public void setAttacker(User attacker) {
        this.attacker = attacker;

        // Images load only once the views are bound and a URL is present.
        if (attacker_avatar != null && attacker.getAvatarUrl() != null) {
            GlideApp.with(getContext())
                    .load(attacker.getAvatarUrl())
                    .d()
                    .into(attacker_avatar);
        }

        if (attacker_team != null && attacker.getFavouriteTeam().getEmblemUrl() != null) {
            GlideApp.with(getContext())
                    .load(attacker.getFavouriteTeam().getEmblemUrl())
                    .d()
                    .into(attacker_team);
        }

        // Username, with the clan name on a second line at 85% size in colorTextBlueDark when a
        // clan name exists.
        a_2 username = new a_2(attacker.getUsername());
        if (attacker.getClan() != null && attacker.getClan().getName() != null) {
            username.a("\n" + attacker.getClan().getName(),
                    new RelativeSizeSpan(0.85F), new ForegroundColorSpan(colorTextBlueDark));
        }

        // Unlike the image views, attacker_username is used unchecked, so it must already be
        // bound.
        attacker_username.setText(username);
    }

    public void setFieldAttackInfoListener(AttackInfoListener listener) {
        this.listener = listener;
    }
}
