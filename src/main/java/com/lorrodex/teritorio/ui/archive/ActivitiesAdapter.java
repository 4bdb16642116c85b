package com.lorrodex.teritorio.ui.archive;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.glide.GlideRequests;
import com.lorrodex.teritorio.data.models.archive.ArchiveEntry;
import com.lorrodex.teritorio.data.util.TimeUtils;
import com.lorrodex.teritorio.ui.widget.AvatarTransformation;

import java.lang.ref.WeakReference;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Lists archive entries. A row is flagged unread when its time is after the archive read date
 * captured when the adapter is built.
 */
public class ActivitiesAdapter extends RecyclerView.Adapter<ActivitiesAdapter.ArchiveHolder> {
    interface ItemListener {
        void onItemClick(ArchiveEntry entry);
        void onImageClick(ArchiveEntry entry);
    }

    private final GlideRequests imageLoader;
    private BitmapTransformation imageTransform;
    /**
     * Held weakly so the adapter does not keep the listener alive. Every click checks get() for
     * null before using it.
     */
    private WeakReference<ItemListener> listener;
    private List<ArchiveEntry> entries;
    private DateTime lastReadTime;

    public ActivitiesAdapter(Context context, ItemListener listener) {
        this.listener = new WeakReference<>(listener);
        imageTransform = new AvatarTransformation(context);
        // Read once here. ActivitiesFragment marks the archive read after building this adapter,
        // so entries newer than the previous visit stay flagged while this adapter lives.
        lastReadTime = CacheManager.getInstance().getArchiveReadDate();
        imageLoader = GlideApp.with(context);
    }

    class ArchiveHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.archive_image) ImageView imageView;
        @BindView(R.id.archive_team_image) ImageView teamImageView;
        @BindView(R.id.archive_title) TextView titleView;
        @BindView(R.id.archive_message) TextView messageView;
        @BindView(R.id.archive_time) TextView timeView;
        @BindView(R.id.archive_unread) View unreadView;

        ArchiveHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
            View imageContainer = view.findViewById(R.id.archive_image_container);
            imageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener.get() != null) {
                        // getAdapterPosition returns NO_POSITION while the row is being removed or
                        // not yet laid out. Indexing entries with it would throw.
                        int adapterPosition = getAdapterPosition();
                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            listener.get().onImageClick(entries.get(adapterPosition));
                        }
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (listener.get() != null) {
                // The same NO_POSITION guard as the image click. The list may have changed since
                // the row was bound.
                int adapterPosition = getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    listener.get().onItemClick(entries.get(adapterPosition));
                }
            }
        }
    }

    public ArchiveHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ArchiveHolder(inflater.inflate(R.layout.item_archive, parent, false));
    }

    public void bindHolder(ArchiveHolder viewHolder, int position) {
        ArchiveEntry entry = entries.get(position);
        Context context = viewHolder.itemView.getContext();
        viewHolder.titleView.setText(entry.getTitle());

        String message = entry.getMessage();
        // Rows are recycled, so each branch sets the visibility explicitly.
        if (!TextUtils.isEmpty(message)) {
            viewHolder.messageView.setText(message);
            viewHolder.messageView.setVisibility(View.VISIBLE);
        } else viewHolder.messageView.setVisibility(View.GONE);

        DateTime time = entry.getTime();
        if (time != null) {
            viewHolder.timeView.setText(TimeUtils.formatRelative(time));
            viewHolder.timeView.setVisibility(View.VISIBLE);
        } else viewHolder.timeView.setVisibility(View.GONE);

        // A bundled resource wins over the URL. Any pending load into this view is cleared first,
        // so a recycled row's earlier request cannot replace the resource image.
        if (entry.getImageRes() != 0) {
            imageLoader.clear(viewHolder.imageView);
            viewHolder.imageView.setImageResource(entry.getImageRes());
        } else {
            imageLoader.load(entry.getImageUrl())
                    .transform(imageTransform)
                    .into(viewHolder.imageView);
        }

        // Hidden when there is no URL, so a recycled row does not keep showing the previous team
        // image.
        if (entry.getTeamImageUrl() != null) {
            viewHolder.teamImageView.setVisibility(View.VISIBLE);
            imageLoader.load(entry.getTeamImageUrl())
                    .circleCrop()
                    .into(viewHolder.teamImageView);
        } else viewHolder.teamImageView.setVisibility(View.GONE);

        viewHolder.unreadView.setVisibility(lastReadTime.isBefore(entry.getTime()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Accepts null, which getItemCount reports as 0 rows.
     */
    public void setEntries(List<ArchiveEntry> newEntries) {
        entries = newEntries;
        notifyDataSetChanged();
    }

    /**
     * Requires a non-null, mutable list from setEntries, because the new items are added to that
     * same list. Example: 20 existing plus 10 new notifies an insert of 10 at position 20.
     */
    public void appendEntries(List<ArchiveEntry> newEntries) {
        int oldSize = entries.size();
        entries.addAll(newEntries);
        notifyItemRangeInserted(oldSize, newEntries.size());
    }

    @Override
    public int getItemCount() {
        // The list is null before the first response, and after a first page comes back empty.
        if (entries == null) return 0;
        else return entries.size();
    }

    @Override
    public void onBindViewHolder(ArchiveHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public ArchiveHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
