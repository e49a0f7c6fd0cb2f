package com.dranevex.qxh.activity;

import android.app.Dialog;
import android.view.View;

import com.google.gson.Gson;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.bean.Merchant;
import com.dranevex.qxh.util.UserStore;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback for the first-page load on view creation. Unlike the load-more callback it does not
 * check the status field.
 */
class MerchantFragment$7 extends DialogResponseListener
{

	MerchantFragment$7(MerchantFragment fragment, BaseActivity activity, Dialog dialog)
	{
		super(activity, dialog);
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(JSONObject response) {
		JSONObject data = response.optJSONObject("data");
		if (data != null) {
			fragment.applyCity(data);
			
			JSONArray list = data.optJSONArray("list");
			// An empty page 1 still replaces the list and resets the paging.
			if (list != null) {
				List<Merchant> items = new Gson().fromJson(list.toString(),
						new MerchantFragment$7$1(this).getType());
				fragment.merchantAdapter.setMerchants(items);

				UserStore.saveMerchants(items);
				// Always 2 here, since this callback only ever handles page 1.
				fragment.nextPage = 2;
				// 增加条目后，检查是否还有更多数据
				fragment.hasMore = fragment.merchantAdapter.getCount() < data
						.optInt("total_count");
				if (!fragment.hasMore) {
					// 没有更多页的时候，调整底部加载时显示的footer
					View removedFooter = fragment.listView
							.getLoadMoreFooter();
					fragment.listView.removeFooterView(removedFooter);
					fragment.listView.addFooterView(fragment.footer);
					// Re-added last so the load-more footer stays below the end-of-list footer.
					fragment.listView.addFooterView(removedFooter);
				} else {
					fragment.listView.removeFooterView(fragment.footer);
				}
			}
		}

	}
	
	final MerchantFragment fragment;
	
}
