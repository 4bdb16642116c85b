/*
 * Hosts a `MapDialogFragment` in `activity_map_dialog`, passing the launching intent's extras on
 * as the fragment's arguments, and turns off the inherited sound hooks by overriding them with
 * empty bodies.
 */
package com.lorrodex.teritorio.ui.map;

import android.os.Bundle;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.LocationActivity;

public class MapDialogActivity extends LocationActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_map_dialog);

    Bundle extras = getIntent().getExtras();

    getSupportFragmentManager().beginTransaction()
        .add(R.id.main_content, MapDialogFragment.newInstance(extras))
        .commit();
  }

  @Override protected void initSounds() {
    // no sounds for this class
  }

  @Override public void playClickSound() {
    // no sounds for this class
  }

}
