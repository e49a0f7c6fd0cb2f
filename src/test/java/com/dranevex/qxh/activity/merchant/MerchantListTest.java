/*
 * Robolectric tests of the merchant list check its category tabs, which are action bar tabs over a
 * ViewPager of list fragments. They cover paging, pull refresh, refused and failed answers, the
 * location address bar and the search history. shown builds the screen with the request queue
 * stopped, so no answer lands before the lists exist. tab gets a page's fragment from the pager's
 * adapter. showLastRow binds the last row, which asks for the next page. refresh runs a pull and
 * waits until it ends. Counts, the last street and the search words are kept in UserStore.
 */
package com.dranevex.qxh.activity.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dranevex.qxh.AppConfig;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.merchant.MerchantListActivity.MerchantListFragment;
import com.dranevex.qxh.bean.Merchant;
import com.dranevex.qxh.server.Reply;
import com.dranevex.qxh.util.UserStore;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class MerchantListTest extends MerchantTestCase {

    @Test
    public void theCategoryTabsPageThroughTheCitysMerchantsAndShowTheirCounts() throws Exception {
        selectCity("北京");
        // Ten merchants are added to the city's six, so the all tab counts 16.
        addMerchants("北京", 0, 10);
        MerchantListActivity screen = shown();
        ActionBar bar = screen.getSupportActionBar();
        assertEquals(4, bar.getTabCount());
        MerchantListFragment all = tab(screen, 0);
        // The first page holds 10 merchants, although 16 exist.
        await(() -> all.getAdapterCount() == 10);

        bar.selectTab(bar.getTabAt(1));
        // Selecting a tab moves the pager to the same page.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
        MerchantListFragment food = tab(screen, 1);
        await(() -> food.getAdapterCount() == 10);
        // The tap asks for the tab's first page twice (the pager's page change reselects the tab);
        // both answers land before the list is scrolled, as they would for a user.
        awaitRequests();
        bar.selectTab(bar.getTabAt(0));
        // Only the selected tab shows its count: the all tab shows 16, and food shows none until
        // it is selected again.
        assertEquals("全部 16", bar.getTabAt(0).getText().toString());
        assertEquals("美食", bar.getTabAt(1).getText().toString());
        bar.selectTab(bar.getTabAt(1));
        assertEquals("美食 13", bar.getTabAt(1).getText().toString());

        showLastRow(food);
        // Binding the last row loads the last three, so food reaches 13 and reports no more pages.
        await(() -> food.getAdapterCount() == 13);
        assertFalse(food.hasMore);

        // Raising hot to 100 puts this merchant first once the list is refreshed.
        server.state().merchantByAccount("M10005").hot = 100;
        // The refreshing flag is set first, so the await has a flag that the answer clears.
        food.container.setRefreshing(true);
        food.onRefreshStarted(food.container);
        await(() -> !food.container.isRefreshing());
        assertEquals("望京烤鸭馆", ((Merchant) food.adapter.getItem(0)).short_name);
        // List position 1 is the adapter's item 0, so one row sits above the merchants.
        food.listView.performItemClick(null, 1, 0);
        assertEquals("望京烤鸭馆", ((Merchant) next(screen, MerchantDetailActivity.class)
                .getSerializableExtra("merchant")).short_name);

        shadowOf(screen).clickMenuItem(R.id.mn_search);
        next(screen, SearchHistoryActivity.class);
    }

    @Test
    public void aListAnswerWithoutSuccessOrItsCategoryChangesNothingAndANetworkErrorIsToasted() throws Exception {
        selectCity("北京");
        MerchantListActivity screen = shown();
        MerchantListFragment all = tab(screen, 0);
        await(() -> all.getAdapterCount() == 6);

        // A refused answer leaves the list and the stored count unchanged.
        server.route("merchantListByCategory", c -> Reply.fail("BUSY", "系统繁忙"));
        refresh(all);
        JsonObject otherCategory = new JsonObject();
        // The successful answer holds only category "0", and this tab's count is stored under
        // merchant_type_count-1, so nothing is applied.
        otherCategory.add("0", new JsonObject());
        server.route("merchantListByCategory", c -> Reply.ok(otherCategory));
        refresh(all);
        assertEquals(6, all.getAdapterCount());
        assertEquals(6, UserStore.getInt("merchant_type_count-1"));

        stopServer();
        // With the server stopped, the pull ends in the network error toast.
        refresh(all);
        assertEquals(screen.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        startServer();
    }

    @Test
    public void theAddressBarShowsTheStreetOfTheFixOrOfTheServersReverseGeocode() throws Exception {
        selectCity("北京");
        MerchantListActivity screen = shown();
        View bar = tab(screen, 0).getView().findViewById(R.id.rl_location);
        TextView street = (TextView) bar.findViewById(R.id.tv_location);

        fix(39.9926, 116.3381);
        // Tapping the bar takes the fix, and the street comes back from the server's reverse
        // geocode, which is also saved as last_street.
        bar.performClick();
        await(() -> "北京市海淀区成府路1号".equals(text(street)));
        assertEquals("北京市海淀区成府路1号", UserStore.getString("last_street"));

        place("北京市", "北京市海淀区成府路2号院");
        // With a place set, the street shows at once without a request, and "北京市" is stored as the
        // city "北京".
        bar.performClick();
        assertEquals("北京市海淀区成府路2号院", text(street));
        assertEquals("北京", AppConfig.lastCurrentCity);

        place = null;
        fix(45.0, 90.0);
        bar.performClick();
        // With no place and a fix the server can't resolve, the bar shows the no location text.
        await(() -> screen.getString(R.string.no_lbs_temp).equals(text(street)));
        // last_street keeps the previous street.
        assertEquals("北京市海淀区成府路2号院", UserStore.getString("last_street"));

        // Located in another city than the chosen one, the list has no address bar.
        AppConfig.lastCurrentCity = "上海";
        // A located city different from the chosen one hides the address bar.
        MerchantListActivity away = shown();
        assertEquals(View.GONE, tab(away, 0).getView().findViewById(R.id.rl_location).getVisibility());
    }

    @Test
    public void aSearchOpensTheOnlyHitOrListsSeveralAndKeepsTheTenNewestWords() throws Exception {
        SearchHistoryActivity search = Robolectric.buildActivity(SearchHistoryActivity.class).setup().get();
        SearchView box = searchView(search);
        // A single hit opens the merchant's detail directly.
        box.setQuery("奶茶", true);
        assertEquals("学院路奶茶铺", ((Merchant) next(search, MerchantDetailActivity.class)
                .getSerializableExtra("merchant")).short_name);

        box.setQuery("路", true);
        // Two hits open the results screen with both merchants.
        Intent several = next(search, SearchResultsActivity.class);
        List<?> found = (List<?>) several.getSerializableExtra("merchant_list");
        assertEquals(2, found.size());
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, several).setup().get();
        ((ListView) results.findViewById(R.id.lv_merchant_list)).performItemClick(null, 1, 1);
        assertEquals("国定路书店", ((Merchant) next(results, MerchantDetailActivity.class)
                .getSerializableExtra("merchant")).short_name);

        // The empty query adds nothing to the history.
        box.setQuery("", true);
        box.setQuery("火锅", true);
        // String.valueOf allows for a null toast text while waiting for the no results toast.
        await(() -> "没有找到符合条件的结果".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(search).getNextStartedActivity());
        // The history lists the newest word first, and a search with no hits is still kept.
        assertEquals("[火锅, 路, 奶茶]", UserStore.getSearchHistory().toString());

        // A word from the history is searched again without being added again.
        ListView history = (ListView) search.findViewById(R.id.lv_history_list);
        // Position 3 is 奶茶, one row below a header, and searching it again leaves the history
        // order unchanged.
        history.performItemClick(null, 3, 2);
        next(search, MerchantDetailActivity.class);
        assertEquals("[火锅, 路, 奶茶]", UserStore.getSearchHistory().toString());

        for (int i = 1; i <= 10; i++) {
            box.setQuery("词" + i, true);
        }
        // Ten new words push out the three older ones, so the newest, 词10, is first and 词1 is
        // last.
        assertEquals(10, UserStore.getSearchHistory().size());
        assertEquals("词10", UserStore.getSearchHistory().get(0));
        assertEquals("词1", UserStore.getSearchHistory().get(9));
    }

    /**
     * The screen, laid out before any answer arrives: the first tab asks for its page in onCreate,
     * before its list exists. The queue holds the request until the screen is laid out (holding
     * the server instead let a slow layout time the request out).
     */
    static MerchantListActivity shown() throws Exception {
        // Stopping the request queue holds the first tab's request until setup has laid the screen
        // out.
        requestQueue().stop();
        try {
            return Robolectric.buildActivity(MerchantListActivity.class).setup().get();
        } finally {
            // The queue is started again in finally, so it runs even if setup throws.
            requestQueue().start();
        }
    }

    static MerchantListFragment tab(MerchantListActivity screen, int position) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        // The pager's adapter is cast to the support FragmentPagerAdapter to get the fragment at
        // that position.
        return (MerchantListFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /** Binds the last row, as the list does when it scrolls to the end. */
    static void showLastRow(MerchantListFragment tab) {
        // The last row is bound with no convertView, the same way the list does when it scrolls to
        // the end.
        tab.adapter.getView(tab.getAdapterCount() - 1, null, tab.listView);
    }

    /** A pull on the tab's list, answered. */
    static void refresh(MerchantListFragment tab) throws Exception {
        // The flag is set before the pull, so the await waits for the answer to clear it.
        tab.container.setRefreshing(true);
        tab.onRefreshStarted(tab.container);
        await(() -> !tab.container.isRefreshing());
    }

    static SearchView searchView(SearchHistoryActivity search) {
        View view = search.getWindow().getDecorView().findViewById(R.id.search_src_text);
        // The search text view is found by id, and the loop climbs its parents until it reaches
        // the enclosing SearchView.
        while (!(view instanceof SearchView)) {
            view = (View) view.getParent();
        }
        return (SearchView) view;
    }
}
