/*
 * Screen for a user without a clan. It shows a three-page pager of top clans, the user's
 * invitations and the user's requests, with a row of tabs kept in step with it. Tab taps move the
 * pager, and page changes reselect the tab, so both paths go through selectTab. The
 * "show_invitations" extra opens on the invitations page. A result with request code 1 either
 * refreshes the request list or closes the screen, depending on its "invitation_only" extra.
 */
package com.lorrodex.teritorio.ui.clan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnPageChange;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.BaseActivity;

import java.util.List;

public class NoClanActivity extends BaseActivity {
    @BindView(R.id.no_clan_tab_container)
    ViewGroup tabsContainer;

    @BindView(R.id.no_clan_pager)
    ViewPager viewPager;

    /**
     * Marks exactly one tab selected and clears the rest. It assumes every child of the container
     * is a TextView.
     */
    private void selectTab(int currentTab) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView child = (TextView) tabsContainer.getChildAt(i);
            if (i != currentTab) {
                child.setSelected(false);
            } else {
                child.setSelected(true);
            }
        }
    }

    /**
     * Makes every tab visible and binds each to its own page index, which is captured per
     * iteration.
     */
    private void setupTabs() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View child = tabsContainer.getChildAt(i);
            child.setVisibility(View.VISIBLE);

            final int tabIndex = i;
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(tabIndex);
                    selectTab(tabIndex);
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with RESULT_OK is handled. An invitation-only result refreshes every
        // UserRequestFragment found among the attached fragments, and any other result closes this
        // screen.
        if (resultCode == RESULT_OK && requestCode == 1) {
            boolean isInvite = data.getBooleanExtra("invitation_only", false);
            if (isInvite) {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof UserRequestFragment) {
                        ((UserRequestFragment) fragment).refresh();
                    }
                }
            } else {
                finish();
            }
        }
    }

    @OnClick
    void onBackClicked() {
        playBackSound();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_clan);

        // Assign views
        ButterKnife.bind(this);

        // Setup pager
        viewPager.setOffscreenPageLimit(2);
        // The offscreen limit of 2 set above keeps all three pages attached, so the request
        // fragment can be found in onActivityResult even when another page is showing.
        viewPager.setAdapter(new NoClanPagerAdapter(getSupportFragmentManager()));

        // Opening on the invitations page selects its tab directly, since the page-change callback
        // may not run for this initial setCurrentItem.
        if (getIntent().getBooleanExtra("show_invitations", false)) {
            selectTab(1);
            viewPager.setCurrentItem(1);
        } else {
            // Select first tab
            tabsContainer.getChildAt(0).setSelected(true);
        }

        setupTabs();
    }

    @OnClick
    void onCreateClanClick() {
        playClickSound();
        startActivity(new Intent(this, CreateClanActivity.class));
    }

    /**
     * Keeps the tabs in step when the page is swiped. Only pages 1 and 2 log an analytics event.
     */
    @OnPageChange
    void onPageSelected(int position) {
        selectTab(position);

        if (position == 1) {
            App.getInstance().logEvent("clan_tab_invite");
        } else if (position == 2) {
            App.getInstance().logEvent("clan_tab_request");
        }
    }

    /**
     * Maps position 0 to top clans, 1 to invitations and any other position to requests. getCount
     * limits positions to 0 to 2.
     */
    private class NoClanPagerAdapter extends FragmentPagerAdapter {
        NoClanPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return TopClansFragment.newInstance();
            } else if (position == 1) {
                return UserInvitesFragment.newInstance();
            } else {
                return UserRequestFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
