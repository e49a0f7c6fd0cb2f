package com.dranevex.qxh.activity;

import android.view.View;

import com.google.gson.Gson;
import com.android.volley.VolleyError;
import com.dranevex.qxh.api.ApiCallback;
import com.dranevex.qxh.api.MerchantRequests;
import com.dranevex.qxh.bean.Merchant;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.UserStore;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles both page-1 refreshes and load-more pages; isFirstPage decides between replacing and
 * appending.
 */
class MerchantFragment$10 implements ApiCallback<JSONObject>
{

	MerchantFragment$10(MerchantFragment fragment, boolean isFirstPage, int page)
	{
		this.fragment = fragment;
		this.isFirstPage = isFirstPage;
		this.page = page;
	}

	@Override
	public void onError(VolleyError error) {
		Logger.logDebug("PullToRefreshListView 加载热门商户，网络出错！");
		// Both indicators are cleared, since either pull-to-refresh or load-more may have started
		// this request.
		fragment.container.setRefreshing(false);
		fragment.listView.stopLoadingMore();
		((BaseActivity) fragment.getActivity()).handleNetworkError(error);

	}

	@Override
	public void onSuccess(JSONObject response) {
		fragment.container.setRefreshing(false);
		fragment.listView.stopLoadingMore();
		// The status check ignores case; any other status leaves the list, nextPage and hasMore
		// unchanged.
		if(response!=null && "SUCCESS".equalsIgnoreCase(response.optString("status"))){
			JSONObject data = response.optJSONObject("data");
			if (data != null) {
				fragment.applyCity(data);

				JSONArray list = data.optJSONArray("list");
				// An empty first page still replaces the list and resets the paging.
				if (list != null && (isFirstPage || list.length() > 0)) {
					List<Merchant> items = new Gson().fromJson(list.toString(),
							new MerchantFragment$10$1(this).getType());
					if (isFirstPage) {
						fragment.merchantAdapter.setMerchants(items);

						UserStore.saveMerchants(items);
						// Uses nextPage before it is reset below; e.g. nextPage 4 requests pages 2
						// and 3 again.
						for (int i = 2; i < fragment.nextPage; i++) {
							MerchantRequests.clearCachedHotMerchants(i,
									10);
						}
					} else {
						fragment.merchantAdapter.appendMerchants(items);
					}
					// Page 3 loaded gives nextPage 4.
					fragment.nextPage = page + 1;

					// 增加条目后，检查是否还有更多数据
					fragment.hasMore = fragment.merchantAdapter.getCount() < data
							.optInt("total_count");
					// A missing total_count reads as 0, so hasMore becomes false. E.g. 30 items
					// with a total of 35 keeps hasMore true.
					if (!fragment.hasMore) {
						// 没有更多页的时候，调整底部加载时显示的footer
						View removedFooter = fragment.listView
								.getLoadMoreFooter();
						fragment.listView.removeFooterView(removedFooter);
						fragment.listView.addFooterView(fragment.footer);
						// Re-added last so the load-more footer stays below the end-of-list
						// footer.
						fragment.listView.addFooterView(removedFooter);
					} else {
						fragment.listView.removeFooterView(fragment.footer);
					}
				}
			}
		}

	}

	final MerchantFragment fragment;

	final boolean isFirstPage;

	final int page;
}
