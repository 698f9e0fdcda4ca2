/*
 * Robolectric tests that drive the app's My and More tabs through its real tab host, against the
 * server AppRun starts once per class. Each test starts the app and switches tabs by index (0
 * Today, 3 My, 4 More). It then clicks list rows, follows each started screen with AppRun.follow,
 * and uses AppRun.waitFor where data arrives later. The logged-in user in UserInfo and
 * HistoryRecord's static list outlive a test, so both are reset around every test. The assertions
 * rest on the server's fixed data: deals 103, 104 and 105 in category 2, and user xiaoming with
 * password 123456.
 */
package com.lorbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbevex.ItemDatail.DetailWebView;
import com.lorbevex.activitytab.MoreActivity;
import com.lorbevex.activitytab.MyLorbeVexActivity;
import com.lorbevex.activitytab.MyLorbeVexListActivity;
import com.lorbevex.activitytab.PageActivity;
import com.lorbevex.activitytab.ProductInfoActivity;
import com.lorbevex.activitytab.TodayActivity;
import com.lorbevex.data.UserInfo;
import com.lorbevex.log.LogActivity;
import com.lorbevex.myLorbevex.HistoryRecord;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My page and More: history, favourites, my own page, about and feedback (J39, J40, J41, J42). */
@RunWith(RobolectricTestRunner.class)
public class MyMoreTest {

	@BeforeClass
	public static void server() {
		AppRun.server();
	}

	/**
	 * Running after as well as before means a test that fails midway still leaves no login or
	 * history for the next one.
	 */
	@Before
	@After
	public void loggedOutWithNoHistory() {
		UserInfo.getInstance().setLogOut(true);
		HistoryRecord.historyRecordList.clear();
	}

	/** Starts the app; its first-visit guide is left aside. */
	static TabChange start() {
		TabChange tabs = AppRun.start();
		// Drops the activities queued during startup, so the next started activity a test follows
		// is the one its own click opened.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return tabs;
	}

	static MyLorbeVexActivity myTab(TabChange tabs) {
		TabChange.tabHost.setCurrentTab(3);
		return (MyLorbeVexActivity) tabs.getLocalActivityManager().getCurrentActivity();
	}

	static List<String> rows(MyLorbeVexActivity my) {
		List<String> out = new ArrayList<String>();
		// Each row is rendered from the adapter with no recycled view, so rows the list has not
		// laid out are read too.
		for (int i = 0; i < my.mySimpleAdapter.getCount(); i++) {
			out.addAll(AppRun.texts(my.mySimpleAdapter.getView(i, null, my.mListView)));
		}
		return out;
	}

	static void logIn(MyLorbeVexActivity my, String name, String password) {
		// The list has one header, so position 2 is the second adapter row, 登录 while logged out.
		my.mListView.performItemClick(null, 2, 0);
		final LogActivity log = AppRun.follow(my, LogActivity.class);
		((EditText) log.findViewById(R.id.logView_editText_name)).setText(name);
		((EditText) log.findViewById(R.id.logView_editText_password)).setText(password);
		log.findViewById(R.id.logView_button_login).performClick();
		// The log screen finishing marks the login as done.
		AppRun.waitFor(() -> log.isFinishing());
	}

	/** The category's list, from Today's icon. */
	static PageActivity category(TabChange tabs, int category) {
		TabChange.tabHost.setCurrentTab(0);
		TodayActivity today = (TodayActivity) tabs.getLocalActivityManager().getCurrentActivity();
		// Today's icons have ids counted from 0, so category 2 is the view with id 1.
		today.findViewById(R.id.vk_path_view).findViewById(category - 1).performClick();
		final PageActivity page = AppRun.follow(today, PageActivity.class);
		AppRun.waitFor(() -> page.productListArray.size() > 0);
		return page;
	}

	static ProductInfoActivity open(PageActivity page, String pid) {
		int row = 0;
		// An id the list does not hold runs past its end and fails the test.
		while (!page.productListArray.get(row).getProductID().equals(pid)) {
			row++;
		}
		// Plus one for the list's header: the deal in row 0 is clicked at position 1.
		page.mListView.performItemClick(null, row + 1, 0);
		return AppRun.follow(page, ProductInfoActivity.class);
	}

