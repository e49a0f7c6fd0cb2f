/*
 * Shows merchants in four swipeable categories, one fragment page per action-bar tab, each with a
 * tappable location header, pull-to-refresh and paged loading. The activity keeps the ViewPager
 * and the tab bar in step: a tab tap moves the pager, a swipe selects the tab, and each selection
 * may start a first load and adds the category's merchant count to the tab text. Each fragment
 * first fills its adapter from merchants cached in UserStore, then fetches pages of ten from
 * MerchantRequests. Page one replaces the list and later pages are appended. A fragment's "type"
 * argument is its tab position, and every request and store key uses type minus one.
 */
package com.dranevex.qxh.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.dranevex.qxh.AppConfig;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.adapter.LoadMoreListener;
import com.dranevex.qxh.adapter.MerchantAdapter;
import com.dranevex.qxh.api.ApiCallback;
import com.dranevex.qxh.api.MapApi;
import com.dranevex.qxh.api.MerchantRequests;
import com.dranevex.qxh.bean.Merchant;
import com.dranevex.qxh.ui.PullToRefreshListView;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.UserStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class MerchantListActivity extends BaseActivity implements ActionBar.TabListener {

	private ViewPager pager;
	private FragmentPagerAdapter pagerAdapter;
	/**
	 * Tab labels indexed by tab position; the four entries match MerchantListPager.getCount, and
	 * tab text is built from these plus an optional count.
	 */
	private String[] tabTitles;

	/**
	 * It is its own list's item-click, load-more and pull-to-refresh listener; the adapter field
	 * outlives a recreated view, so initList can reuse it.
	 */
	public static class MerchantListFragment extends Fragment implements OnItemClickListener, LoadMoreListener,
	    OnRefreshListener {

		PullToRefreshLayout container;
		PullToRefreshListView listView;
		MerchantAdapter adapter;
		private View header;
		/**
		 * Next page number to request; it starts at 1 and becomes page + 1 only after a successful
		 * load, so a failed request is retried with the same number.
		 */
		int page = 1;
		/**
		 * Set after each successful load to whether that page held a full ten merchants;
		 * onLoadMore and onTabSelected read it.
		 */
		boolean hasMore = true;
		private int type;
		/**
		 * Total reported by the server for this category, also written to UserStore; zero means
		 * not yet known.
		 */
		int merchantCount;

		private void initList() {
			listView = (PullToRefreshListView) container.findViewById(R.id.list);
			header = getActivity().getLayoutInflater().inflate(R.layout.item_address_bar, listView, false);
			initHeader();
			// Added with null data and not selectable, so the header row yields null from getItem
			// and onItemClick ignores it.
			listView.addHeaderView(header, null, false);

			// A header is built for every new view, but the adapter and the local-cache preload
			// happen only the first time, so a recreated view keeps its rows and cached merchants
			// are not appended twice.
			boolean isNew = adapter == null;

			if (isNew) {
				adapter = new MerchantAdapter(getActivity());
				adapter.setListener(this);
			}

			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);

			if (isNew) {
				loadLocalMerchants(type);
			}

		}

		private void initHeader() {
			final TextView locationText = (TextView) header.findViewById(R.id.tv_location);
			final ImageView loadingIcon = (ImageView) header.findViewById(R.id.iv_location_load);

			// Each tap builds a new LocationClient for one fix and stops it as soon as a result
			// arrives.
			header.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final BaseActivity activity = (BaseActivity) getActivity();
					AnalyticsUtil.recordClick(activity, "all_merchants",
					    "refresh_address");
					locationText.setText(R.string.requesting_lbs);
					Animation loadAnim = AnimationUtils.loadAnimation(activity, R.anim.loading_animation);
					loadingIcon.startAnimation(loadAnim);

					final LocationClient client = new LocationClient(activity);
					LocationClientOption option = new LocationClientOption();
					option.setLocationMode(LocationMode.Hight_Accuracy);
					option.setOpenGps(true);
					option.setIsNeedAddress(true);

					option.setProdName("qxh");
					client.setLocOption(option);
					client.registerLocationListener(new BDLocationListener() {
						// location result types that carry a usable position
						private boolean isValidLocType(int type) {
							return type == 161 || type == 65
							    || type == 61
							    || type == 66;
						}

						@Override
						public void onReceiveLocation(BDLocation location) {
							// Stopping first gives one result per tap, even when the fix is
							// unusable.
							client.stop();

							// A null result or any type outside the accepted set ends the request
							// with the placeholder text and no stored change.
							if (location == null || !isValidLocType(location.getLocType())) {
								locationText.setText(R.string.no_lbs_temp);
								loadingIcon.clearAnimation();
								return;
							}

							// The city is kept in memory and saved to the store, without the
							// suffix where it has one.
							if (location.getCity() != null) {
								AppConfig.lastCurrentCity = location.getCity();
								if (AppConfig.lastCurrentCity != null
								    && AppConfig.lastCurrentCity.endsWith("\u5e02")) {
									// strip the trailing city suffix
									AppConfig.lastCurrentCity = AppConfig.lastCurrentCity.substring(0,
									    AppConfig.lastCurrentCity.length() - 1);
								}
								UserStore.putString("last_current_city", AppConfig.lastCurrentCity);
							}
							// The address comes from the fix when present; otherwise it is looked
							// up by coordinates, and the spinner keeps running until that lookup
							// answers.
							String addrStr = location.getAddrStr();
							if (!TextUtils.isEmpty(addrStr)) {
								locationText.setText(addrStr);
								loadingIcon.clearAnimation();
								UserStore.putString("last_street", addrStr);
							} else {
								MapApi.reverseGeocode(location.getLatitude(), location.getLongitude(), new ApiCallback<JSONObject>() {

									@Override
									public void onSuccess(JSONObject t) {
										loadingIcon.clearAnimation();
										// Only a non-empty result.formatted_address is shown and
										// stored; anything else falls through to the placeholder.
										JSONObject result = t.optJSONObject("result");
										if (result != null) {
											String address = result.optString("formatted_address");
											if (!TextUtils.isEmpty(address)) {
												locationText.setText(address);
												UserStore.putString("last_street", address);
												return;
											}
										}
										locationText.setText(R.string.no_lbs_temp);
									}

									@Override
									public void onError(VolleyError volleyError) {
										loadingIcon.clearAnimation();
										locationText.setText(R.string.no_lbs_temp);
									}
								});
							}
						}
					});
					client.start();
					client.requestLocation();

				}
			});

			// Before any tap, the header shows the last stored street, if one was saved.
			String lastStreet = UserStore.getString("last_street");
			if (!TextUtils.isEmpty(lastStreet)) {
				locationText.setText(lastStreet);
			}

			// When the located city does not start with the chosen city, the header is hidden and
			// shrunk to a small margin; if either city is unknown it stays visible.
			if (AppConfig.lastCurrentCity != null && AppConfig.selectedCity != null
			    && !AppConfig.lastCurrentCity.startsWith(AppConfig.selectedCity)) {
				header.setVisibility(View.GONE);
				LayoutParams lp = header.getLayoutParams();
				lp.height = getResources().getDimensionPixelOffset(R.dimen.margin_micro);
				header.setLayoutParams(lp);
			}
		}

		/**
		 * A missing or empty list gives a new empty list rather than null, so callers can append
		 * it or read its size directly.
		 */
		private List<Merchant> parseMerchants(JSONObject json) {
			JSONArray arr = json.optJSONArray("list");
			List<Merchant> merchants;
			if (arr == null || arr.length() == 0) {
				merchants = new ArrayList<Merchant>();
			} else {
				merchants = new Gson().fromJson(arr.toString(), new TypeToken<List<Merchant>>() {
				}.getType());
			}
			return merchants;
		}

		private void clearCachedPagesAsync(final int type, final int totalCount) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Pages of ten from 2 up to this count are cleared; page one was just saved.
					// Example: totalCount 25 gives 25 / 10 + 1 = 3, clearing pages 2 and 3, while
					// totalCount 0 gives 1 and clears nothing.
					int pages = totalCount / 10 + 1;
					for (int i = 2; i <= pages; i++) {
						MerchantRequests.clearCachedCategoryMerchants(type, i, 10);
					}
				}
			}).start();
		}

		/**
		 * type stays 0 when no arguments were set; it must be read before initList, which preloads
		 * the local cache by type.
		 */
		private void initArgs(View view) {
			Bundle args = getArguments();
			if (args != null) {
				type = args.getInt("type");
			}
			container = (PullToRefreshLayout) view.findViewById(R.id.container);
			initList();
		}

		/**
		 * Preloads locally cached merchants into the adapter.
		 * 
		 * @return count
		 */
		private int loadLocalMerchants(int type) {
			long start = System.currentTimeMillis();
			// The cache is read under type - 1, the same key loadPage saves page one under.
			List<Merchant> merchants = UserStore.getCachedMerchants(type - 1, 10);
			if (merchants.size() > 0) {
				adapter.appendMerchants(merchants);
			}
			Logger.logDebug("\u9884\u5148\u52a0\u8f7d\u672c\u5730\u5546\u5bb6\u6570\u636e\uff0c\u8017\u65f6: " + (System.currentTimeMillis() - start));
			return merchants.size();
		}

		/**
		 * Requests one page of ten for category type - 1. Both outcomes stop the refresh and
		 * load-more spinners. Only a response whose status is SUCCESS, in any case, with a data
		 * object holding this category changes the list, page or hasMore.
		 */
		private void loadPage(final int page) {
			final boolean isFirstPage = page == 1;
			final int type = this.type - 1;
			MerchantRequests.loadCategoryMerchants(type, page, 10, new ApiCallback<JSONObject>() {

				@Override
				public void onError(VolleyError volleyError) {
					container.setRefreshing(false);
					listView.stopLoading();
					((BaseActivity) getActivity()).handleNetworkError(volleyError);
				}

				@Override
				public void onSuccess(JSONObject t) {
					container.setRefreshing(false);
					listView.stopLoading();
					if (t == null || !"SUCCESS".equalsIgnoreCase(t.optString("status")))
						return;

					JSONObject data = t.optJSONObject("data");
					if (data == null)
						return;
					// Response data is keyed by the category number as a string, e.g. "0" for the
					// tab at position 1.
					JSONObject merchantsObj = data.optJSONObject(String.valueOf(type));
					if (merchantsObj == null)
						return;

					merchantCount = merchantsObj.optInt("total_count");
					// Stored so getMerchantCount can show a total before any request has answered.
					UserStore.putInt("merchant_type_count" + String.valueOf(type), merchantCount);

					List<Merchant> merchants = parseMerchants(merchantsObj);
					// Page one replaces the list and becomes the new local cache; later pages are
					// appended and not saved here.
					if (isFirstPage) {
						adapter.setMerchants(merchants);
						UserStore.saveMerchants(merchants, type, true);
					} else {
						adapter.appendMerchants(merchants);
					}

					MerchantListFragment.this.page = page + 1;
					// A short page ends paging: with 25 merchants, pages 1 and 2 return ten each
					// and page 3 returns five, so hasMore becomes false. With exactly 20, page 3
					// returns none and ends it.
					hasMore = merchants.size() == 10;

					if (isFirstPage) {
						clearCachedPagesAsync(type, merchantCount);
					}
				}
			});

		}

		@Override
		public void onLoadMore() {
			// Does nothing once hasMore is false; otherwise shows the footer spinner and fetches
			// the page number held in page.
			if (hasMore) {
				listView.startLoading();
				loadPage(page);
			}
		}

		public int getAdapterCount() {
			return adapter != null ? adapter.getCount() : 0;
		}

		public int getMerchantCount() {
			// Falls back first to the count loadPage stored under type - 1, then to the rows
			// already in the adapter if that is also zero.
			if (merchantCount == 0) {
				merchantCount = UserStore.getInt("merchant_type_count" + String.valueOf(type - 1));
				Logger.logDebug("merchant count " + merchantCount);
			}
			return merchantCount == 0 ? getAdapterCount() : merchantCount;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_merchant_list, container, false);

		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			initArgs(view);

			// Set up after initArgs, because container is assigned there.
			ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(this).setup(container);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// parent.getAdapter() includes the header, so position counts it and the header row
			// itself gives null.
			Object obj = parent.getAdapter().getItem(position);
			if (obj != null) {
				Intent intent = new Intent(getActivity(), MerchantDetailActivity.class);
				intent.putExtra("merchant", (Merchant) obj);
				startActivity(intent);
			}

		}

		@Override
		public void onRefreshStarted(View view) {
			// Drops cached page one for this category and for category -2, then reloads page one;
			// the view argument is not read, so onTabSelected passes null.
			MerchantRequests.clearCachedCategoryMerchants(type - 1, 1, 10);
			MerchantRequests.clearCachedCategoryMerchants(-2, 1, 10);
			loadPage(1);
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		Logger.logDebug("onTabSelected# " + tab.getPosition());
		// Tab taps move the pager too; swipes already move the tab through onPageSelected.
		pager.setCurrentItem(tab.getPosition());
		Map<String, String> params = new HashMap<String, String>();
		// The analytics type is position - 1, the same offset the fragments apply to their type.
		params.put("type", String.valueOf(tab.getPosition() - 1));
		params.put("name", "merchant_list");
		AnalyticsUtil.recordEventWithParams(this, "tab", params);

		int position = tab.getPosition();
		// getItem returns the fragment cached for this position, creating it on first use.
		MerchantListFragment fragment = (MerchantListFragment) pagerAdapter.getItem(position);
		// An empty list that has not reached its last page starts a load, so a tab fetches only
		// when first selected or while still empty.
		if (fragment.hasMore && fragment.getAdapterCount() == 0) {
			fragment.onRefreshStarted(null);
		}

		int index = tab.getPosition();
		// The count is read at once; if the load started above has not answered, it comes from
		// UserStore or the adapter.
		int count = fragment.getMerchantCount();
		tab.setText(tabTitles[index] + " " + count);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		Logger.logDebug("onTabUnselected# " + tab.getPosition());
		int index = tab.getPosition();
		// Removes the count, so only the selected tab shows one.
		tab.setText(tabTitles[index]);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		Logger.logDebug("onTabReselected# " + tab.getPosition());
		// Repeats the selection steps, which retries the load for an empty list and refreshes the
		// count.
		onTabSelected(tab, ft);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_list);

		tabTitles = new String[] { //
		getString(R.string.merchant_type_0), //
		getString(R.string.merchant_type_1), //
		getString(R.string.merchant_type_2), //
		getString(R.string.merchant_type_3) };
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// The adapter and pager are set before any tab is added, because selecting a tab calls
		// onTabSelected, which uses both.
		pagerAdapter = new MerchantListPager(this, getSupportFragmentManager());

		pager = (ViewPager) findViewById(R.id.pager);

		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the tab selection in step with swipes; a tab tap has selected it already.
				if (actionBar.getSelectedNavigationIndex() != position)
					actionBar.setSelectedNavigationItem(position);
			}
		});

		// One tab per page, in page order, so tab position and pager position match.
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab().setText(tabTitles[i]).setTabListener(this));
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_merchant_list, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean selected = false;
		if (item.getItemId() == R.id.mn_search) {
			gotoActivity(SearchHistoryActivity.class);
			AnalyticsUtil.recordClick(this, "all_merchants", "search_menu");

			selected = true;
		} else {
			selected = super.onOptionsItemSelected(item);
		}

		return selected;
	}

	static class MerchantListPager extends FragmentPagerAdapter {

		/**
		 * Filled lazily by getItem and kept for the adapter's life; the length matches getCount.
		 */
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
				// The position becomes the fragment's type, which the fragment offsets by one for
				// requests and store keys.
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
}
