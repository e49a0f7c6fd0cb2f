/*
 * Keeps a list of past search keywords and runs a merchant search from either a typed query or a
 * tapped keyword. The search box lives in the options menu, so searchView is set up in
 * onCreateOptionsMenu, after onCreate has built the history list. Both entry points call
 * performSearch. It asks the server for matching merchants, then opens the detail screen for one
 * hit, the results list for several, or shows a toast for none. Only submitted queries are added
 * to the history; tapping an old keyword searches without adding it again.
 */
package com.dranevex.qxh.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnCloseListener;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.support.v7.widget.SearchView.SearchAutoComplete;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.Toast;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.adapter.SearchHistoryAdapter;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.MerchantRequests;
import com.dranevex.qxh.bean.Merchant;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchHistoryActivity extends BaseActivity implements
		OnQueryTextListener, OnCloseListener, OnItemClickListener {

	private SearchView searchView;
	private ListView lv_history_list;
	private SearchHistoryAdapter historyAdapter;

	/**
	 * Shows a loading dialog and hands it to the response listener along with the query. Results
	 * arrive in onSuccess as a JSON object whose data array holds the merchants.
	 */
	private void performSearch(String query) {
		LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
		MerchantRequests.searchMerchants(query, new DialogResponseListener(
				this, loadingDialog) {
			@Override
			public void onSuccess(JSONObject response) {
				JSONArray dataArray = response.optJSONArray("data");
				// A missing data array and an empty one both fall through to the toast, so zero
				// hits never start another screen.
				if (dataArray != null && dataArray.length() != 0) {
					List<?> merchantList = new Gson().fromJson(dataArray.toString(),
							new TypeToken<ArrayList<Merchant>>() {
							}.getType());
					// A single match opens its details directly
					if (merchantList.size() == 1) {
						Intent intent = new Intent(SearchHistoryActivity.this,
								MerchantDetailActivity.class);
						intent.putExtra("merchant",
								(Serializable) merchantList.get(0));
						startActivity(intent);
					} else {
						Intent intent = new Intent(SearchHistoryActivity.this,
								SearchResultsActivity.class);
						// SearchResultsActivity reads this list back under the same merchant_list
						// key.
						intent.putExtra("merchant_list",
								(Serializable) merchantList);
						startActivity(intent);
					}
				} else {
					showToast("没有找到符合条件的结果", Toast.LENGTH_SHORT);
				}
			}

		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_history);
		initHistoryList();
	}

	private void initHistoryList() {
		// Must run after setContentView.
		lv_history_list = (ListView) findViewById(R.id.lv_history_list);
		View header = LayoutInflater.from(SearchHistoryActivity.this).inflate(
				R.layout.item_word_header, null, false);
		// The header is added as not selectable, so tapping it gives no item click. It also shifts
		// item positions by one, which onItemClick handles by reading from the list's own adapter.
		lv_history_list.addHeaderView(header, null, false);
		historyAdapter = new SearchHistoryAdapter(this);
		lv_history_list.setAdapter(historyAdapter);
		lv_history_list.setOnItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_search, menu);
		// searchView stays null until this runs, so setupSearchView and the query callbacks depend
		// on the menu having been created.
		searchView = (SearchView) MenuItemCompat.getActionView(menu
				.findItem(R.id.search));

		setupSearchView();
		return true;
	}

	private void setupSearchView() {
		// These two calls keep the field expanded with its text box showing, instead of collapsing
		// it to an icon.
		searchView.setIconifiedByDefault(false);
		searchView.setIconified(false);
		searchView.setSubmitButtonEnabled(true);
		searchView.setQueryHint(getString(R.string.query_hint));

		SearchAutoComplete searchAutoComplete = (SearchAutoComplete) searchView
				.findViewById(R.id.search_src_text);
		searchAutoComplete.setTextColor(getResources().getColor(R.color.white));
		searchAutoComplete.setHintTextColor(getResources().getColor(
				R.color.grey));
		ImageView searchMagIcon = (ImageView) searchView
				.findViewById(R.id.search_mag_icon);
		// Hide the magnifier icon by giving it no size
		LayoutParams lp = new LayoutParams(0, 0);
		searchMagIcon.setLayoutParams(lp);

		ImageView searchCloseIcon = (ImageView) searchView
				.findViewById(R.id.search_close_btn);
		searchCloseIcon.setImageResource(R.drawable.presence_offline);

		ImageView searchGoIcon = (ImageView) searchView
				.findViewById(R.id.search_go_btn);
		searchGoIcon.setImageResource(R.drawable.icon_search);

		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		AnalyticsUtil.recordClick(this, "search_history", "search_button");
		Logger.logDebug("Query = " + query + " : submitted");
		// A null or empty query is neither stored nor searched. Returning false lets the
		// SearchView also run its default submit handling.
		if (query != null && query.length() != 0) {
			historyAdapter.addKeyword(query);
			performSearch(query);
		}
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		Logger.logDebug("Query = " + newText);
		return false;
	}

	@Override
	public boolean onClose() {
		Logger.logDebug("Closed!");
		// Returning true tells the SearchView the close was handled, so it does not clear and
		// collapse itself.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		// parent.getAdapter() is the header-wrapping adapter, so position counts the header and
		// getItem maps it back to the right keyword string.
		performSearch((String) parent.getAdapter().getItem(position));

	}

}
