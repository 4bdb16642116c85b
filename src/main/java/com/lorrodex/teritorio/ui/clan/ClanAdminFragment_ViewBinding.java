/*
 * Connects ClanAdminFragment's annotated fields and callbacks to views in its inflated layout,
 * after the superclass constructor binds the header. Each view is looked up by id as required, and
 * a missing one fails with a message naming the field or method. Click listeners are debounced
 * wrappers that forward to the fragment. The pager gets a page-change listener that forwards only
 * onPageSelected. unbind clears the fragment's fields, detaches every listener, then lets the
 * superclass release its own.
 */
package com.lorrodex.teritorio.ui.clan;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ClanAdminFragment_ViewBinding extends ClanBaseFragment_ViewBinding {
  private ClanAdminFragment target;

  /**
   * These view and listener references are kept so unbind can detach exactly what was attached.
   */
  private View pagerView;

  private ViewPager.OnPageChangeListener pageListener;

  private View settingsView;

  private View leaveView;

  private View challengeView;

  public ClanAdminFragment_ViewBinding(final ClanAdminFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The pager is fetched as a plain view before the cast, so the same reference can be kept for
    // removing the listener later.
    view = Utils.findRequiredView(source, R.id.clan_pager, "field 'viewPager' and method 'onPageSelected'");
    target.viewPager = Utils.castView(view, R.id.clan_pager, "field 'viewPager'", ViewPager.class);
    pagerView = view;
    pageListener = new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        target.onPageSelected(position);
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    };
    ((ViewPager) view).addOnPageChangeListener(pageListener);
    target.tabsContainer = Utils.findRequiredViewAsType(source, R.id.clan_tab_container, "field 'tabsContainer'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.clan_settings, "field 'settingsButton' and method 'onSettingsClick'");
    target.settingsButton = view;
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.clan_leave_button, "field 'leaveButton' and method 'onLeaveClick'");
    target.leaveButton = view;
    leaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeaveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.clan_challenge_button, "field 'challengeButton' and method 'onChallengeStartClick'");
    target.challengeButton = Utils.castView(view, R.id.clan_challenge_button, "field 'challengeButton'", TextView.class);
    challengeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChallengeStartClick();
      }
    });
  }

  @Override
  public void unbind() {
    ClanAdminFragment target = this.target;
    // A second call finds target already null and throws, so unbind works only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabsContainer = null;
    target.settingsButton = null;
    target.leaveButton = null;
    target.challengeButton = null;

    ((ViewPager) pagerView).removeOnPageChangeListener(pageListener);
    pageListener = null;
    pagerView = null;

    settingsView.setOnClickListener(null);
    settingsView = null;

    leaveView.setOnClickListener(null);
    leaveView = null;

    challengeView.setOnClickListener(null);
    challengeView = null;

    // Runs last, so the header fields and back button are released after this class's own
    // bindings.
    super.unbind();
  }
}
