/*
 * Lists the merchants passed in the launching intent under "merchant_list", below a header row,
 * and starts the pay flow for a tapped merchant; nothing is loaded here, and the list is set once
 * in onCreate.
 */
package com.dranevex.qxh.activity.merchant;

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

public class NearbyMerchantListActivity extends BaseActivity implements OnItemClickListener {

	private ListView lv_merchant_list;
	private MerchantAdapter adapter;
	
	private void initMerchantList() {
		lv_merchant_list = (ListView) findViewById(R.id.lv_merchant_list);
		adapter = new MerchantAdapter(this);
		View header = getLayoutInflater().inflate(R.layout.item_merchant_header, lv_merchant_list, false);
		lv_merchant_list.addHeaderView(header);
		lv_merchant_list.setAdapter(adapter);
		lv_merchant_list.setOnItemClickListener(this);
		
		@SuppressWarnings("unchecked")
		List<Merchant> merchant_list = (List<Merchant>) getIntent().getExtras().get("merchant_list");
		adapter.setMerchants(merchant_list);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_results);
		initMerchantList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only users passing checkNormalUser go on; the header, added with null data, gives null
		// from the wrapping adapter and is skipped.
		if(checkNormalUser()) {
			Object obj = parent.getAdapter().getItem(position);
			if (obj != null) {
				Merchant merchant = (Merchant) obj;
				Bundle bundle = new Bundle();
				bundle.putSerializable("merchant", merchant);
				startPayFlow(merchant, this, bundle, "nearby_merchant_list", -1);
			}
		}
	}
}