	static MyLorbeVexListActivity openRow(MyLorbeVexActivity my, int position) {
		my.mListView.performItemClick(null, position, 0);
		return AppRun.follow(my, MyLorbeVexListActivity.class);
	}

	static String title(MyLorbeVexListActivity list) {
		return ((TextView) list.findViewById(R.id.tv_id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	static List<Object> deals(MyLorbeVexListActivity list) {
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < list.itemListAdapter.getCount(); i++) {
			// The row's deal id is read from the ProductID entry of the map that each adapter item
			// is.
			out.add(((HashMap<String, Object>) list.itemListAdapter.getItem(i)).get("ProductID"));
		}
		return out;
	}

	@Test
	public void historyListsTheDealsOpenedNewestFirstOnceEachAndOpensThem() {
		TabChange tabs = start();
		PageActivity page = category(tabs, 2);
		open(page, "103").finish();
		open(page, "105").finish();
		open(page, "103").finish();

		// Opened 103, 105, 103: the history keeps each deal once with the newest first, so 105
		// then 103.
		MyLorbeVexListActivity history = openRow(myTab(tabs), 1);
		assertEquals(0, history.getIntent().getIntExtra("cate", -1));
		assertEquals("历史记录", title(history));
		assertEquals(Arrays.asList("105", "103"), deals(history));
		// Position 2 is the second row past the header, deal 103.
		history.mListView.performItemClick(null, 2, 0);
		assertEquals("103", AppRun.follow(history, ProductInfoActivity.class).getIntent().getStringExtra("productid"));
		// the row's 评论 button opens the deal with its comments, as from the other lists
		history.itemListAdapter.getView(0, null, history.mListView).findViewById(R.id.itemlist_comment_btn).performClick();
		Intent comments = AppRun.follow(history, ProductInfoActivity.class).getIntent();
		assertEquals("105", comments.getStringExtra("productid"));
		assertEquals("more", comments.getStringExtra("more"));
	}

	@Test
	public void favouritesAddedFromTheDealAreListedForTheirUserOnly() throws Exception {
		// Another user, lily, gets deal 140 as a favourite straight from the server before the app
		// starts, so the list below can show it holds only xiaoming's.
		InputStream other = new URL("http://localhost:" + AppRun.server().port()
				+ "/index.php?m=Android&a=collect&username=lily&pid=140").openStream();
		other.close();
		TabChange tabs = start();
		logIn(myTab(tabs), "xiaoming", "123456");
		PageActivity page = category(tabs, 2);
		for (String pid : new String[] { "104", "105" }) {
			final ProductInfoActivity deal = open(page, pid);
			final View add = ProductInfoActivity.toolbarbottom.findViewById(R.id.vk_toolbar1);
			// The button is clicked only once it has a listener; before that a click would do
			// nothing.
			AppRun.waitFor(() -> add.hasOnClickListeners());
			add.performClick();
			assertTrue(UserInfo.getInstance().getMessage().contains("收藏"));
			deal.finish();
		}

		MyLorbeVexActivity my = myTab(tabs);
		// Logged in, position 2 is the second row, 收藏记录, opened with cate 1 where history had 0.
		final MyLorbeVexListActivity favourites = openRow(my, 2);
		assertEquals(1, favourites.getIntent().getIntExtra("cate", -1));
		assertEquals("收藏列表", title(favourites));
		// The favourites arrive from the server, and the adapter is set only then.
		AppRun.waitFor(() -> favourites.itemListAdapter != null);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < favourites.productListArray.size(); i++) {
			ids.add(favourites.productListArray.get(i).getProductID());
		}
		// Added 104 then 105, so newest first gives 105, 104; only the first two are checked, so
		// older favourites further down don't matter.
		assertEquals(Arrays.asList("105", "104"), ids.subList(0, 2));
		assertFalse(ids.contains("140"));
		// Position 1, the first row past the header, is 105.
		favourites.mListView.performItemClick(null, 1, 0);
		assertEquals("105", AppRun.follow(favourites, ProductInfoActivity.class).getIntent().getStringExtra("productid"));
	}

	@Test
	public void myPageShowsTheRowsForLoggedOutAndTheProfileWhenLoggedIn() {
		TabChange tabs = start();
		MyLorbeVexActivity my = myTab(tabs);
		// Logged out there are just two rows, and the profile header and log-out button are
		// hidden.
		assertEquals(Arrays.asList("浏览记录", "登录"), rows(my));
		assertEquals("我的", TabChange.textView_Title.getText().toString());
		assertEquals(View.GONE, my.findViewById(R.id.mylingtuan_header_view).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.mylingtuan_logout).getVisibility());

		logIn(my, "xiaoming", "123456");
		// Logging in replaces 登录 with favourites, messages and points rows.
		assertEquals(Arrays.asList("浏览记录", "收藏记录", "我的消息", "我的积分:" + UserInfo.getPoint()), rows(my));
		// The tab is left and shown again before the title and header are checked, and its
		// activity is taken anew from the tab host.
		TabChange.tabHost.setCurrentTab(0);
		my = myTab(tabs);
		assertEquals("xiaoming", TabChange.textView_Title.getText().toString());
		assertEquals(View.VISIBLE, my.findViewById(R.id.mylingtuan_header_view).getVisibility());
		assertEquals(View.VISIBLE, my.findViewById(R.id.mylingtuan_logout).getVisibility());
		assertEquals("26", ((TextView) my.findViewById(R.id.mylingtuan_age)).getText().toString());
		assertEquals("爱吃火锅的程序员", ((TextView) my.findViewById(R.id.mylingtuan_sign)).getText().toString());
	}

