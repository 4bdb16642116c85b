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

import com.bumptech.glide.load.i;
import com.bumptech.glide.load.resource.bitmap.g;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.models.Country;

/**
 * One page of the country pager, showing a country's name and icon.
 */
public class CountriesFragment extends Fragment {

    /**
     * The country goes into the arguments, which survive recreation of the fragment; a constructor
     * argument would not.
     */
    public static CountriesFragment newInstance(Country country) {
        Bundle args = new Bundle();
        args.putParcelable("country", country);
        CountriesFragment fragment = new CountriesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @BindView
    ImageView photo;
    @BindView
    TextView name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container.
        View fragmentView = inflater.inflate(R.layout.country_list_item, container, false);
        ButterKnife.bind(this, fragmentView);

        Country country = getArguments().getParcelable("country");
        // A null country leaves the name and photo as inflated.
        if (country != null) {
            name.setText(country.getName());
            // The icon is requested only when a URL exists.
            if (country.getIconUrl() != null) {
                GlideApp.with(this)
                        .b(country.getIconUrl())
                        .b(com.bumptech.glide.load.resource.b.c_2.c())
                        .a(new i[]{new g(), new b.a.a.a.b_2(R.drawable.country_mask)})
                        .a(photo);
            }
        }

        return fragmentView;
    }
}
