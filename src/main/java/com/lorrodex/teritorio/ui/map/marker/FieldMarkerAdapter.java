/*
 * Renders FieldMarker markers as views on a Mapbox map. The map calls getView, createView inflates
 * a new view or reuses one, and FieldHolder.bind shows the stadium, owner info, price and status
 * icon for the marker's Field. A holder kept in the view's tag caches the child lookups, so bind
 * must reset visibility itself for views that may still hold a previous field's state. One Glide
 * request manager, built from the adapter's context, is shared by every bind.
 */
package com.lorrodex.teritorio.ui.map.marker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.glide.GlideRequests;
import com.lorrodex.teritorio.data.models.Field;
import com.lorrodex.teritorio.ui.fields.FieldMapper;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public class FieldMarkerAdapter extends MapboxMap.MarkerViewAdapter<FieldMarker>
{
    /**
     * Created once per adapter from the constructor context and passed into each bind, so image
     * loads follow that context's lifecycle.
     */
    private final GlideRequests imageLoader;

    public FieldMarkerAdapter(Context context)
    {
        super(context);
        imageLoader = GlideApp.with(context);
    }

    public static class FieldHolder
    {
        ImageView stadiumImage;
        ImageView teamImage;
        ImageView statusImage;
        View infoView;
        TextView levelText;
        TextView userNameText;
        TextView priceText;

        /**
         * The view may be reused from another marker, so every branch sets the visibility of
         * stadiumImage, infoView and priceText, and the status block always ends with statusImage
         * shown or gone; the team image and the texts are only touched in the owned branch.
         */
        public void bind(Field field, GlideRequests loader)
        {
            if (field.getStatus() == Field.Status.AVAILABLE)
            {
                stadiumImage.setVisibility(View.VISIBLE);
                stadiumImage.setImageResource(R.drawable.stadium_small_occupy);

                if (field.getStatus() != Field.Status.ASSIGNED)
                {
                    priceText.setText(String.valueOf(field.getPrice()));
                    priceText.setVisibility(View.VISIBLE);
                }
                else
                {
                    priceText.setVisibility(View.GONE);
                }
                infoView.setVisibility(View.GONE);
            } else {
                // A field that is not available and has an owner shows the owner's stadium
                // drawable, protection level and username; with no owner the stadium is kept
                // INVISIBLE, still taking its space, and nothing else is shown.
                if (field.getOwner() != null) {
                    stadiumImage.setVisibility(View.VISIBLE);
                    stadiumImage.setImageResource(FieldMapper.getStadiumDrawable(field));
                    levelText.setText(String.valueOf(field.getCurrentProtectionLevel()));
                    infoView.setVisibility(View.VISIBLE);
                    priceText.setVisibility(View.GONE);
                    userNameText.setText(field.getOwner().getUsername());
                    // Clearing teamImage when there is no favourite team cancels any pending load
                    // and drops the emblem left from a previously bound field.
                    if (field.getOwner().getFavouriteTeam() != null) {
                        loader.load(field.getOwner().getFavouriteTeam().getEmblemUrl())
                                .fitCenter()
                                .into(teamImage);
                    } else {
                        loader.clear(teamImage);
                    }
                } else {
                    stadiumImage.setVisibility(View.INVISIBLE);
                    infoView.setVisibility(View.GONE);
                    priceText.setVisibility(View.GONE);
                }
            }

            // Priority order: a besieged field shows the attack icon even when it is also
            // UNAVAILABLE or LOCKED; only a field that is not besieged gets the lock or the LOCKED
            // icon from its status.
            if (field.isBesieged())
            {
                statusImage.setImageResource(R.drawable.map_under_attack);
                statusImage.setVisibility(View.VISIBLE);
            }
            else if (field.getStatus() == Field.Status.UNAVAILABLE)
            {
                statusImage.setImageResource(R.drawable.map_lock);
                statusImage.setVisibility(View.VISIBLE);
            }
            else if (field.getStatus() == Field.Status.LOCKED)
            {
                statusImage.setImageResource(R.drawable.map_holy_sport);
                statusImage.setVisibility(View.VISIBLE);
            }
            else
            {
                statusImage.setVisibility(View.GONE);
            }
        }
    }

    public View createView(FieldMarker marker, View reusableView, ViewGroup parent)
    {
        FieldHolder holder;

        // A null reusableView means there is no recycled view, so one is inflated with
        // attachToRoot false, since the map adds it, and its child lookups are cached in a holder
        // stored in the tag; a recycled view must have been made here, because its tag is cast
        // back to FieldHolder.
        if (reusableView == null)
        {
            reusableView = LayoutInflater.from(getContext()).inflate(R.layout.map_field_view, parent, false);
            holder = new FieldHolder();
            holder.stadiumImage = (ImageView) reusableView.findViewById(R.id.map_field_stadium);
            holder.teamImage = (ImageView) reusableView.findViewById(R.id.map_field_team_image);
            holder.statusImage = (ImageView) reusableView.findViewById(R.id.map_field_status_image);
            holder.infoView = reusableView.findViewById(R.id.map_field_info);
            holder.levelText = (TextView) reusableView.findViewById(R.id.map_field_level);
            holder.userNameText = (TextView) reusableView.findViewById(R.id.map_field_user_name);
            holder.priceText = (TextView) reusableView.findViewById(R.id.map_field_price);

            reusableView.setTag(holder);
        }
        else
        {
            holder = (FieldHolder) reusableView.getTag();
        }

        holder.bind(marker.getField(), imageLoader);

        return reusableView;
    }


    /**
     * Called by the map for each marker; it only delegates to createView.
     */
    @Override
    public View getView(FieldMarker markerView, View convertView, ViewGroup parent)
    {
        return createView((FieldMarker) markerView, convertView, parent);
    }
}