	@Test
	public void moreListsTheCityAndAboutWhoseRowsOpenTheSitesAndAMail() {
		TabChange tabs = start();
		TabChange.tabHost.setCurrentTab(4);
		MoreActivity more = (MoreActivity) tabs.getLocalActivityManager().getCurrentActivity();
		assertEquals("更多", TabChange.textView_Title.getText().toString());
		ListView rows = (ListView) more.findViewById(R.id.more_list);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("切换城市-北京", AppRun.texts(rows.getAdapter().getView(0, null, rows)).get(0));
		assertEquals("关于", AppRun.texts(rows.getAdapter().getView(1, null, rows)).get(0));

		// More's list has no header, so position 1 is the second row, 关于, which opens in place:
		// the title changes and the list is hidden.
		rows.performItemClick(null, 1, 1);
		assertEquals("关于", TabChange.textView_Title.getText().toString());
		assertEquals(View.GONE, rows.getVisibility());
		ListView about = (ListView) more.findViewById(android.R.id.list);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < about.getAdapter().getCount(); i++) {
			texts.add(AppRun.texts(about.getAdapter().getView(i, null, about)).get(0));
		}
		assertEquals(Arrays.asList("关于领团", "领团首页", "手机领团", "意见反馈", "当前版本"), texts);
		// The last of the five rows carries the version as its second text.
		assertEquals("2.4", AppRun.texts(about.getAdapter().getView(4, null, about)).get(1));

		// The about list also has no header: positions 1 and 2 are the two site rows, 3 the
		// feedback row.
		about.performItemClick(null, 1, 1);
		DetailWebView site = AppRun.follow(more, DetailWebView.class);
		assertEquals("http://www.groupbuy.example", shadowOf((WebView) site.findViewById(R.id.detail_webview)).getLastLoadedUrl());
		// another site than the app's own host: no app object for its scripts
		assertNull(shadowOf((WebView) site.findViewById(R.id.detail_webview)).getJavascriptInterface("demo"));
		site.findViewById(R.id.back_btn).performClick();
		assertTrue(site.isFinishing());
		about.performItemClick(null, 2, 2);
		site = AppRun.follow(more, DetailWebView.class);
		assertEquals("http://m.groupbuy.example", shadowOf((WebView) site.findViewById(R.id.detail_webview)).getLastLoadedUrl());

		about.performItemClick(null, 3, 3);
		// Feedback starts a chooser that wraps a send intent, checked for its one recipient and
		// its subject.
		Intent chooser = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Arrays.asList("app@groupbuy.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals("领团意见反馈", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// The title bar's back button undoes the About step: the More list shows again and the
		// about list's outer container is hidden.
		TabChange.back_btn.performClick();
		assertEquals(View.VISIBLE, rows.getVisibility());
		assertEquals(View.GONE, ((View) about.getParent().getParent()).getVisibility());
		assertEquals("更多", TabChange.textView_Title.getText().toString());
	}
}
