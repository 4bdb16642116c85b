/*
 * Adds the dialog fragment's three views and the close-button click to the bindings made by the
 * base map fragment binding, which the super constructor sets up first. `unbind` clears this
 * class's fields and listener before calling `super.unbind()`, so the base bindings are released
 * last. Like the base binding, it throws if called a second time.
 */
package com.lorrodex.teritorio.ui.map;

import android.view.View;
import android.widget.Button;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class MapDialogFragment_ViewBinding extends BaseMapFragment_ViewBinding {
  private MapDialogFragment target;

  private View closeBtnView;

  /**
   * `target` is final so the anonymous listener can capture it and call `close()` on it.
   */
  public MapDialogFragment_ViewBinding(final MapDialogFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.dialog_map_holder = Utils.findRequiredView(source, R.id.dialog_map_holder, "field 'dialog_map_holder'");
    target.progress_bar = Utils.findRequiredView(source, R.id.progress_bar, "field 'progress_bar'");
    view = Utils.findRequiredView(source, R.id.close_btn, "field 'close_btn' and method 'close'");
    target.close_btn = Utils.castView(view, R.id.close_btn, "field 'close_btn'", Button.class);
    closeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    MapDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialog_map_holder = null;
    target.progress_bar = null;
    target.close_btn = null;

    // The listener is removed so the button no longer keeps the fragment reachable after
    // unbinding.
    closeBtnView.setOnClickListener(null);
    closeBtnView = null;

    super.unbind();
  }
}
