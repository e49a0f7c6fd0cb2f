/*
 * Keeps the dot indicator and the wrap-around of the banner pager in step with the adapter's
 * padded list, where index 0 mirrors the last real banner and the last index mirrors the first.
 * onPageSelected redraws one dot per real banner and remembers the position.
 * onPageScrollStateChanged uses that remembered position to jump, without animation, off a padding
 * page once scrolling stops.
 */
package com.dranevex.qxh.adapter;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dranevex.qxh.R;

class BannerPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    /**
     * Last selected pager position, padding pages included; it is read when the scroll state
     * becomes idle.
     */
    private int currentPage;

    final BannerPagerAdapter adapter;

    BannerPageChangeListener(BannerPagerAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onPageSelected(int position) {
        adapter.dotsContainer.removeAllViews();
        final int margin = adapter.context.getResources().getDimensionPixelSize(R.dimen.dot_margin);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, margin, 0);
        int page = position;
        // Maps a padding position onto the real page it shows. With three banners the list is [C,
        // A, B, C, A] (size 5): position 0 lights dot 3 and position 4 lights dot 1.
        if (position == 0) {
            page = adapter.banners.size() - 2;
        } else if (position == adapter.banners.size() - 1) {
            page = 1;
        }
        // Indexes 1 through size-2 are the real banners, so exactly one dot is added per real
        // banner.
        for (int i = 1; i < adapter.banners.size() - 1; i++) {
            ImageView dot = new ImageView(adapter.dotsContainer.getContext());
            dot.setImageResource((page == i) ? R.drawable.dot_red : R.drawable.dot_gray);
            if (i < adapter.banners.size() - 1) {
                dot.setLayoutParams(layoutParams);
            }
            adapter.dotsContainer.addView(dot);
        }
        currentPage = position;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Once scrolling stops on a padding page, jump to the real page it mirrors
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (currentPage == 0) {
                // Passing false turns off the scroll animation, so the swap from a padding page to
                // its mirrored page is not visible. The item change then fires onPageSelected
                // again with the real position.
                adapter.viewPager.setCurrentItem(adapter.banners.size() - 2, false);
            } else if (currentPage == adapter.banners.size() - 1) {
                adapter.viewPager.setCurrentItem(1, false);
            }
        }
    }

}
