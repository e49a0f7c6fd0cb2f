package com.dranevex.qxh.activity.merchant;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dranevex.qxh.activity.merchant.MerchantListActivity.MerchantListFragment;

/**
 * Builds each fragment lazily and keeps it, so the same position always returns the same instance.
 * Positions outside 0..3 throw.
 */
class MerchantListPager extends FragmentPagerAdapter {

	private Fragment[] fragments = new Fragment[4];

	final MerchantListActivity activity;

	public MerchantListPager(MerchantListActivity activity,
	    FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		if (fragments[position] == null) {
			fragments[position] = new MerchantListFragment();
			Bundle args = new Bundle();
			// The position becomes the fragment's type. Requests subtract 1 from it.
			args.putInt("type", position);
			fragments[position].setArguments(args);
		}

		return fragments[position];
	}

	@Override
	public int getCount() {
		return 4;
	}
}
