package com.dranevex.qxh.activity.coupon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * A fixed two-page adapter. The page count and titles are tied to TAB_TITLES, which has two
 * entries.
 */
public class CouponActivity$SectionsPagerAdapter extends FragmentPagerAdapter {
    final CouponActivity activity;

    public CouponActivity$SectionsPagerAdapter(CouponActivity couponActivity, FragmentManager fragmentmanager) {
        super(fragmentmanager);
        activity = couponActivity;
    }

    /**
     * Position 0 gives the fragment with "available" true and position 1 the one with false. Each
     * is built once and then reused from the activity fields. Any other position returns null.
     */
    @Override
    public Fragment getItem(int i) {
        Bundle bundle;
        Object obj = null;
        switch (i) {
            case 0:
                if (activity.availableFragment == null) {
                    bundle = new Bundle();
                    bundle.putBoolean("available", true);
                    activity.availableFragment = new CouponFragment();
                    activity.availableFragment.setArguments(bundle);
                }
                obj = activity.availableFragment;
                break;

            case 1:
                if (activity.unavailableFragment == null) {
                    bundle = new Bundle();
                    bundle.putBoolean("available", false);
                    activity.unavailableFragment = new CouponFragment();
                    activity.unavailableFragment.setArguments(bundle);
                }
                obj = activity.unavailableFragment;
                break;
        }
        return ((Fragment) (obj));
    }

    @Override
    public int getCount() {
        // Must not exceed the length of TAB_TITLES, because getPageTitle(i) below indexes that array.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return CouponActivity.TAB_TITLES[i];
    }
}
