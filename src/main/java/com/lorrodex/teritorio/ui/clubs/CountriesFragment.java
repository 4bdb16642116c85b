/*
 * Shows one country as a page: its name and its icon, loaded through Glide, cropped to fill and
 * then masked. newInstance packs the country into the arguments bundle. onCreateView unpacks it
 * after binding the views, and onDestroyView releases the binding.
 */
package com.lorrodex.teritorio.ui.clubs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.models.Country;

public class CountriesFragment extends Fragment {

    /**
     * Keeping the country in the arguments bundle rather than a field lets the system rebuild the
     * fragment with it after recreation.
     */
    public static CountriesFragment newInstance(Country country) {
        Bundle args = new Bundle();
        args.putParcelable("country", country);
        CountriesFragment fragment = new CountriesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.photo)
    ImageView photo;
    @BindView(R.id.name)
    TextView name;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.country_list_item, container, false);
        unbinder = ButterKnife.bind(this, fragmentView);

        // getArguments is non-null for instances made by newInstance; a missing or null country
        // leaves the inflated layout unfilled.
        Country country = getArguments().getParcelable("country");
        if (country != null) {
            name.setText(country.getName());
            // Without an icon URL the image view keeps its layout default. Center crop runs before
            // the mask, so the mask cuts an image that already fills the view.
            if (country.getIconUrl() != null) {
                GlideApp.with(this)
                        .load(country.getIconUrl())
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                        .transforms(new Transformation[]{new CenterCrop(), new jp.wasabeef.glide.transformations.MaskTransformation(R.drawable.country_mask)})
                        .into(photo);
            }
        }

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check stops a second onDestroyView from unbinding again, which would throw.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
