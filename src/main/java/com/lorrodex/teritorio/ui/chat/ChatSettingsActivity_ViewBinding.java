package com.lorrodex.teritorio.ui.chat;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.widget.SwitchButton;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

/**
 * Wires ChatSettingsActivity's annotated fields and handlers to the inflated views. a() reverses
 * every assignment.
 */
public class ChatSettingsActivity_ViewBinding implements Unbinder {
  private ChatSettingsActivity target;

  private View muteToggleView;

  private View blockToggleView;

  private View backView;

  public ChatSettingsActivity_ViewBinding(final ChatSettingsActivity target, View source) {
    this.target = target;

    View view;
    target.muteContainer = b_2.a(source, R.id.chat_settings_mute_container, "field 'muteContainer'");
    // One view serves as both the muteButton field and the onMuteToggle source. The reference is
    // kept so a() can remove its listener.
    view = b_2.a(source, R.id.chat_settings_mute_toggle, "field 'muteButton' and method 'onMuteToggle'");
    target.muteButton = b_2.c(view, R.id.chat_settings_mute_toggle, "field 'muteButton'", SwitchButton.class);
    muteToggleView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onMuteToggle(b_2.a(button, "onCheckedChanged", 0, "onMuteToggle", 0, SwitchButton.class), isChecked);
      }
    });
    target.blockContainer = b_2.a(source, R.id.chat_settings_block_container, "field 'blockContainer'");
    // Same pattern as the mute toggle, for blockButton and onBlockToggle.
    view = b_2.a(source, R.id.chat_settings_block_toggle, "field 'blockButton' and method 'onBlockToggle'");
    target.blockButton = b_2.c(view, R.id.chat_settings_block_toggle, "field 'blockButton'", SwitchButton.class);
    blockToggleView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onBlockToggle(b_2.a(button, "onCheckedChanged", 0, "onBlockToggle", 0, SwitchButton.class), isChecked);
      }
    });
    target.membersList = b_2.b(source, R.id.chat_settings_members, "field 'membersList'", SuperRecyclerView.class);
    target.membersTitleView = b_2.a(source, R.id.chat_settings_members_title, "field 'membersTitleView'");
    // The back view has no field. It is kept only so a() can clear its click listener.
    view = b_2.a(source, R.id.chat_settings_back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View clicked) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void a() {
    ChatSettingsActivity target = this.target;
    // Clearing twice throws, because target is set to null before any view is released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views.
    target.muteContainer = null;
    target.muteButton = null;
    target.blockContainer = null;
    target.blockButton = null;
    target.membersList = null;
    target.membersTitleView = null;

    ((CompoundButton) muteToggleView).setOnCheckedChangeListener(null);
    muteToggleView = null;
    ((CompoundButton) blockToggleView).setOnCheckedChangeListener(null);
    blockToggleView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
