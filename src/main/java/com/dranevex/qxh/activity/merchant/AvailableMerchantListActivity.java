/*
 * Shows a list of merchants handed over in the launching intent and opens the detail screen for
 * the one tapped. The list comes in whole under the merchant_list extra; nothing is loaded over
 * the network here.
 */
package com.dranevex.qxh.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.adapter.MerchantAdapter;
import com.dranevex.qxh.bean.Merchant;

import java.util.List;

public class AvailableMerchantListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView lv_merchant_list;

	private MerchantAdapter merchantAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_results);
		initMerchantList();
	}

	private void initMerchantList() {
		lv_merchant_list = (ListView) findViewById(R.id.lv_merchant_list);
		merchantAdapter = new MerchantAdapter(this);
		lv_merchant_list.setAdapter(merchantAdapter);
		lv_merchant_list.setOnItemClickListener(this);
		Bundle b = getIntent().getExtras();
		// The extra is cast unchecked to List<Merchant>, so the caller must put a list of Merchant
		// objects under this key.
		List<Merchant> merchants = (List<Merchant>) b.get("merchant_list");
		merchantAdapter.setMerchants(merchants);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is taken from the adapter by position and passed on as the merchant extra.
		Merchant merchant = (Merchant) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, MerchantDetailActivity.class);
		intent.putExtra("merchant", merchant);
		startActivity(intent);
	}

}
