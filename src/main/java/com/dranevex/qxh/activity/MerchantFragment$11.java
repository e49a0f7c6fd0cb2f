package com.dranevex.qxh.activity;

import com.google.gson.Gson;
import com.dranevex.qxh.api.EmptyResponseListener;
import com.dranevex.qxh.bean.Banner;
import com.dranevex.qxh.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An empty or missing data array returns early and keeps the current banners.
 */
class MerchantFragment$11 extends EmptyResponseListener
{

	MerchantFragment$11(MerchantFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onResponse(JSONObject response) {
		// Unlike the merchant page callback, this status check is case-sensitive.
		if (response != null
				&& "SUCCESS".equals(response.optString("status"))) {
			JSONArray array = response.optJSONArray("data");
			if (array == null || array.length() == 0) {
				return;
			} else {
				List<Banner> list = new ArrayList<Banner>();
				Gson gson = new Gson();
				for (int i = 0; i < array.length(); i++) {
					list.add(gson.fromJson(
							array.optJSONObject(i).toString(),
							Banner.class));
				}
				Logger.logDebug("cp", "初始化banner轮播");
				fragment.bannerAdapter.setBanners(list);
				// Starts on item 1, not 0, and restarts auto-scroll for the new banner set.
				fragment.viewPager.setCurrentItem(1);
				fragment.viewPager.startAutoScroll();
			}
		}
	}
	
	final MerchantFragment fragment;
	
}
