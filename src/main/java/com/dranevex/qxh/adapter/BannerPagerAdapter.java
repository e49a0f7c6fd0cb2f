/*
 * Supplies the pages of an auto-scrolling banner carousel. setBanners wraps the given list with
 * copies of its last and first entries; instantiateItem then inflates one image page per position,
 * loads its picture through the shared Volley ImageLoader and attaches a click listener chosen by
 * banner_type. The constructor installs a BannerPageChangeListener, which reads this adapter's
 * banners, dotsContainer and viewPager fields to draw the dots and to wrap around. Every click
 * listener calls trackBannerClick before it acts.
 */
package com.dranevex.qxh.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dranevex.qxh.R;
import com.dranevex.qxh.api.ImageLoaderHolder;
import com.dranevex.qxh.bean.Banner;
import com.dranevex.qxh.ui.AutoScrollViewPager;
import com.dranevex.qxh.util.AnalyticsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerPagerAdapter extends PagerAdapter {

    /**
     * These fields are package-private because the listener classes in this package read them
     * directly.
     */
    LinearLayout dotsContainer;
    AutoScrollViewPager viewPager;
    List<Banner> banners;
    private LayoutInflater inflater;
    Context context;

    public BannerPagerAdapter(Context context, AutoScrollViewPager viewPager, LinearLayout dotsContainer) {
        super();
        this.context = context;
        this.dotsContainer = dotsContainer;
        this.viewPager = viewPager;
        // The page listener is installed before any banners are set; it reads banners only when
        // page events arrive.
        this.viewPager.setOnPageChangeListener(new BannerPageChangeListener(this));
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the page key, so an identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public int getCount() {
        // Before setBanners runs, banners is null and the pager shows no pages. After that, the
        // count includes the two padding pages.
        return banners == null ? 0 : banners.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View imageLayout = inflater.inflate(R.layout.item_banner, null);
        BannerViewHolder holder = new BannerViewHolder(this);
        holder.bannerImage = (ImageView) imageLayout.findViewById(R.id.iv_merchant_big);
        imageLayout.setTag(holder);
        bindBannerView(imageLayout, position);
        container.addView(imageLayout);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void bindBannerView(View convertView, int position) {
        BannerViewHolder holder = (BannerViewHolder) convertView.getTag();
        final Banner banner = banners.get(position);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        holder.bannerImage.setMaxWidth(metrics.widthPixels);
        // Caps the height at 396/720 of the screen width. For example, a screen 1080 px wide gives
        // a maximum height of 1080 × 396 / 720 = 594 px.
        holder.bannerImage.setMaxHeight((int) ((double) metrics.widthPixels * 396d / 720d));
        holder.bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoaderHolder.getImageLoader().get(banner.activity_img_url, new BannerImageCallback(this, holder));
        // createClickListener returns null for an unknown banner_type, so taps on such a page
        // start nothing.
        convertView.setOnClickListener(createClickListener(context, convertView, banner));
    }

    private View.OnClickListener createClickListener(Context context, View convertView, Banner banner) {
        // Only the merchant, campaign and navigate types are mapped to a listener; every other
        // value yields null.
        if (banner.banner_type == Banner.banner_type_merchant) {
            return new BannerMerchantClickListener(this, context, banner);
        } else if (banner.banner_type == Banner.banner_type_campaign) {
            return new BannerWebClickListener(this, context, banner);
        } else if (banner.banner_type == Banner.banner_type_navigate) {
            return new BannerActivityClickListener(this, context, banner);
        } else {
            return null;
        }
    }

    /**
     * Records a "click" analytics event with the banner's type and context. The page value is
     * always "merchant_list" and the name is always "banner".
     */
    void trackBannerClick(Context context, Banner banner){
        Map<String, String> params = new HashMap<String, String>();
        params.put("banner_type", String.valueOf(banner.banner_type));
        params.put("banner_context", banner.context);
        params.put("page", "merchant_list");
        params.put("name", "banner");
         AnalyticsUtil.recordEventWithParams(context, "click", params);
    }

    public void setBanners(List<Banner> banners) {
        if (this.banners != null) {
            this.banners.clear();
        }
        // Pad with the last banner in front and the first at the end for endless scrolling
        this.banners = new ArrayList<Banner>();
        // The input must not be empty, or get(size - 1) throws IndexOutOfBoundsException. For
        // example, [A, B] becomes [B, A, B, A], and a single banner [A] becomes [A, A, A].
        this.banners.add(banners.get(banners.size() - 1));
        for (Banner banner : banners) {
            this.banners.add(banner);
        }
        this.banners.add(banners.get(0));
        notifyDataSetChanged();
    }

}
