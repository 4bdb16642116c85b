/*
 * Binds the user section of search results: onCreateViewHolder chooses a layout from the view type
 * and onBindViewHolder fills the row at each position. The header is recognised by view type 0
 * when it is created and by position 0 when it is bound, so the two must agree. User rows read the
 * inherited items list shifted by one, because the header sits at position 0. Avatars load through
 * one Glide request manager built from the constructor's context and are shaped by one shared
 * transformation. Clicks on the header's show-all button and on user rows go to the listener only
 * while listener.get() is non-null.
 */
package com.lorrodex.teritorio.ui.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.glide.GlideRequests;
import com.lorrodex.teritorio.data.models.SearchResponse;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.widget.AvatarTransformation;

/**
 * User section of the search list. Row 0 is the header and the remaining rows are users with
 * their avatar. SearchActivity passes enableShowAll; SearchDetailsActivity uses the one-argument
 * constructor.
 */
public class SearchUsersAdapter extends BaseSearchAdapter {
    /**
     * Created once per adapter from the constructor's context, so every row's image loads go
     * through that context's request manager.
     */
    private final GlideRequests glideManager;
    /**
     * One transformation instance is reused for every avatar rather than built on each bind.
     */
    private final AvatarTransformation avatarTransform;

    public SearchUsersAdapter(Context context) {
        // Show-all is off, so the header's button is hidden.
        this(context, false);
    }

    public SearchUsersAdapter(Context context, boolean enableShowAll) {
        super(enableShowAll);
        glideManager = GlideApp.with(context);
        avatarTransform = new AvatarTransformation(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.search_header_item, parent, false);
            ((TextView) view.findViewById(R.id.header)).setText(R.string.search_users);
            // Visibility is set only here, when the header is created, and not again on each bind.
            view.findViewById(R.id.show_all).setVisibility(showAllEnabled ? View.VISIBLE : View.GONE);
            // An anonymous subclass because RecyclerView.ViewHolder is abstract; it needs no
            // fields, since binding looks views up by id.
            return new RecyclerView.ViewHolder(view) { };
        }
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.search_user_item, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        if (position == 0) {
            itemView.findViewById(R.id.show_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read through get(), so when it returns null the click is
                    // dropped.
                    if (listener.get() != null) {
                        listener.get().onCategorySelected("USER");
                    }
                }
            });
            return;
        }
        // Position 0 is taken by the header
        final SearchResponse item = items.get(position - 1);
        // For position 3 the item is items.get(2), the third entry.
        User user = item.getUser();
        ((TextView) itemView.findViewById(R.id.title)).setText(user.getUsername());
        // The placeholder shows while the avatar URL loads, and the transformation is applied to
        // the loaded image.
        glideManager
                .load(user.getAvatarUrl())
                .placeholder(R.drawable.avatar_small_default)
                .transform(avatarTransform)
                .into((ImageView) itemView.findViewById(R.id.user_avatar));
        // The captured item is final, so the click hands back the whole SearchResponse bound here,
        // not just its user.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener.get() != null) {
                    listener.get().onResultSelected(item);
                }
            }
        });
    }
}
