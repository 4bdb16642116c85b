/*
 * A header bar that shows a user's avatar, name, title, favorite team and clan. The bar inflates
 * its layout in the constructors and binds views and the avatar click handler in onFinishInflate.
 * setUser fills each part only when its data is present. The team name and clan name are hidden
 * when absent. The username, title and team emblem are left as they were when their data is
 * missing. Avatar taps are forwarded to the listener if one is set.
 */
package com.lorrodex.teritorio.ui.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.models.User;

public class UserActionBar extends RelativeLayout {

    @BindView(R.id.title_name)
    TextView title_name;

    @BindView(R.id.username)
    TextView username;

    @BindView(R.id.avatar)
    UserAvatarView avatar;

    @BindView(R.id.team_photo)
    ImageView team_photo;

    @BindView(R.id.teamname)
    TextView teamname;

    @BindView(R.id.clanname)
    TextView clanname;

    private AvatarClickListener listener;

    public UserActionBar(Context context) {
        super(context);
        init(context);
    }

    public UserActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        inflate(context, R.layout.user_actionbar_layout, this);
    }

    /**
     * Bound by ButterKnife in onFinishInflate. Taps are ignored while no listener is set.
     */
    @OnClick(R.id.avatar)
    void onAvatarClicked() {
        if (listener != null) {
            listener.onClick();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void setListener(AvatarClickListener listener) {
        this.listener = listener;
    }

    public void setUser(final User user) {
        // A null user leaves everything as previously displayed.
        if (user == null) {
            return;
        }
        avatar.setUser(user);
        if (user.getUsername() != null) {
            username.setText(user.getUsername());
        }
        if (user.getUserTitle() != null) {
            title_name.setText(user.getUserTitle().getName());
            // The title level picks the color. Levels above 10 are gold, 6 to 10 silver, and
            // anything lower bronze. For example, level 7 gives silver.
            if (user.getUserTitle().getLevel() > 10) {
                title_name.setTextColor(ContextCompat.getColor(getContext(), R.color.title_gold));
            } else if (user.getUserTitle().getLevel() > 5) {
                title_name.setTextColor(ContextCompat.getColor(getContext(), R.color.title_silver));
            } else {
                title_name.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bronze));
            }
        }
        // Glide loads the emblem asynchronously into team_photo. Without a URL, any previously
        // loaded image stays.
        if (user.getFavouriteTeam() != null && user.getFavouriteTeam().getEmblemUrl() != null) {
            Glide.with(getContext())
                    .load(user.getFavouriteTeam().getEmblemUrl())
                    .into(team_photo);
        }
        // A missing team or team name clears and hides the label, so an earlier user's team does
        // not linger.
        if (user.getFavouriteTeam() != null && user.getFavouriteTeam().getName() != null) {
            teamname.setText(user.getFavouriteTeam().getName());
            teamname.setVisibility(VISIBLE);
        } else {
            teamname.setText("");
            teamname.setVisibility(GONE);
        }
        if (user.getClan() != null && user.getClan().getName() != null) {
            clanname.setText(user.getClan().getName());
            clanname.setVisibility(VISIBLE);
        } else {
            clanname.setVisibility(VISIBLE);
            clanname.setVisibility(GONE);
        }
    }

    public interface AvatarClickListener {
        void onClick();
    }
}
