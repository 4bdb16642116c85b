/*
 * Binds the pager and tab container into the activity's fields and sends the back view's clicks to
 * onBackClick. It keeps a reference to the back view so unbind can detach that listener. Unbind
 * clears the fields and the listener, and throws if run a second time.
 */
package com.lorrodex.teritorio.ui.archive;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ArchiveActivity_ViewBinding implements Unbinder {
  private ArchiveActivity target;

  private View backView;

  public ArchiveActivity_ViewBinding(final ArchiveActivity target, View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.archive_pager, "field 'viewPager'", ViewPager.class);
    target.tabsContainer = Utils.findRequiredViewAsType(source, R.id.archive_tab_container, "field 'tabsContainer'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.archive_back, "method 'onBackClick'");
    backView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a fast double tap
    // calls onBackClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    ArchiveActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabsContainer = null;

    // The listener refers to the activity, so removing it drops the back view's link to the
    // activity.
    backView.setOnClickListener(null);
    backView = null;
  }
}
