package com.lorrodex.teritorio.ui.map;

import android.os.Bundle;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.BaseActivity;

public class MapDialogActivity extends BaseActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_map_dialog);

    // The extras are handed over whole as fragment arguments; the fragment reads its selected
    // field from the "field" key.
    Bundle extras = getIntent().getExtras();

    f().a()
        .a(R.id.main_content, MapDialogFragment.newInstance(extras))
        .d();
  }

  @Override protected void initSounds() {
    // no sounds for this class
  }

  @Override public void playClickSound() {
    // no sounds for this class
  }

}
