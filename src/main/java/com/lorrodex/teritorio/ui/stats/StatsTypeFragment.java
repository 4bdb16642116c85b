/*
 * Shows one statistics category as a label and an icon taken from the fragment's arguments.
 */
package com.lorrodex.teritorio.ui.stats;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrodex.teritorio.R;

public class StatsTypeFragment extends Fragment {

    /**
     * Label and drawable id go into the arguments bundle so they survive re-creation; onCreateView
     * reads them back under the same keys.
     */
    public static StatsTypeFragment newInstance(String label, int drawableRes) {
        Bundle args = new Bundle();
        args.putString("label", label);
        args.putInt("drawableRes", drawableRes);
        StatsTypeFragment fragment = new StatsTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves adding the view to the container to the fragment manager.
        View view = inflater.inflate(R.layout.item_stats_type, container, false);
        ((TextView)view.findViewById(R.id.stats_type)).setText(getArguments().getString("label"));
        ((ImageView)view.findViewById(R.id.stats_image)).setImageResource(getArguments().getInt("drawableRes"));
        return view;
    }
}
