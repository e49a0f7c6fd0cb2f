/*
 * Shows a paged list of hot merchants under a header holding an auto-scrolling banner and scan and
 * merchant-code buttons, with pull-to-refresh and load-more. When the view is created, the adapter
 * is first filled from the locally stored list, and then page 1 is requested. Later pages are
 * requested by onLoadMore through loadPage. The response callbacks update the adapter, the shared
 * hasMore and nextPage state, and the list footers. A receiver, registered from onStart until
 * onStop, handles "merchant_fragment" broadcasts: it either checks whether to offer switching to
 * the current city or reloads the banners and every loaded page. The static nested listeners and
 * callbacks reach the fragment through a stored reference.
 */
package com.dranevex.qxh.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.dranevex.qxh.AppConfig;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.adapter.BannerPagerAdapter;
import com.dranevex.qxh.adapter.LoadMoreListener;
import com.dranevex.qxh.adapter.MerchantAdapter;
import com.dranevex.qxh.activity.merchant.MerchantDetailActivity;
import com.dranevex.qxh.activity.merchant.MerchantListActivity;
import com.dranevex.qxh.api.ApiCallback;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.EmptyResponseListener;
import com.dranevex.qxh.api.MerchantRequests;
import com.dranevex.qxh.bean.Banner;
import com.dranevex.qxh.bean.Merchant;
import com.dranevex.qxh.dialog.MerchantCodeDialog;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.UserStore;
import com.dranevex.qxh.ui.AutoScrollViewPager;
import com.dranevex.qxh.ui.FloatingHeaderListener;
import com.dranevex.qxh.ui.MerchantListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

/**
 * 商户列表<br>
 * <br>
 * 实现了以下特性：<br>
 * 1 上拉加载更多<br>
 * 2 下拉刷新<br>
 * 3 header中显示自动轮播的banner<br>
 * 4 顶部的浮动栏随列表滚动显示或隐藏<br>
 * 5 收到切换城市的广播时，提示是否切换到当前城市
 */
