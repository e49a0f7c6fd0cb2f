/*
 * Shows the merchant list that SearchHistoryActivity passes under the merchant_list extra, and
 * opens the detail screen for a tapped merchant.
 */
package com.dranevex.qxh.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.adapter.MerchantAdapter;
import com.dranevex.qxh.bean.Merchant;

import java.util.List;

public class SearchResultsActivity extends BaseActivity implements
		OnItemClickListener {

	private ListView lv_merchant_list;
	private MerchantAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_results);
		initMerchantList();
	}

	private void initMerchantList() {
		lv_merchant_list = (ListView) findViewById(R.id.lv_merchant_list);
		adapter = new MerchantAdapter(this);
		lv_merchant_list.setAdapter(adapter);
		lv_merchant_list.setOnItemClickListener(this);
		// The cast is unchecked and relies on the sender having put a list of Merchant objects.
		// The adapter is attached first and filled last.
		@SuppressWarnings("unchecked")
		List<Merchant> merchantList = (List<Merchant>) getIntent().getExtras()
				.get("merchant_list");
		adapter.setMerchants(merchantList);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long itemId) {
		// No header is added here, so position indexes the adapter directly. The merchant is
		// passed on under the same merchant key that the search screen uses.
		Merchant merchant = (Merchant) arg0.getAdapter().getItem(position);
		Intent intent = new Intent(this, MerchantDetailActivity.class);
		intent.putExtra("merchant", merchant);
		startActivity(intent);
	}

}
