/*
 * RecyclerView adapter that shows a list of avatar images from URLs. setAvatars replaces the list,
 * each row inflates avatar_list_item, and ItemHolder loads its URL with Glide as a circle crop
 * with a cross fade.
 */
package com.lorrodex.teritorio.ui.profile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.glide.GlideApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AvatarsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<String> avatarUrls;
    private Context context;

    public AvatarsAdapter(Context context)
    {
        this.context = context;
        avatarUrls = new ArrayList<>();
    }

    /**
     * The list takes the map's values in the LinkedHashMap's insertion order and drops the keys,
     * so position i shows the i-th entry added to the map.
     */
    public void setAvatars(LinkedHashMap<String, String> avatars)
    {
        avatarUrls.clear();
        this.avatarUrls = new ArrayList<>(avatars.values());
    }

    @Override
    public int getItemCount()
    {
        return avatarUrls.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        String  avatar = avatarUrls.get(position);
        ((ItemHolder) holder).bindAvatar(context, avatar);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.avatar_list_item, parent, false);
        return new ItemHolder(view);
    }

    /**
     * ButterKnife binds photo in the constructor, so it is set before any bindAvatar call.
     */
    static class ItemHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.photo)
        ImageView photo;

        public ItemHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * A null URL starts no load, so a recycled holder keeps the image it showed before.
         */
        public void bindAvatar(Context context, String avatarUrl)
        {
            if (avatarUrl != null) {
                GlideApp.with(context)
                        .load(avatarUrl)
                        .circleCrop()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(photo);
            }
        }
    }
}
