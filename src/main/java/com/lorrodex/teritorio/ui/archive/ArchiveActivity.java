/*
 * Hosts two pages, the activity list and the news page, in a view pager with a row of tab views
 * above it. Tab taps and page swipes both go through selectTab, which keeps the tab backgrounds in
 * step with the page shown. An "initial_tab" extra in the intent opens the screen on a page other
 * than the first.
 */
package com.lorrodex.teritorio.ui.archive;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.BaseActivity;

public class ArchiveActivity extends BaseActivity {
    @BindView(R.id.archive_pager) ViewPager viewPager;
    @BindView(R.id.archive_tab_container) ViewGroup tabsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive);

        ButterKnife.bind(this);

        // Position 0 gives the activity list and any other position the news page; getCount limits
        // positions to 0 and 1.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) return new ActivitiesFragment();
                else return new NewsFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });

        setupTabs();

        // A missing extra reads as 0, which leaves the pager on its first page and the tabs as the
        // layout draws them.
        int initialTab = getIntent().getIntExtra("initial_tab", 0);
        if (initialTab != 0) {
            viewPager.setCurrentItem(initialTab);
            selectTab(initialTab);
        }
    }

    /**
     * The selected tab loses its background and every other tab gets an embossed one,
     * tab_emboss_right for index 0 and tab_emboss_left otherwise; with position 1, tab 0 gets
     * tab_emboss_right and tab 1 is cleared.
     */
    private void selectTab(int position) {
        // A tab's index is its order in the container, which must match the pager positions for
        // taps to open the right page.
        for (int i = 0; i < tabsContainer.getChildCount(); ++i) {
            View child = tabsContainer.getChildAt(i);
            if (i == position) {
                ViewCompat.setBackground(child, (Drawable) null);
            } else {
                int backResId;
                if (i == 0) backResId = R.drawable.tab_emboss_right;
                else backResId = R.drawable.tab_emboss_left;
                child.setBackgroundResource(backResId);
            }
        }
    }

    private void setupTabs() {
        for (int i = 0; i < tabsContainer.getChildCount(); ++i) {
            // Copied into a final local so each click listener keeps its own index.
            final int tabIndex = i;
            View child = tabsContainer.getChildAt(i);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(tabIndex);
                    selectTab(tabIndex);
                }
            });
        }

        // Swipes reach selectTab here, so the tabs follow the page whether it changed by swipe or
        // by tap.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    /**
     * Bound to the back view: plays the back sound, then closes the screen.
     */
    @OnClick void onBackClick() {
        playBackSound();
        finish();
    }
}
