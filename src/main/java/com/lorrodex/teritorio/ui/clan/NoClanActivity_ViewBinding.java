/*
 * Wires NoClanActivity's layout to the activity: the constructor looks up the pager, tab
 * container, back button and create button by id, stores the first two in the activity's fields,
 * and attaches listeners that pass page selections and taps to the activity. The views and
 * listeners it attaches are kept in fields so unbind can detach them. unbind may run only once,
 * and afterwards the activity's view fields are null.
 */
package com.lorrodex.teritorio.ui.clan;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class NoClanActivity_ViewBinding implements Unbinder {
    private NoClanActivity target;
    private View pagerView;
    /**
     * Kept so unbind can remove exactly this listener, since a ViewPager holds a list of page
     * change listeners.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private View backButton;
    private View createButton;

    public NoClanActivity_ViewBinding(final NoClanActivity target, View source) {
        this.target = target;
        // The description string is used only in the error raised when the id is missing from the
        // layout. The same view serves both the field and the page callback.
        View view = Utils.findRequiredView(source, R.id.no_clan_pager, "field 'viewPager' and method 'onPageSelected'");
        target.viewPager = Utils.castView(view, R.id.no_clan_pager, "field 'viewPager'", ViewPager.class);
        this.pagerView = view;
        // Only onPageSelected reaches the activity; the scroll callbacks are left empty.
        this.pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                target.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        ((ViewPager) view).addOnPageChangeListener(this.pageChangeListener);
        target.tabsContainer = Utils.findRequiredViewAsType(source, R.id.no_clan_tab_container, "field 'tabsContainer'", ViewGroup.class);
        this.backButton = Utils.findRequiredView(source, R.id.clan_toolbar_back, "method 'onBackClicked'");
        // Debouncing click listeners ignore taps that repeat in quick succession, so one burst of
        // taps runs the handler once.
        this.backButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClicked();
            }
        });
        this.createButton = Utils.findRequiredView(source, R.id.clan_create_button, "method 'onCreateClanClick'");
        this.createButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCreateClanClick();
            }
        });
    }

    @Override
    public void unbind() {
        NoClanActivity target = this.target;
        // Clearing target below means a second unbind finds it null and throws, so callers must
        // unbind exactly once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.viewPager = null;
        target.tabsContainer = null;
        ((ViewPager) this.pagerView).removeOnPageChangeListener(this.pageChangeListener);
        this.pageChangeListener = null;
        this.pagerView = null;
        this.backButton.setOnClickListener(null);
        this.backButton = null;
        this.createButton.setOnClickListener(null);
        this.createButton = null;
    }
}
