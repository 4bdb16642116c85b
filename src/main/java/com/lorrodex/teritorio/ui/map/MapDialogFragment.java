/*
 * Shows a map in the dialog activity, centred on the field passed in as the "field" argument. The
 * view starts with the progress bar shown and the close button hidden. `setupMap` swaps the two
 * once the map is ready and moves the camera to the field's centre. Tapping the same field again
 * when it has an owner, or any selection that reaches `notifyFieldSelected`, clears the overlays
 * and finishes the host activity.
 */
package com.lorrodex.teritorio.ui.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.models.Field;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public class MapDialogFragment extends BaseMapFragment {

  private static final String TAG = "MapDialogFragment";

  private Field selectedField;

  @BindView(R.id.close_btn) Button close_btn;
  @BindView(R.id.progress_bar) View progress_bar;
  @BindView(R.id.dialog_map_holder) View dialog_map_holder;

  public static MapDialogFragment newInstance(Bundle extras) {
    MapDialogFragment fragment = new MapDialogFragment();
    // The extras become the arguments that `onCreate` later reads the "field" parcelable from.
    fragment.setArguments(extras);

    return fragment;
  }

  @Override protected void setupMap(MapboxMap mapboxMap) {
    super.setupMap(mapboxMap);
    mapReady = true;
    close_btn.setVisibility(View.VISIBLE);
    progress_bar.setVisibility(View.GONE);

    // No "field" argument leaves `selectedField` null, and the camera then stays where the base
    // setup put it.
    if (selectedField!= null) {
      moveCamera(selectedField.getCenterLatitude(), selectedField.getCenterLongitude());
    }
  }

  @Override public void onFieldSelected(Field field) {
    // Only a repeat tap on the preselected field that has an owner closes the dialog. Any other
    // field, or an unowned one, goes through the base selection logic.
    if (selectedField != null && selectedField.equals(field) && selectedField.getOwner() != null) {
      close();
    } else {
      super.onFieldSelected(field);
    }
  }

  @OnClick(R.id.close_btn) void close() {
    // clearOverlays() runs before the activity finishes.
    clearOverlays();
    getActivity().finish();
  }

  /**
   * The base notification runs first, then the dialog closes, so every field that gets confirmed
   * also ends the activity.
   */
  @Override protected void notifyFieldSelected(Field field) {
    super.notifyFieldSelected(field);
    close();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    selectedField = getArguments().getParcelable("field");
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_map_dialog, container, false);
    // Binding has to happen before the next two lines, which use `close_btn` and `progress_bar`.
    ButterKnife.bind(this, view);
    close_btn.setVisibility(View.GONE);
    progress_bar.setVisibility(View.VISIBLE);

    return view;
  }
}