public class MerchantFragment extends Fragment implements AdapterView.OnItemClickListener,
		LoadMoreListener,FloatingHeaderListener,OnRefreshListener {
	/**
	 * Becomes false once the adapter holds at least total_count items. While it is false,
	 * onLoadMore sends no request.
	 */
	boolean hasMore = true;
	/**
	 * Page number that the next load-more asks for. FirstPageCallback sets it to 2, and
	 * PageCallback sets it to the loaded page plus one. refreshOnDistanceChange also uses it to
	 * know how many cached pages to clear.
	 */
	int nextPage = 1;

	//下拉刷新容器
	PullToRefreshLayout container;
	//浮动的顶部栏
	private View floating_view;
	//浮动的 所有商户 按钮
	private TextView tv_all_merchant;
	//主列表
	MerchantListView listView;
	//列表item对应的adapter
	MerchantAdapter merchantAdapter;
	//列表的footer，只有在hasMore = false的时候才显示
	View footer;
	//主页banner
	private View banner;
	//主页banner自动轮播控件
	AutoScrollViewPager viewPager;
	//banner指示器容器
	private LinearLayout ll_dots_container;
	//主页banner中的 所有商户按钮
	private TextView tv_all_merchant_in_header;
	//自动轮播的适配器
	BannerPagerAdapter bannerAdapter;
	//接收切换城市、刷新商户列表的广播
	private BroadcastReceiver receiver;
	//当前城市名称
	private String location;

	/**
	 * 距上次提示切换城市超过1小时时，查询已开通的城市
	 */
	final void checkCityChange(){
		//检查上次显示切换城市提示的时间，避免重复显示
		long last_show_switch_city = UserStore.getLong("last_show_switch_city");
		// 1*60*60*1000 = 3,600,000 ms, one hour.
		long minute60 = 1*60*60*1000;
		// The timestamp is written only when the dialog is shown. If the current city is not among
		// the opened ones, every notify broadcast requests the city list again.
		if (System.currentTimeMillis() - last_show_switch_city >= minute60) {
			requestCityList();
		}
	}

	/**
	 * 查询已开通的城市列表，当前城市已开通时提示切换
	 */
	private void requestCityList() {
		// The host activity must be a BaseActivity, or this cast throws ClassCastException.
		BaseActivity activity = (BaseActivity)getActivity();
		MerchantRequests.loadCities(new OpenedCitiesCallback(this, activity, null));
	}

	/**
	 * 当前位置城市已开通时，确定是否切换过去，调出对话框
	 */
	final void showSwitchCityDialog(){
		// The message includes AppConfig.lastCurrentCity. The yes button runs SwitchCityListener,
		// and the no button has no listener.
		DialogUtils.showTwoButtonDialog(
				getActivity(),
				getString(R.string.switch_city_tip, AppConfig.lastCurrentCity),
				R.string.yes,
				R.string.no,
				new SwitchCityListener(this),
				null);
		// The time is stored when the dialog appears, whichever button is chosen later, so the
		// one-hour gate in checkCityChange counts from here.
		UserStore.putLong("last_show_switch_city", System.currentTimeMillis());
	}

	/**
	 * 加载第一页商户列表
	 */
	private void loadFirstPage() {
		// Asks for a location update and then for page 1 with 10 items. FirstPageCallback replaces
		// the list and sets nextPage to 2.
		BaseActivity activity = (BaseActivity)getActivity();
		QxhApplication.getLocationManager().requestLocation();
		MerchantRequests.loadHotMerchants(1,
				10, new FirstPageCallback(this, activity, null));
	}

	/**
	 * Only the banners are reloaded here. The receiver calls refreshOnDistanceChange right after
	 * this for the merchant pages.
	 */
	final void reloadMerchants(){
		MerchantRequests.clearCachedBanners();
		loadBanners();
	}

	/**
	 * 清除已加载页的缓存，重新加载第一页
	 */
	final void refreshOnDistanceChange() {
		Logger.logDebug("MerchantFragment# 改变的距离超过2公里，清除缓存，使用新的数据");
		// Clears pages 1 through nextPage - 1, that is, each page loaded so far, with the same
		// page size of 10 used when loading them. For example, nextPage 4 clears pages 1, 2 and 3.
		for(int i = 1; i<nextPage; i++){
			MerchantRequests.clearCachedHotMerchants(i, 10);
		}
		loadFirstPage();
	}

	/**
	 * 加载本地缓存的商户列表和城市名称
	 */
	private void loadLocalMerchants() {
		// The stored list is shown before any network reply arrives, and the stored city name is
		// restored so applyCity can fall back to it.
		List<Merchant> list = UserStore.getMerchants();
		merchantAdapter.setMerchants(list);
		location = UserStore.getString("location");
	}

	/**
	 * 设置商户列表的首页面banner
	 */
	private void setupHeader() {
		setupBannerClicks();
		setupBannerPager();
	}

	/**
	 * 设置点击事件
	 */
	private void setupBannerClicks() {
		//扫一扫
		((RelativeLayout)banner.findViewById(R.id.rl_pay_scan)).
			setOnClickListener(new ScanClickListener(this));
		//商户码
		((RelativeLayout)banner.findViewById(R.id.rl_pay_no)).
			setOnClickListener(new MerchantCodeClickListener(this));
	}

	/**
	 * 初始化banner 自动轮播控件
	 */
	private void setupBannerPager() {
		//banner的内容Adapter
		bannerAdapter = new BannerPagerAdapter(getActivity(), viewPager,
				ll_dots_container);
		viewPager.setAdapter(bannerAdapter);
		// 设置循环滚动
		viewPager.setCycle(true);
		// 设置滚动方向
		viewPager.setDirection(AutoScrollViewPager.RIGHT);
		// 设置滚动间隔4秒
		viewPager.setInterval(4000L);
		// 设置滑动到边界时的模式
		viewPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_CYCLE);
		// 触摸时停止自动滚动
		viewPager.setStopScrollWhenTouch(true);
	}

	/**
	 * 加载首页banner数据
	 */
	private void loadBanners() {
		// BannerCallback ignores failed or empty replies, so the banners already shown stay in
		// place.
		MerchantRequests
				.loadBanners(new BannerCallback(this));
	}

	/**
	 * The order matters. viewPager and ll_dots_container must be found before setupHeader builds
	 * the BannerPagerAdapter from them, and the banner is added as a header before setAdapter. An
	 * existing merchantAdapter is reused, so its items survive when the view is recreated.
	 */
	private void initViews(View view) {
		container = (PullToRefreshLayout) view
				.findViewById(R.id.container);
		// 设置下拉刷新
		uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh
			.from(getActivity())
			.allChildrenArePullable()
			.listener(this)
			.setup(container);
		//列表顶部的浮动栏初始不可见
		floating_view = view.findViewById(R.id.rl_hot_merchant_bar);
		tv_all_merchant = (TextView)floating_view.findViewById(R.id.tv_all_merchant);
		tv_all_merchant.setOnClickListener(new HeaderAllMerchantsListener(this));
		// The bar stays hidden until the list reports, through setFloatingHeaderVisible, that the
		// header has scrolled out.
		floating_view.setVisibility(View.GONE);
		listView = (MerchantListView) view
				.findViewById(R.id.lv_merchant_list);
		listView.setOnItemClickListener(this);
		listView.setOnFloatingHeaderListener(this);
		banner = LayoutInflater
				.from(getActivity())
				.inflate(R.layout.item_merchant_list_header, null, false);
		viewPager = (AutoScrollViewPager) banner
				.findViewById(R.id.vp_banner);
		ll_dots_container = (LinearLayout) banner
				.findViewById(R.id.ll_dots_container);
		//banner中的“全部商户”按钮
		tv_all_merchant_in_header = (TextView) banner
				.findViewById(R.id.tv_all_merchant);
		tv_all_merchant_in_header.setOnClickListener(new HeaderAllMerchantsListener(this));
		setupHeader();
		listView.addHeaderView(banner);

		// The footer is not attached here. The page callbacks insert it only when hasMore turns
		// false.
		footer = LayoutInflater.from(getActivity())
				.inflate(R.layout.list_more_footer, null);
		footer.setOnClickListener(new FooterAllMerchantsListener(this));
		if (merchantAdapter == null) {
			merchantAdapter = new MerchantAdapter(getActivity());
			merchantAdapter.setListener(this);
		}
		listView.setAdapter(merchantAdapter);
	}

	/**
	 * A missing or null "city" keeps the previous location. The title changes only while
	 * navigation index 0 is selected. It shows the city with " ▼" appended, or the app name with "
	 * ▼" when no city is known.
	 */
	void applyCity(JSONObject data){
		if(!data.isNull("city")){
			location = data.optString("city");
			UserStore.putString("location", location);
		}
		android.support.v7.app.ActionBar actionBar = ((BaseActivity)getActivity()).getSupportActionBar();
		if(actionBar.getSelectedNavigationIndex()==0){
			actionBar.setTitle(TextUtils.isEmpty(location) ? getString(R.string.app_name) + " ▼" : location + " ▼");
		}
	}
	/**
	 * 加载第page页数据，加载第一页时同时加载banner
	 * @param page 页码
	 */
	private void loadPage(int page) {
		// Page 1 also reloads the banners, so a pull-to-refresh renews both the banners and the
		// list.
		boolean isFirstPage = (page == 1);
		if (isFirstPage) {
			loadBanners();
		}
		MerchantRequests.loadHotMerchants(page,
				10, new PageCallback(this, isFirstPage, page));
	}

	/**
	 * 当列表滚动到底部的时候，加载更多
	 */
	@Override
	public void onLoadMore() {
		Logger.logDebug("最后一个item 可见，判断是否加载更多");
		Logger.logDebug(" has more " + hasMore);
		// While hasMore is false this call does nothing, so no request goes out past the last
		// page.
		if (hasMore) {
			listView.startLoadingMore();
			loadPage(nextPage);

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.logDebug("MerchantFragment#onCreateView");
		View v = inflater.inflate(R.layout.fragment_merchant, container,
				false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Logger.logDebug("MerchantFragment#onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		//初始化列表header，footer等布局
		initViews(view);
		//从本地先加载上次缓存的商户列表
		loadLocalMerchants();
		//加载第一页数据
		loadFirstPage();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is created once here, so onStart and onStop register and unregister the
		// same instance.
		receiver = new MerchantListReceiver(this);
	}

	@Override
	public void setFloatingHeaderVisible(boolean visible) {
		// floating_view exists only after initViews has run in onViewCreated.
		floating_view.setVisibility(visible?View.VISIBLE:View.GONE);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Only broadcasts with the action "merchant_fragment" reach the receiver; the sub-action
		// travels in the "action" extra.
		// From Android 13 a runtime receiver must say whether other apps may reach it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver, new IntentFilter("merchant_fragment"),
					android.content.Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver,
					new IntentFilter("merchant_fragment"));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banners are requested again on every resume. BannerCallback restarts auto scroll
		// once new data arrives.
		loadBanners();
		Logger.logDebug("MerchantFragment#onResume");
		//开始banner自动滚动
		viewPager.startAutoScroll();
	}

	@Override
	public void onPause() {
		super.onPause();
		//停止banner自动滚动
		viewPager.stopAutoScroll();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the registration in onStart, so broadcasts are handled only while the
		// fragment is started.
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		// The list wraps the adapter because of the header and footer views, so positions count
		// the header. A header or footer item gives no Merchant, and the null check skips it.
		Merchant merchant = (Merchant) parent.getAdapter().getItem(position);
		if (merchant != null) {
			//跳转到商户详情页
			Intent intent = new Intent(getActivity(), MerchantDetailActivity.class);
			intent.putExtra("merchant", merchant);
			startActivity(intent);
		}
	}

	//当手动下拉刷新时，
	@Override
	public void onRefreshStarted(View view) {
		//刷新数据列表
		MerchantRequests.clearCachedBanners();
		// The banner cache is cleared first, and loadPage(1) then reloads the banners and page 1
		// through PageCallback.
		loadPage(1);
	}

	/**
	 * Dispatches on the "action" extra. "notify_switch_city" runs the hourly city check, and
	 * "refresh_merchant_list" reloads the banners and all cached pages. Any other value is
	 * ignored.
	 */
	static class MerchantListReceiver extends BroadcastReceiver
	{

		MerchantListReceiver(MerchantFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getStringExtra("action");
			if ("notify_switch_city".equals(action)) {
				fragment.checkCityChange();
			}else if ("refresh_merchant_list".equals(action)) {
				fragment.reloadMerchants();
				fragment.refreshOnDistanceChange();
			}
		}

		final MerchantFragment fragment;

	}

	static class OpenedCitiesCallback extends DialogResponseListener
	{

		OpenedCitiesCallback(MerchantFragment fragment, BaseActivity activity, Dialog dialog)
		{
			super(activity, dialog);
			this.fragment = fragment;
		}

		@Override
		public void onSuccess(JSONObject response) {
			// A city counts as opened when the current city name begins with a listed name, so a
			// longer form of a listed name still matches. The loop stops at the first match, so
			// the dialog appears at most once per reply.
			JSONArray cityList = response.optJSONArray("data");
			List<String> allCity =
					new Gson()
							.fromJson(cityList.toString(), new CityListType(this).getType());
			for (String c : allCity) {
				if (AppConfig.lastCurrentCity != null
						&& AppConfig.lastCurrentCity.startsWith(c)) {
					//当前城市已开通，提示切换
					fragment.showSwitchCityDialog();
					break;
				}
			}
		}

		final MerchantFragment fragment;

		/**
		 * The subclass carries the List<String> generic type to Gson. The stored callback is not
		 * read.
		 */
		static class CityListType extends TypeToken<List<String>>
		{
			CityListType(OpenedCitiesCallback callback)
			{
				this.callback = callback;
			}

			final OpenedCitiesCallback callback;

		}
	}

	static class SwitchCityListener implements DialogInterface.OnClickListener
	{

		SwitchCityListener(MerchantFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onClick(DialogInterface dialog,
				int which) {
			// After dismissing the dialog, the listener selects the current city in the activity
			// and then refreshes the banners and page 1, as a manual pull would.
			dialog.dismiss();
			((BaseActivity) fragment.getActivity())
					.setSelectedCity(AppConfig.lastCurrentCity);
			// 刷新商户列表和banner
			fragment.onRefreshStarted(fragment.container);
		}

		final MerchantFragment fragment;

	}

	/**
	 * Click on the button in the banner header, and on the same button in the floating bar that
	 * stands in for the header once it scrolls out; both log the same analytics label.
	 */
	static class HeaderAllMerchantsListener implements View.OnClickListener
	{

		HeaderAllMerchantsListener(MerchantFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			//点击后，跳转到全部商户列表页
			((BaseActivity)fragment.getActivity()).gotoActivity(MerchantListActivity.class);
			AnalyticsUtil.recordClick(fragment.getActivity(), 
					"merchant_list", 
					"all_merchant_header");				
		}

		final MerchantFragment fragment;

	}

	/**
	 * Opens the same all-merchants screen as the header button, but records a different analytics
	 * label.
	 */
	static class FooterAllMerchantsListener implements View.OnClickListener
	{

		FooterAllMerchantsListener(MerchantFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			//跳到全部商户页面
			((BaseActivity)fragment.getActivity()).gotoActivity(MerchantListActivity.class);
			AnalyticsUtil.recordClick(fragment.getActivity(), 
					"merchant_list", 
					"all_merchant_button");				
		}

		final MerchantFragment fragment;

	}

	/**
	 * Handles the page-1 reply from loadFirstPage. Unlike PageCallback, it neither checks "status"
	 * nor stops the refresh and load-more indicators.
	 */
	static class FirstPageCallback extends DialogResponseListener
	{

		FirstPageCallback(MerchantFragment fragment, BaseActivity activity, Dialog dialog)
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
							new MerchantListType(this).getType());
					fragment.merchantAdapter.setMerchants(items);

					UserStore.saveMerchants(items);
					// The reply held page 1, so the next load-more asks for page 2.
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
						fragment.listView.addFooterView(removedFooter);
					} else {
						// Removing a footer that was never added just returns false, so this call
						// is harmless when the list still has more pages.
						fragment.listView.removeFooterView(fragment.footer);
					}
				}
			}

		}

		final MerchantFragment fragment;

		/**
		 * The subclass carries the List<Merchant> generic type to Gson. The stored callback is not
		 * read.
		 */
		static class MerchantListType extends TypeToken<List<Merchant>>
		{
			MerchantListType(FirstPageCallback callback)
			{
				this.callback = callback;
			}

			final FirstPageCallback callback;

		}
	}

	static class ScanClickListener implements View.OnClickListener
	{

		ScanClickListener(MerchantFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(fragment.getActivity(), ScanActivity.class);
			fragment.getActivity().startActivity(intent);
			AnalyticsUtil.recordClick(fragment.getActivity(), 
					"merchant_list", 
					"scan");					
		}

		final MerchantFragment fragment;

	}

	static class MerchantCodeClickListener implements View.OnClickListener
	{

		MerchantCodeClickListener(MerchantFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			MerchantCodeDialog dialog = new MerchantCodeDialog(fragment.getActivity());
			dialog.show();
			AnalyticsUtil.recordClick(fragment.getActivity(), 
					"merchant_list", 
					"merchant_code");					
		}

		final MerchantFragment fragment;

	}

	/**
	 * Handles pages requested by loadPage, from pull-to-refresh and from load-more. isFirstPage
	 * decides whether the items replace the list or are appended, and page sets the new nextPage.
	 */
	static class PageCallback implements ApiCallback<JSONObject>
	{

		PageCallback(MerchantFragment fragment, boolean isFirstPage, int page)
		{
			this.fragment = fragment;
			this.isFirstPage = isFirstPage;
			this.page = page;
		}

		@Override
		public void onError(VolleyError error) {
			Logger.logDebug("PullToRefreshListView 加载热门商户，网络出错！");
			// Both indicators are stopped on error as well, so neither keeps spinning after a
			// failed request.
			fragment.container.setRefreshing(false);
			fragment.listView.stopLoadingMore();
			((BaseActivity) fragment.getActivity()).handleNetworkError(error);

		}

		@Override
		public void onSuccess(JSONObject response) {
			fragment.container.setRefreshing(false);
			fragment.listView.stopLoadingMore();
			// The status must be "SUCCESS", compared ignoring case. Otherwise the reply changes
			// nothing beyond the stopped indicators.
			if(response!=null && "SUCCESS".equalsIgnoreCase(response.optString("status"))){
				JSONObject data = response.optJSONObject("data");
				if (data != null) {
					fragment.applyCity(data);

					JSONArray list = data.optJSONArray("list");
					// An empty first page still replaces the list and resets the paging.
					if (list != null && (isFirstPage || list.length() > 0)) {
						List<Merchant> items = new Gson().fromJson(list.toString(),
								new MerchantListType(this).getType());
						if (isFirstPage) {
							fragment.merchantAdapter.setMerchants(items);

							UserStore.saveMerchants(items);
							// After a fresh page 1, the cached pages from 2 up to nextPage - 1 are
							// dropped. For example, nextPage 4 clears pages 2 and 3.
							for (int i = 2; i < fragment.nextPage; i++) {
								MerchantRequests.clearCachedHotMerchants(i,
										10);
							}
						} else {
							fragment.merchantAdapter.appendMerchants(items);
						}
						// An empty later page never reaches this point, so nextPage and hasMore
						// keep their values when load-more returns nothing.
						fragment.nextPage = page + 1;

						// 增加条目后，检查是否还有更多数据
						fragment.hasMore = fragment.merchantAdapter.getCount() < data
								.optInt("total_count");
						if (!fragment.hasMore) {
							// 没有更多页的时候，调整底部加载时显示的footer
							View removedFooter = fragment.listView
									.getLoadMoreFooter();
							fragment.listView.removeFooterView(removedFooter);
							fragment.listView.addFooterView(fragment.footer);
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

		static class MerchantListType extends TypeToken<List<Merchant>>
		{
			MerchantListType(PageCallback callback)
			{
				this.callback = callback;
			}

			final PageCallback callback;

		}
	}

	/**
	 * Unlike PageCallback, it compares "SUCCESS" with case.
	 */
	static class BannerCallback extends EmptyResponseListener
	{

		BannerCallback(MerchantFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onResponse(JSONObject response) {
			if (response != null
					&& "SUCCESS".equals(response.optString("status"))) {
				JSONArray array = response.optJSONArray("data");
				// A reply with no banners keeps the banners already set in the pager.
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
					// Once the new banners are set, the pager moves to item 1 and auto scroll
					// restarts.
					fragment.bannerAdapter.setBanners(list);
					fragment.viewPager.setCurrentItem(1);
					fragment.viewPager.startAutoScroll();
				}
			}
		}

		final MerchantFragment fragment;

	}
}
