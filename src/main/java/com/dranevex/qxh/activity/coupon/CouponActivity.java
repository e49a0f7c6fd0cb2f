/*
 * Shows the user's coupons in two swipeable pages, available first and unavailable second, each
 * page a CouponFragment that is told which list to load through an "available" argument. Action
 * bar tabs and the pager are kept in step in both directions: choosing a tab moves the pager, and
 * a page change selects the tab. The selected tab index is saved under "tab" and applied again
 * when the activity is recreated. When the "from_outer" extra is true, both the back key and the
 * up button open ContainerActivity with FLAG_ACTIVITY_CLEAR_TOP instead of the default handling.
 */
package com.dranevex.qxh.activity.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.activity.ContainerActivity;
import com.dranevex.qxh.ui.NestedViewPager;
import com.dranevex.qxh.util.Logger;

public class CouponActivity extends BaseActivity implements ActionBar.TabListener {
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private NestedViewPager mViewPager;
    /**
     * Tab labels indexed by page position; getPageTitle reads this array, so it needs at least as
     * many entries as getCount returns.
     */
    static String[] TAB_TITLES = {"可用", "不可用"};
    /**
     * Created lazily by SectionsPagerAdapter.getItem and reused afterwards, so each position maps
     * to one fragment instance held by this activity.
     */
    CouponFragment availableFragment;
    CouponFragment unavailableFragment;
    /**
     * Stays false unless the launching intent carries a true "from_outer" extra; it decides
     * whether back and up go to ContainerActivity.
     */
    boolean fromOuter;

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Tab position equals page index because onCreate adds one tab per page in adapter order.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        Bundle extras = getIntent().getExtras();

        // The containsKey check keeps fromOuter at its default false when the extra is absent.
        if (extras != null && extras.containsKey("from_outer")) {
            fromOuter = extras.getBoolean("from_outer");
        }

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The adapter is given this activity so getItem can store the fragments in
        // availableFragment and unavailableFragment.
        mSectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        mViewPager = (NestedViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // keep the selected tab in step with the swiped page
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selecting the tab calls onTabSelected, which asks the pager for the page it is
                // already showing.
                actionBar.setSelectedNavigationItem(position);
            }

        });
        // One tab per page in page order, so tab i always corresponds to page i; with getCount of
        // 2 this adds exactly two tabs.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab()
                    .setText(mSectionsPagerAdapter.getPageTitle(i))
                    .setTabListener(this));
        }
        // Reselects the saved tab; for example a saved "tab" of 1 selects the unavailable tab, and
        // onTabSelected then moves the pager to page 1.
        if (savedInstanceState != null) {
            int tab = savedInstanceState.getInt("tab", 0);
            actionBar.setSelectedNavigationItem(tab);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean isKeyHandled;
        // opened from outside the app: back returns to the main container
        if (fromOuter && keyCode == KeyEvent.KEYCODE_BACK) {
            gotoActivityWithFlags(ContainerActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            isKeyHandled = true;
        } else {
            isKeyHandled = super.onKeyDown(keyCode, keyEvent);
        }
        return isKeyHandled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        // android.R.id.home is the up button enabled in onCreate; without fromOuter it falls
        // through to the default handling.
        if (fromOuter && item.getItemId() == android.R.id.home) {
            gotoActivityWithFlags(ContainerActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            isHandled = true;
        } else {
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applies the saved tab again after restoration; the containsKey check skips bundles saved
        // without it.
        if (savedInstanceState.containsKey("tab")) {
            int tabIndex = savedInstanceState.getInt("tab");
            ActionBar actionBar = getSupportActionBar();
            actionBar.setSelectedNavigationItem(tabIndex);
        }
        Logger.logDebug(appTag, "restore instance state");
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The index comes from the action bar, which onPageSelected keeps equal to the pager's
        // current page.
        savedInstanceState.putInt("tab", getSupportActionBar().getSelectedNavigationIndex());
        Logger.logDebug(appTag, "save instance state");
    }

    public static class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Held so getItem can cache fragments in the activity's fields.
         */
        final CouponActivity activity;

        public SectionsPagerAdapter(CouponActivity couponActivity, FragmentManager fragmentmanager) {
            super(fragmentmanager);
            activity = couponActivity;
        }

        /**
         * Position 0 gets a fragment with "available" true and position 1 one with "available"
         * false; any other position returns null.
         */
        @Override
        public Fragment getItem(int i) {
            Bundle bundle;
            Fragment fragment = null;
            switch (i) {
                case 0:
                    if (activity.availableFragment == null) {
                        bundle = new Bundle();
                        bundle.putBoolean("available", true);
                        activity.availableFragment = new CouponFragment();
                        activity.availableFragment.setArguments(bundle);
                    }
                    fragment = activity.availableFragment;
                    break;

                case 1:
                    if (activity.unavailableFragment == null) {
                        bundle = new Bundle();
                        bundle.putBoolean("available", false);
                        activity.unavailableFragment = new CouponFragment();
                        activity.unavailableFragment.setArguments(bundle);
                    }
                    fragment = activity.unavailableFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must not exceed the length of TAB_TITLES, because getPageTitle(i) below indexes that array.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            // Position i must lie within TAB_TITLES; 0 gives the available label and 1 the
            // unavailable one.
            return CouponActivity.TAB_TITLES[i];
        }
    }
}
