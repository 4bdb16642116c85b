/*
 * Connects the settings screen's views to ChatSettingsActivity. The constructor looks up each id
 * in the source view, assigns the target's fields, and attaches listeners that call onMuteToggle,
 * onBlockToggle and onBackClick. Utils.findRequiredView fails when an id is missing, and the
 * quoted text names the field or method that needed it. The three views that carry listeners are
 * held in fields so unbind() can detach those listeners later.
 */
package com.lorrodex.teritorio.ui.chat;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.widget.SwitchButton;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

/**
 * Wires ChatSettingsActivity's annotated fields and handlers to the inflated views. unbind() reverses
 * every assignment.
 */
public class ChatSettingsActivity_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind(); null marks the bindings as cleared.
   */
  private ChatSettingsActivity target;

  private View muteToggleView;

  private View blockToggleView;

  private View backView;

  public ChatSettingsActivity_ViewBinding(final ChatSettingsActivity target, View source) {
    this.target = target;

    View view;
    target.muteContainer = Utils.findRequiredView(source, R.id.chat_settings_mute_container, "field 'muteContainer'");
    // One view serves as both the muteButton field and the onMuteToggle source. The reference is
    // kept so unbind() can remove its listener.
    view = Utils.findRequiredView(source, R.id.chat_settings_mute_toggle, "field 'muteButton' and method 'onMuteToggle'");
    target.muteButton = Utils.castView(view, R.id.chat_settings_mute_toggle, "field 'muteButton'", SwitchButton.class);
    muteToggleView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // castParam turns the CompoundButton into the SwitchButton that onMuteToggle expects, and
        // isChecked is passed through unchanged.
        target.onMuteToggle(Utils.castParam(button, "onCheckedChanged", 0, "onMuteToggle", 0, SwitchButton.class), isChecked);
      }
    });
    target.blockContainer = Utils.findRequiredView(source, R.id.chat_settings_block_container, "field 'blockContainer'");
    view = Utils.findRequiredView(source, R.id.chat_settings_block_toggle, "field 'blockButton' and method 'onBlockToggle'");
    target.blockButton = Utils.castView(view, R.id.chat_settings_block_toggle, "field 'blockButton'", SwitchButton.class);
    blockToggleView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The same cast and forwarding apply to the block switch and onBlockToggle.
        target.onBlockToggle(Utils.castParam(button, "onCheckedChanged", 0, "onBlockToggle", 0, SwitchButton.class), isChecked);
      }
    });
    target.membersList = Utils.findRequiredViewAsType(source, R.id.chat_settings_members, "field 'membersList'", SuperRecyclerView.class);
    target.membersTitleView = Utils.findRequiredView(source, R.id.chat_settings_members_title, "field 'membersTitleView'");
    // The back view has no field. It is kept only so unbind() can clear its click listener.
    view = Utils.findRequiredView(source, R.id.chat_settings_back, "method 'onBackClick'");
    backView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so one tap finishes
    // the activity only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    ChatSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the views are released, so any later unbind() call reaches the exception
    // above.
    this.target = null;

    // Each bound field is nulled so the activity no longer refers to the views; the listeners are
    // detached below.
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
