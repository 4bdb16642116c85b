/*
 * Shows a user's avatar image in a circle with an optional frame image. The layout is inflated in
 * the constructors, and the child views are bound in onFinishInflate, so setUser needs that
 * binding to have happened first. setUser loads the avatar URL through Glide and shows the frame
 * only when the user has a title. The title level is passed on as the frame's image level.
 */
package com.lorrodex.teritorio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.models.User;

public class UserAvatarView extends FrameLayout {

    @BindView(R.id.ab_avatar)
    ImageView ab_avatar;

    @BindView(R.id.ab_frame)
    ImageView ab_frame;

    private User user;

    public UserAvatarView(Context context) {
        super(context);
        initView(context);
    }

    public UserAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UserAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void refreshAvatar() {
        // avatar image
        GlideApp.with(getContext())
                .load(user.getAvatarUrl())
                .placeholder(R.drawable.avatar_bg)
                .circleCrop()
                .into(ab_avatar);

        // frame image
        if (user.getUserTitle() != null) {
            // The title level becomes the frame drawable's level, which decides what the frame
            // shows.
            ab_frame.setImageLevel(user.getUserTitle().getLevel());
            ab_frame.setVisibility(View.VISIBLE);
        } else {
            ab_frame.setVisibility(View.GONE);
        }
    }

    private void initView(Context context) {
        inflate(context, R.layout.user_avatar_layout, this);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        // The frame stays hidden until a user with a title is set.
        ab_frame.setVisibility(View.GONE);
    }

    /**
     * A null user keeps the previously stored user and only resets the image.
     */
    public void setUser(User user) {
        if (user != null) {
            this.user = user;
            refreshAvatar();
        } else {
            // Clearing the Glide request first stops a pending load from replacing the placeholder
            // afterwards.
            GlideApp.with(ab_avatar).clear(ab_avatar);
            ab_avatar.setImageResource(R.drawable.avatar_bg);
        }
    }
}
