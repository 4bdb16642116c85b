/*
 * Renders TeamsMarker markers as a card with a location name and ranked team rows, each with a
 * logo, progress bar and percentage, and lets the user share a picture of the map with the card on
 * it. createView inflates the card once and builds a TeamItemHolder for each row already in the
 * list container; TeamsHolder.bind then fills rows from TeamsInfo and hides the unused ones. The
 * share button asks the map for a snapshot, draws the card over it and passes the bitmap to
 * ShareHelper.
 */
package com.lorrodex.teritorio.ui.map.marker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.glide.GlideRequests;
import com.lorrodex.teritorio.data.models.TeamItem;
import com.lorrodex.teritorio.data.models.TeamsInfo;
import com.lorrodex.teritorio.ui.util.ShareHelper;
import com.lorrodex.teritorio.ui.widget.TeamProgressView;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.lang.ref.WeakReference;

public class TeamsMarkerAdapter extends MapboxMap.MarkerViewAdapter<TeamsMarker>
{
    /**
     * Percentage text color by row position: row 0 gold, row 1 silver, row 2 bronze. It is indexed
     * by child position, so the list container can hold at most three rows.
     */
    private final static int[] rankColors = new int[]
    {
            R.color.title_gold,
            R.color.title_silver,
            R.color.title_bronze,
    };
    private final GlideRequests imageLoader;
    /**
     * Held weakly so the adapter does not keep the map alive; it is dereferenced each time a
     * snapshot is taken.
     */
    private WeakReference<MapboxMap> mapRef;

    public TeamsMarkerAdapter(Context context, MapboxMap map)
    {
        super(context);
        imageLoader = GlideApp.with(context);
        mapRef = new WeakReference<>(map);
    }

    /**
     * The snapshot arrives asynchronously, so the clicked view is held weakly and nothing is
     * shared if it has been collected by then. The button's parent is drawn at its own translation
     * so the card lands where it appears over the map, and the button is hidden during the draw so
     * it stays out of the image.
     */
    private void takeSnapshot(View view)
    {
        final WeakReference<View> viewRef = new WeakReference<>(view);

        mapRef.get().snapshot(new MapboxMap.SnapshotReadyCallback()
        {
            @Override
            public void onSnapshotReady(Bitmap bitmap)
            {
                View v = viewRef.get();

                if (v != null)
                {
                    View parent = (View) v.getParent();

                    // Draw the marker onto the map snapshot with the clicked view hidden
                    Canvas canvas = new Canvas(bitmap);
                    canvas.translate(parent.getTranslationX(), parent.getTranslationY());
                    v.setVisibility(View.INVISIBLE);
                    parent.draw(canvas);
                    v.setVisibility(View.VISIBLE);

                    ShareHelper.shareBitmap(getContext(), bitmap);
                }
            }
        });
    }

    private static class TeamsHolder
    {
        TextView titleText;
        ViewGroup teamsContainer;

        public void bind(TeamsInfo info, GlideRequests loader)
        {
            titleText.setText(info.getName());

            // Rows come from the layout and are not created per item: with 2 items and 3 rows,
            // rows 0 and 1 are bound and shown and row 2 is set GONE, while items beyond the row
            // count are never shown.
            int size = info.getTeamItems().size();

            for (int i = 0; i < teamsContainer.getChildCount(); i++)
            {
                View v = teamsContainer.getChildAt(i);

                if (i < size)
                {
                    TeamItemHolder h = (TeamItemHolder) v.getTag();
                    h.bind(info.getTeamItems().get(i), loader);
                    v.setVisibility(View.VISIBLE);
                }
                else
                {
                    v.setVisibility(View.GONE);
                }
            }
        }
    }

    private static class TeamItemHolder
    {
        ImageView logoImage;
        TeamProgressView progressView;
        TextView nameText;
        TextView percentText;

        @SuppressLint("SetTextI18n")
        public void bind(TeamItem item, GlideRequests loader)
        {
            loader.load(item.getImageUrl())
                    .fitCenter()
                    .placeholder(R.drawable.t_shirt)
                    .into(logoImage);

            // The percentage runs from 0 to 100 and is scaled for the progress view, so 45 becomes
            // 0.45f while the text reads 45%.
            progressView.setPercent(item.getPercentage() / 100f);
            nameText.setText(item.getName());
            percentText.setText(item.getPercentage() + "%");
        }

    }

    public View createView(TeamsMarker marker, View reusableView, ViewGroup parent)
    {
        TeamsHolder holder;

        if (reusableView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            reusableView = inflater.inflate(R.layout.map_teams_view, parent, false);
            holder = new TeamsHolder();

            holder.titleText = (TextView) reusableView.findViewById(R.id.map_teams_location);
            holder.teamsContainer = (ViewGroup) reusableView.findViewById(R.id.map_teams_list);

            // The listener is attached once, at inflation, and passes the clicked share button to
            // takeSnapshot.
            reusableView.findViewById(R.id.map_teams_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takeSnapshot(v);
                }
            });

            reusableView.setTag(holder);

            // Each row gets its holder stored in its tag, which TeamsHolder.bind casts back later;
            // the rank color is set only here because it depends on row position alone.
            for (int i = 0; i < holder.teamsContainer.getChildCount(); i++)
            {
                View view = holder.teamsContainer.getChildAt(i);
                TeamItemHolder itemHolder = new TeamItemHolder();
                itemHolder.logoImage = (ImageView) view.findViewById(R.id.map_team_image);
                itemHolder.progressView = (TeamProgressView) view.findViewById(R.id.map_team_bg_progress);
                itemHolder.nameText = (TextView) view.findViewById(R.id.map_team_name);
                itemHolder.percentText = (TextView) view.findViewById(R.id.map_team_percentage);
                itemHolder.percentText.setTextColor(ContextCompat.getColor(getContext(), rankColors[i]));
                view.setTag(itemHolder);
            }
        }
        else
        {
            holder = (TeamsHolder) reusableView.getTag();
        }

        holder.bind(marker.getTeams(), imageLoader);

        return reusableView;
    }


    /**
     * Called by the map for each marker; it only delegates to createView.
     */
    @Override
    public View getView(TeamsMarker markerView, View convertView, ViewGroup parent)
    {
        return createView((TeamsMarker) markerView, convertView, parent);
    }
}
