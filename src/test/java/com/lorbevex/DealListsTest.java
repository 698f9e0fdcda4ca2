/*
 * Drives the deal lists against the test backend: Today's category and site icons, the list of all
 * sites, the search panel with its hot keywords, filtering and paging. Helpers tap through the UI,
 * take the started activity with AppRun.follow and wait until productListArray fills. Tests then
 * compare product ids in list order and the values in mListRequestModel. Some tests change static
 * state such as the history list, VKShareCache entries and HttpConnect.baseUrl, and the offline
 * ones set CityList back online in finally.
 */
package com.lorbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.ui.RecognizerDialog;
import com.lorbevex.activitytab.PageActivity;
import com.lorbevex.activitytab.ProductInfoActivity;
import com.lorbevex.activitytab.TodayActivity;
import com.lorbevex.cache.VKShareCache;
import com.lorbevex.custom.VKMoreView;
import com.lorbevex.data.CityList;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.ProductList;
import com.lorbevex.myLorbevex.HistoryRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J8 to J11: a category's deals, a site's deals, all sites, search; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class DealListsTest {

	@BeforeClass
	public static void server() {
		AppRun.server();
	}

	private static TodayActivity today(TabChange tabs) {
		// The cast holds while the Today tab is the current one, as it is right after
		// AppRun.start.
		return (TodayActivity) tabs.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps icon i of Today's path view, on the sites side when sites is set, and opens the list it starts. */
	private static PageActivity icon(TodayActivity today, boolean sites, int i) {
		View path = today.findViewById(R.id.vk_path_view);
		if (sites) {
			// The group button switches the path view to its sites side first; icons are then
			// found by the plain view id i, not by an R.id.
			path.findViewById(R.id.vk_group_btn).performClick();
		}
		path.findViewById(i).performClick();
		return loaded(AppRun.follow(today, PageActivity.class));
	}

	private static PageActivity loaded(final PageActivity page) {
		// One product is enough to count the list as loaded; a list that stays empty fails after
		// the 20-second timeout.
		AppRun.waitFor(() -> page.productListArray.size() > 0);
		return page;
	}

	private static List<String> ids(PageActivity page) {
		List<String> out = new ArrayList<String>();
		for (ProductList p : page.productListArray) {
			out.add(p.getProductID());
		}
		return out;
	}

	/** Today's 更多 icon: the list of all sites, shown. */
	private static ListView allSites(TodayActivity today) {
		View path = today.findViewById(R.id.vk_path_view);
		path.findViewById(R.id.vk_group_btn).performClick();
		path.findViewById(5).performClick();
		final ListView list = (ListView) AppRun.follow(today, PageActivity.class).findViewById(android.R.id.list);
		// More than one child rules out a list that holds only its footer, and a Map at position 0
		// means the site rows are bound.
		AppRun.waitFor(() -> list.getChildCount() > 1 && list.getAdapter().getItem(0) instanceof Map);
		return list;
	}

	private static String title(PageActivity page) {
		return ((TextView) page.findViewById(R.id.tv_id)).getText().toString();
	}

	/** Opens TabChange's search panel and waits for its hot keywords. */
	private static ListView openSearch(TabChange tabs) {
		tabs.findViewById(R.id.title_btn_group).performClick();
		// mSearchWindow is read statically from TabChange, not from the tabs instance passed in.
		final ListView hot = (ListView) TabChange.mSearchWindow.findViewById(R.id.vk_hot_search);
		AppRun.waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0);
		return hot;
	}

	private static PageActivity search(TabChange tabs, String key) {
		openSearch(tabs);
		TabChange.mSearchWindow.mSearchEdit.setText(key);
		TabChange.mSearchWindow.findViewById(R.id.mainlist_searchButton).performClick();
		return loaded(AppRun.follow(today(tabs), PageActivity.class));
	}

	private static List<String> keys(ListView hot) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < hot.getAdapter().getCount(); i++) {
			// Each row is a Map that holds its word under "key"; String.valueOf turns a missing
			// entry into "null" instead of throwing.
			out.add(String.valueOf(((Map<?, ?>) hot.getAdapter().getItem(i)).get("key")));
		}
		return out;
	}

	private static boolean usual(Context context, String siteId) {
		// A site counts as marked when its id is a key in the GROUP_SETTING preferences, whatever
		// value is stored.
		return context.getSharedPreferences("GROUP_SETTING", Context.MODE_PRIVATE).contains(siteId);
	}

	/** Picks child (or, with child -1, the group itself) of the filter list the select tab opened. */
	private static void choose(final PageActivity page, int tab, int group, int child) {
		page.findViewById(tab).performClick();
		final ExpandableListView list = (ExpandableListView) page.findViewById(R.id.vk_select_list);
		AppRun.waitFor(() -> list.getVisibility() == View.VISIBLE);
		// Without a child, the group index is used as the flat position, which matches only while
		// no group above it is expanded.
		int flat = group;
		if (child >= 0) {
			list.expandGroup(group);
			// After expanding, the packed child position is mapped to a flat row: for group 1,
			// child 0, with group 0 collapsed, this gives 2 (group 0 at 0, group 1 at 1, the child
			// at 2).
			flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		}
		list.performItemClick(null, flat, 0);
		loaded(page);
	}

	@Test
	public void categoryIconListsItsDealsInTheCityAndARowOpensTheDeal() {
		// The history list is static, so entries from earlier runs would stay; after the tap, the
		// opened deal must be at index 0.
		HistoryRecord.historyRecordList.clear();
		PageActivity page = icon(today(AppRun.start()), false, 0);

		assertEquals("餐饮美食-北京", title(page));
		assertEquals("餐饮美食", ((Button) page.findViewById(R.id.vk_select_btn0)).getText().toString());
		// Beijing's running 餐饮美食 deals, nearest first (108 has expired)
		assertEquals(Arrays.asList("101", "110", "102"), ids(page));

		((ListView) page.findViewById(R.id.mListView1)).performItemClick(null, 2, 0);
		// Position 2 in the tap above counts the header row at 0, so it picks the second deal,
		// 110, which both the started intent and the history must carry.
		Intent shown = AppRun.follow(page, ProductInfoActivity.class).getIntent();
		assertEquals("110", shown.getStringExtra("productid"));
		assertEquals("110", HistoryRecord.historyRecordList.get(0).get("ProductID"));
	}

	@Test
	public void siteIconListsTheSiteDealsAndItsButtonMarksTheSiteForTheSiteList() {
		TabChange tabs = AppRun.start();
		PageActivity page = icon(today(tabs), true, 0);

		assertEquals("美团网-北京", title(page));
		assertEquals(Arrays.asList("109", "106", "101"), ids(page));
		Button mark = (Button) page.findViewById(R.id.commit_btn);
		// The button text toggles between the two labels, and marking stores site id "1" in the
		// preferences.
		assertEquals("设置常用", mark.getText().toString());
		mark.performClick();
		assertEquals("取消常用", mark.getText().toString());
		assertTrue(usual(page, "1"));

		ListView list = allSites(today(tabs));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.vk_group_always).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.vk_group_always).getVisibility());
	}

	@Test
	public void moreIconListsAllSitesWithStarsAndCountsAndARowOpensThatSite() {
		ListView list = allSites(today(AppRun.start()));
		// The list's context is the PageActivity that holds it, which is also where the next
		// started intent is recorded.
		PageActivity sites = (PageActivity) list.getContext();

		assertEquals("团购站列表", title(sites));
		assertEquals(Arrays.asList("美团网", "3", "拉手网", "3", "窝窝团", "2", "大众点评网", "2", "糯米网", "1", "点击加载更多..."),
				AppRun.texts(list));
		// 美团网 scores 4.5: four full stars
		View row = list.getChildAt(0);
		int[] stars = { R.id.vk_group_star0, R.id.vk_group_star1, R.id.vk_group_star2, R.id.vk_group_star3, R.id.vk_group_star4 };
		for (int i = 0; i < stars.length; i++) {
			ImageView star = (ImageView) row.findViewById(stars[i]);
			// Each star is checked by the drawable resource it was created from: i < 4 expects
			// full for stars 0 to 3 and empty for star 4.
			assertEquals(i < 4 ? R.drawable.star_full : R.drawable.star_empty, shadowOf(star.getDrawable()).getCreatedFromResId());
		}
		assertEquals(View.INVISIBLE, row.findViewById(R.id.vk_group_always).getVisibility());

		list.performItemClick(list.getChildAt(3), 3, 3);
		PageActivity site = loaded(AppRun.follow(sites, PageActivity.class));
		assertEquals("大众点评网-北京", title(site));
		assertEquals(Arrays.asList("107", "102"), ids(site));
	}

	@Test
	public void searchFindsTheTypedOrTappedKeywordAndVoiceOpensTheRecognizer() {
		TabChange tabs = AppRun.start();
		PageActivity found = search(tabs, "电影");
		assertEquals("搜索列表-北京", title(found));
		assertEquals(Arrays.asList("104"), ids(found));

		ListView hot = openSearch(tabs);
		// the server's hot words (sub-categories, searches), not the built-in ones
		assertTrue(keys(hot).contains("火锅"));
		// This word belongs to the built-in list used in the offline test, so its absence shows
		// that the server's words replaced them.
		assertFalse(keys(hot).contains("泡芙"));
		// With the edit emptied, the search below can come only from the tapped row.
		TabChange.mSearchWindow.mSearchEdit.setText("");
		int film = keys(hot).indexOf("电影");
		hot.performItemClick(null, film, film);
		assertEquals(Arrays.asList("104"), ids(loaded(AppRun.follow(today(tabs), PageActivity.class))));

		TabChange.mSearchWindow.findViewById(R.id.mainlist_voicesearchButton).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof RecognizerDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anEmptyKeywordStartsNoSearchAndAKeywordWithoutDealsShowsTheEmptyList() {
		TabChange tabs = AppRun.start();
		openSearch(tabs);
		// The empty loop drains every intent recorded so far, so the peek below sees only starts
		// caused by the blank search.
		while (shadowOf(today(tabs)).getNextStartedActivity() != null) {
		}
		TabChange.mSearchWindow.mSearchEdit.setText("   ");
		TabChange.mSearchWindow.findViewById(R.id.mainlist_searchButton).performClick();
		AppRun.waitFor(() -> true);
		assertNull(shadowOf(today(tabs)).peekNextStartedActivity());

		TabChange.mSearchWindow.mSearchEdit.setText("潜水");
		TabChange.mSearchWindow.findViewById(R.id.mainlist_searchButton).performClick();
		final ListView list = (ListView) AppRun.follow(today(tabs), PageActivity.class).findViewById(R.id.mListView1);
		AppRun.waitFor(() -> AppRun.showsEmpty(list));
	}

	@Test
	public void hotKeywordsFallBackToTheBuiltInListWhenTheServerCannotBeReached() {
		TabChange tabs = AppRun.start();
		// as on a first run: no hot words kept yet
		VKShareCache.getInstance().setCacheByKey("hotkeys", null, false);
		// The hot-keyword cache was emptied on the line before; port 1 on loopback is used as an
		// address where nothing answers, so the fetch fails.
		HttpConnect.baseUrl = "http://localhost:1/index.php?";
		List<String> builtIn = Arrays.asList("美食", "优惠", "电影票", "酒店", "冰淇淋", "游戏", "wifi", "蛋糕", "泡芙");
		try {
			// The panel is opened twice: the second opening starts with "NO" already cached and
			// must still show the built-in words.
			for (int shown = 0; shown < 2; shown++) {
				ListView hot = openSearch(tabs);
				// "NO" in the cache marks the failed fetch; the list is read only after it is set.
				AppRun.waitFor(() -> "NO".equals(VKShareCache.getInstance().getCacheByKey("hotkeys")));
				assertEquals(builtIn, keys(hot));
				TabChange.mSearchWindow.findViewById(R.id.vk_cancel_search).performClick();
			}
		} finally {
			CityList.getInstance().setIsOnLine(true);
		}
	}

	@Test
	public void eachFilterChoiceIsMergedIntoTheListRequest() {
		PageActivity page = icon(today(AppRun.start()), false, 1);
		assertEquals(Arrays.asList("105", "109", "103", "104"), ids(page));

		// Picking group 2 of the sort tab as a whole reorders the same four deals; the check after
		// the area step shows that it set ranking to "price".
		choose(page, R.id.vk_select_btn2, 2, -1);
		assertEquals(Arrays.asList("104", "105", "103", "109"), ids(page));
		// 东城区, all its 商圈: the price order stays
		choose(page, R.id.vk_select_btn1, 1, 0);
		// The area choice, group 1 child 0, narrows the list to two deals in the same order, while
		// area "101" and cate_pid "2" join ranking in the request.
		assertEquals(Arrays.asList("103", "109"), ids(page));
		assertEquals("price", page.mListRequestModel.get("ranking"));
		assertEquals("101", page.mListRequestModel.get("area"));
		assertEquals("2", page.mListRequestModel.get("cate_pid"));
		// KTV: the area and the order stay in the request
		choose(page, R.id.vk_select_btn0, 2, 1);
		assertEquals(Arrays.asList("103"), ids(page));
		assertEquals("201", page.mListRequestModel.get("cate_cid"));
		assertEquals("price", page.mListRequestModel.get("ranking"));
	}

	@Test
	public void pagingPastTheLastPageDropsTheFooter() {
		final PageActivity page = search(AppRun.start(), "仅售");
		final ListView list = (ListView) page.findViewById(R.id.mListView1);
		assertEquals(10, page.productListArray.size());

		// The footer is found by its tag 1000; tapping it loads the next page, and isStart turning
		// false marks the load as done.
		list.findViewWithTag(1000).performClick();
		AppRun.waitFor(() -> !((VKMoreView) list.findViewWithTag(1000)).isStart());
		assertEquals(11, page.productListArray.size());
		assertEquals("2", page.mListRequestModel.get("pageid"));

		list.findViewWithTag(1000).performClick();
		// A tap past the last page finds nothing more and removes the footer.
		AppRun.waitFor(() -> list.findViewWithTag(1000) == null);
		assertEquals(11, page.productListArray.size());
		// Twelve adapter rows: the 11 deals plus one header row.
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void aKeywordTypedAfterPagingAsksForItsFirstPage() {
		AppRun.start();
		// the deal search an event's scene opens
		final PageActivity page = loaded(Robolectric.buildActivity(PageActivity.class, new Intent().putExtra("index", 4)).setup().get());
		final ListView list = (ListView) page.findViewById(R.id.mListView1);
		// Page 2 is loaded first, so the new keyword's request must reset pageid.
		list.findViewWithTag(1000).performClick();
		AppRun.waitFor(() -> !((VKMoreView) list.findViewWithTag(1000)).isStart());
		assertEquals("2", page.mListRequestModel.get("pageid"));

		// The keyword edit is the last child of nav_bg.
		ViewGroup nav = (ViewGroup) page.findViewById(R.id.nav_bg);
		((EditText) nav.getChildAt(nav.getChildCount() - 1)).setText("电影");
		page.findViewById(R.id.commit_btn).performClick();
		// Either outcome ends the wait, so a missing result fails on the assertion below instead
		// of timing out.
		AppRun.waitFor(() -> page.productListArray.size() > 0 || AppRun.showsEmpty(list));
		assertEquals(Arrays.asList("104"), ids(page));
		// A new keyword sends pageid back to "1", although page 2 was loaded.
		assertEquals("1", page.mListRequestModel.get("pageid"));
	}

	@Test
	public void theSiteMarkTogglesOffOnTheSecondTap() {
		PageActivity page = icon(today(AppRun.start()), true, 3);
		Button mark = (Button) page.findViewById(R.id.commit_btn);
		// Two taps mark and then unmark site "64", so the label returns and the id must be gone
		// from the preferences.
		mark.performClick();
		mark.performClick();
		assertEquals("设置常用", mark.getText().toString());
		assertFalse(usual(page, "64"));
	}

	@Test
	public void hotKeywordsKeptFromAnEarlierRunShowAtOnceAndOffline() {
		TabChange run = AppRun.start();
		openSearch(run);
		AppRun.waitFor(() -> String.valueOf(VKShareCache.getInstance().getCacheByKey("hotkeys")).contains("火锅"));
		while (shadowOf(today(run)).getNextStartedActivity() != null) {
		}
		// a new start, and the server cannot be reached
		TabChange tabs = AppRun.start();
		HttpConnect.baseUrl = "http://localhost:1/index.php?";
		try {
			ListView hot = openSearch(tabs);
			// Checked before the failed fetch finishes: the kept words show at once.
			assertTrue(keys(hot).contains("火锅"));
			AppRun.waitFor(() -> "NO".equals(VKShareCache.getInstance().getCacheByKey("hotkeys")));
			assertTrue(keys(hot).contains("火锅"));
		} finally {
			CityList.getInstance().setIsOnLine(true);
		}
	}

	/** Opens tab's list, which the server answers, and picks sort choice from the sort list meanwhile. */
	private static void sortWhileLoading(PageActivity page, int tab, String cacheKey, int sort, String label) throws Exception {
		// The tab's list needs data from the server, fetched because its cache entry was cleared;
		// the sort tab is tapped before that answer is handled.
		page.findViewById(tab).performClick();
		page.findViewById(R.id.vk_select_btn2).performClick();
		// the answer comes in, but the main thread has not run since
		long end = System.currentTimeMillis() + 5000;
		// Polls the cache without idling the looper, for up to 5 seconds; on timeout it goes on
		// without failing.
		while (VKShareCache.getInstance().getCacheByKey(cacheKey) == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		((ExpandableListView) page.findViewById(R.id.vk_select_list)).performItemClick(null, sort, 0);
		// The sort label must follow the picked row even though the tab's answer is still queued
		// on the main thread.
		assertEquals(label, ((Button) page.findViewById(R.id.vk_select_btn2)).getText().toString());
		loaded(page);
	}

	@Test
	public void aSortPickedWhileTheCategoriesOrAreasLoadIsTakenAsTheSort() throws Exception {
		PageActivity page = icon(today(AppRun.start()), false, 1);
		VKShareCache.getInstance().setCacheByKey("getcate", null, false);
		VKShareCache.getInstance().setCacheByKey("getarea", null, false);
		// Sort row 1 gives "sales" and row 2 gives "price", matching the labels checked inside the
		// helper.
		sortWhileLoading(page, R.id.vk_select_btn0, "getcate", 1, "销量 ↓");
		assertEquals("sales", page.mListRequestModel.get("ranking"));
		sortWhileLoading(page, R.id.vk_select_btn1, "getarea", 2, "价格 ↑");
		assertEquals("price", page.mListRequestModel.get("ranking"));
	}
}
