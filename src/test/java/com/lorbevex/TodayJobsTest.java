/*
 * Drives the app's start, Today tab, city change, guides and exit paths through the AppRun helpers
 * against a server started once per class. The CityGeocoder shadow decides which city a location
 * resolves to. The @Before and @After methods reset the static city, network and location state
 * that the app's classes share, so each test begins in Beijing, online. Small helpers read the
 * Today activity, its banner deal ids and page dots, and pick a city or answer the back key. Most
 * tests call startPastGuide first, because every fresh start opens the first-visit guide over
 * Today.
 */
package com.lorbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorbevex.activitytab.AppGuideActivity;
import com.lorbevex.activitytab.MoreActivity;
import com.lorbevex.activitytab.PageActivity;
import com.lorbevex.activitytab.ProductInfoActivity;
import com.lorbevex.activitytab.TodayActivity;
import com.lorbevex.cache.VKShareCache;
import com.lorbevex.data.CityCataList;
import com.lorbevex.data.CityList;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.map.InitLocation;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Start, the Today tab, changing city, the guides and leaving the app (J1, J7, J12, J43, J44). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TodayJobsTest.CityGeocoder.class })
public class TodayJobsTest {

	/** Android's Geocoder: answers the city set here, nothing while it is null. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * Static because the shadow instance is created by the app's own lookup; null (set before
		 * each test) makes every lookup return an empty list.
		 */
		static String city;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			List<Address> list = new ArrayList<Address>();
			if (city != null) {
				Address a = new Address(Locale.CHINA);
				a.setLocality(city);
				a.setAddressLine(0, city + "人民路1号");
				list.add(a);
			}
			return list;
		}
	}

	// Beijing's eleven deal ids, matching the per-category breakdown in the first test; tests use
	// containsAll, so a banner only has to draw from these.
	static final List<String> BEIJING = Arrays.asList("101", "102", "103", "104", "105", "106", "107", "109", "110", "111", "112");
	// Shanghai's eight deal ids, used the same way as BEIJING.
	static final List<String> SHANGHAI = Arrays.asList("113", "114", "115", "116", "117", "118", "119", "120");

	@BeforeClass
	public static void server() {
		AppRun.server();
	}

	@Before
	public void inBeijingWithAnSdCard() {
		// External storage is reported mounted for every test, including the ones that read the
		// saved cache file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CityGeocoder.city = null;
		CityList.cityName = "北京";
		CityList.cityId = "1";
		CityList.locCity = "北京";
		CityList.isGetLocCity = false;
		// isOnLine starts true so requests are tried; the connectivity test flips it to false
		// itself.
		CityList.isOnLine = true;
	}

	@After
	public void backToBeijing() {
		// The same reset runs again, so a test that changed the city cannot leak it into the next
		// one.
		inBeijingWithAnSdCard();
		// Clearing mSelf and the GPS city too, so a test that relied on the located city leaves
		// Beijing behind; the location test also clears mSelf before it starts.
		InitLocation.mSelf = null;
		InitLocation.cityGps = "北京";
	}

	static TodayActivity today(TabChange tabs) {
		// Casts whatever tab is showing, so it throws ClassCastException unless Today is the
		// current tab.
		return (TodayActivity) tabs.getLocalActivityManager().getCurrentActivity();
	}

	/** Starts the app and closes the first-visit guide it opens. */
	static TabChange startPastGuide() {
		TabChange tabs = AppRun.start();
		// The guide returned by follow is finished at once, leaving Today in front for the caller.
		AppRun.follow(today(tabs), AppGuideActivity.class).finish();
		return tabs;
	}

	/** The deal ids of the banner's pictures, once it has some. */
	static List<String> banner(final TodayActivity today) {
		final ViewGroup page = (ViewGroup) today.findViewById(R.id.vk_page_view);
		// Pictures arrive after the page is shown, so this waits until the pager has at least one
		// child before reading tags.
		AppRun.waitFor(() -> page.getChildCount() > 0);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < page.getChildCount(); i++) {
			// Each picture's tag must hold a name like "deal103.png", which yields "103"; a tag
			// without that pattern fails the test instead of being skipped.
			Matcher m = Pattern.compile("deal(\\d+)\\.png").matcher(String.valueOf(page.getChildAt(i).getTag()));
			assertTrue(m.find());
			ids.add(m.group(1));
		}
		return ids;
	}

	static void pickCity(View root, String name) {
		ListView list = (ListView) root.findViewById(R.id.vk_citylist);
		// Scans the adapter for a row equal to the name and clicks it with a freshly built row
		// view; the list under root must already be showing.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		// Reached only when no row matches, so a city missing from the list fails loudly.
		throw new AssertionError("no " + name);
	}

	static AlertDialog answerBack(android.app.Activity child) {
		// Only ACTION_DOWN is sent; the dialog it opens is then fetched from the shadow and must
		// be showing.
		child.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void startLoadsCitiesAndCountsOffersNoUpdateWhenCurrentAndOpensTabs() {
		TabChange tabs = AppRun.start();
		// The server's version matches the installed one, so no update dialog appears before the
		// tabs open.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(10, CityList.getInstance().getCityList().size());
		assertEquals("2", CityList.getInstance().findCityId("上海"));
		// running deals of Beijing per category: 101 102 110 | 103 104 105 109 | 106 | 112 | 107 | 111
		String[] counts = new String[6];
		for (int i = 0; i < 6; i++) {
			counts[i] = CityCataList.getInstance().getCategorynum(i);
		}
		// 3+4+1+1+1+1 = 11, the same eleven ids as BEIJING, each counted once under its category.
		assertEquals(Arrays.asList("3", "4", "1", "1", "1", "1"), Arrays.asList(counts));
		assertEquals("北京", TabChange.change_city_btn.getText().toString());
		assertEquals(View.VISIBLE, TabChange.change_city_btn.getVisibility());
		assertTrue(today(tabs) instanceof TodayActivity);
	}

	@Test
	public void newerVersionOnTheServerIsOfferedAndDecliningGoesOn() {
		// the installed app is one version behind the server's 7 (2.4)
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.lorbevex").versionCode = 6;
		// Built after versionCode is set, so its version check compares 6 with the server's 7.
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本2.4，是否更新？", shadowOf(offer).getMessage().toString());
		// While the offer is open, isStop holds the loading screen and no activity has been
		// started yet.
		assertTrue(LoadingActivity.isStop);
		assertNull(shadowOf(loading).peekNextStartedActivity());

		// Declining clears isStop, after which the loading screen goes on to start TabChange.
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRun.waitFor(() -> !LoadingActivity.isStop);
		AppRun.follow(loading, TabChange.class);
	}

	@Test
	public void aFailedUpdateDownloadClosesItsProgressAndTellsTheUser() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.lorbevex").versionCode = 6;
		Robolectric.buildActivity(LoadingActivity.class).setup();
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The host is saved and restored in finally, so later tests still reach the test server
		// even if an assertion here fails.
		String host = HttpConnect.host;
		// the network drops: nothing answers the download
		HttpConnect.host = "http://localhost:1";
		try {
			// Accepting starts the download; the progress dialog must appear and then close once
			// the connection to the dead port fails.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			final Dialog bar = ShadowDialog.getLatestDialog();
			AppRun.waitFor(() -> !bar.isShowing());
			assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		} finally {
			HttpConnect.host = host;
		}
	}

	@Test
	public void aConnectedDeviceIsOnlineAgainAfterAFailedRequest() {
		AppRun.start();
		// a request failed; on the phone network, with no preferred APN to read, the check finds it online
		CityList.isOnLine = false;
		// getIsOnLine re-checks the network rather than returning the stored false.
		assertTrue(CityList.getInstance().getIsOnLine());
		// a Wi-Fi-only tablet: there is no mobile network at all
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the mobile entry makes the check rely on the Wi-Fi entry alone.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		CityList.isOnLine = false;
		assertTrue(CityList.getInstance().getIsOnLine());
	}

	@Test
	public void todayShowsTheCitysBannerAndIconsAndABannerTapOpensThatDeal() {
		TodayActivity today = today(startPastGuide());
		List<String> deals = banner(today);
		assertFalse(deals.isEmpty());
		assertTrue(BEIJING.containsAll(deals));

		View path = today.findViewById(R.id.vk_path_view);
		// One header, the group label and six category labels; the group button below collapses
		// the path to its first two.
		assertEquals(Arrays.asList("分类", "团购", "餐饮美食", "休闲娱乐", "美容保健", "网购精品", "旅游酒店", "其他"), AppRun.texts(path));
		path.findViewById(R.id.vk_group_btn).performClick();
		assertEquals(Arrays.asList("分类", "团购"), AppRun.texts(path));
		// The child with view id 0 is the first site; its intent carries index 1, id 1 and the
		// site's name.
		path.findViewById(0).performClick();
		Intent site = shadowOf(today).getNextStartedActivity();
		assertEquals(PageActivity.class.getName(), site.getComponent().getClassName());
		assertEquals(1, site.getIntExtra("index", -1));
		assertEquals(1, site.getIntExtra("id", -1));
		assertEquals("美团网", site.getStringExtra("name"));

		View picture = ((ViewGroup) today.findViewById(R.id.vk_page_view)).getChildAt(1);
		// A down and an up at the same point, 10 ms apart, count as a tap; the second picture's
		// deal opens, so the banner needs at least two pictures.
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		ProductInfoActivity deal = AppRun.follow(today, ProductInfoActivity.class);
		assertEquals(deals.get(1), deal.getIntent().getStringExtra("productid"));
	}

	@Test
	public void theCityButtonAndMoresFirstRowChangeTheCityAndReloadToday() {
		TabChange tabs = startPastGuide();
		TodayActivity today = today(tabs);
		// Clearing the log makes the first UserBehaviorData entry this test's first city change.
		ShadowLog.clear();

		TabChange.change_city_btn.performClick();
		View cities = today.findViewById(R.id.vk_citylist);
		// The list's visibility is read from its grandparent, the container that shows and hides
		// the city picker.
		assertEquals(View.VISIBLE, ((View) cities.getParent().getParent()).getVisibility());
		assertEquals("切换城市", TabChange.textView_Title.getText().toString());
		assertEquals("北京", ((ListView) cities).getAdapter().getItem(0));
		// back leaves the list without changing anything
		TabChange.back_btn.performClick();
		assertEquals(View.GONE, ((View) cities.getParent().getParent()).getVisibility());
		assertEquals(View.VISIBLE, TabChange.change_city_btn.getVisibility());

		TabChange.change_city_btn.performClick();
		// Choosing Shanghai sets cityId "2", renames the button and reloads the banner from
		// Shanghai's deals.
		pickCity(today.findViewById(R.id.today_layout), "上海");
		assertEquals("2", CityList.cityId);
		assertEquals("上海", TabChange.change_city_btn.getText().toString());
		assertEquals(View.VISIBLE, TabChange.change_city_btn.getVisibility());
		List<String> deals = banner(today);
		assertFalse(deals.isEmpty());
		assertTrue(SHANGHAI.containsAll(deals));
		assertEquals("changeCity:上海", ShadowLog.getLogsForTag("UserBehaviorData").get(0).msg);

		// Tab 4 is More; its first row names the current city.
		TabChange.tabHost.setCurrentTab(4);
		MoreActivity more = (MoreActivity) tabs.getLocalActivityManager().getCurrentActivity();
		ListView rows = (ListView) more.findViewById(R.id.more_list);
		assertEquals("切换城市-上海", AppRun.texts(rows.getAdapter().getView(0, null, rows)).get(0));
		rows.performItemClick(null, 0, 0);
		assertEquals("切换城市", TabChange.textView_Title.getText().toString());
		// Picking from More returns to tab 0 and reloads Today, so the banner is read again on the
		// Today activity.
		pickCity(more.findViewById(R.id.layout_more), "北京");
		assertEquals(0, TabChange.tabHost.getCurrentTab());
		assertEquals("1", CityList.cityId);
		assertEquals("北京", TabChange.change_city_btn.getText().toString());
		assertTrue(BEIJING.containsAll(banner(today)));
		assertEquals("切换城市-北京", AppRun.texts(rows.getAdapter().getView(0, null, rows)).get(0));
		// Each change logs one entry in order: Shanghai first, then Beijing.
		assertEquals("changeCity:北京", ShadowLog.getLogsForTag("UserBehaviorData").get(1).msg);
	}

	@Test
	public void eachGuideOpensOnTheFirstVisitOnly() {
		TabChange tabs = AppRun.start();
		AppGuideActivity guide = AppRun.follow(today(tabs), AppGuideActivity.class);
		// The first visit opens guide picture 1, whose background is reference_main; a tap on it
		// finishes the guide.
		assertEquals(1, guide.getIntent().getIntExtra("pic", 0));
		View picture = ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.reference_main, shadowOf(picture.getBackground()).getCreatedFromResId());
		picture.performClick();
		assertTrue(guide.isFinishing());

		TabChange.tabChange.findViewById(R.id.title_btn_group).performClick();
		// The first tap on the group button opens guide 9; once the search window is hidden, a
		// second tap opens nothing.
		assertEquals(9, AppRun.follow(today(tabs), AppGuideActivity.class).getIntent().getIntExtra("pic", 0));
		TabChange.mSearchWindow.hideSearchWindow();
		TabChange.tabChange.findViewById(R.id.title_btn_group).performClick();
		assertNull(shadowOf(today(tabs)).peekNextStartedActivity());

		// the app started again: no guide
		tabs = AppRun.start();
		AppRun.waitFor(() -> true);
		assertNull(shadowOf(today(tabs)).peekNextStartedActivity());
	}

	@Test
	public void backAtTheRootAsksThenCommitsTheCacheAndEndsTheApp() throws Exception {
		TodayActivity today = today(startPastGuide());
		AlertDialog ask = answerBack(today);
		assertEquals("是否退出应用？", shadowOf(ask).getMessage().toString());
		// Declining closes the dialog and leaves the process alive.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRun.waitFor(() -> !ask.isShowing());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

		answerBack(today).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
		// Exiting writes the request cache; Beijing's category request, cityid=1, must be among
		// the saved entries.
		File saved = new File(VKShareCache.getFileCachePath(VKShareCache.FILECACHE_PATH), "cache.plist");
		assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8)
				.contains(HttpConnect.baseUrl + "m=Android&a=cateInfo2&cityid=1"));
	}

	@Test
	public void offlineTheNextStartUsesTheCacheTheLastRunSaved() {
		TodayActivity today = today(startPastGuide());
		answerBack(today).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
		// a new process: nothing in memory, and no network
		CityList.getInstance().cleanCityList();
		CityList.isLoadCityList = false;
		for (int i = 0; i < 6; i++) {
			CityCataList.getInstance().setCateNum(i, "0");
		}
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both networks are reported disconnected, so the next start can only read the saved
		// cache.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		}

		today = today(AppRun.start());
		// "4" is Beijing's category 1 count, and the ten cities also come back from the cache.
		assertEquals("4", CityCataList.getInstance().getCategorynum(1));
		TabChange.change_city_btn.performClick();
		assertEquals(10, ((ListView) today.findViewById(R.id.vk_citylist)).getAdapter().getCount());
	}

	@Test
	public void theLocatedCityIsTheCurrentOneAndAnUnknownOneFallsBackToBeijing() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// A GPS fix is set, but CityGeocoder.city alone decides the city it resolves to.
		here.setLatitude(31.230);
		here.setLongitude(121.473);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		InitLocation.mSelf = null;
		CityGeocoder.city = "上海市";
		TodayActivity today = today(startPastGuide());
		// "上海市" resolves to Shanghai's id "2", while the button shows the name exactly as the
		// geocoder returned it.
		assertEquals("2", CityList.cityId);
		assertEquals("上海市", TabChange.change_city_btn.getText().toString());
		assertTrue(SHANGHAI.containsAll(banner(today)));
		// Shanghai's running deals per category
		assertEquals("3", CityCataList.getInstance().getCategorynum(0));

		// A city outside the ten known ones falls back to Beijing, id "1".
		CityGeocoder.city = "拉萨市";
		today = today(AppRun.start());
		assertEquals("1", CityList.cityId);
		assertTrue(BEIJING.containsAll(banner(today)));
	}

	static int dot(TodayActivity today, int i) {
		// Returns the resource a dot's background came from, telling a highlighted dot from a
		// normal one.
		View dot = ((ViewGroup) today.findViewById(R.id.vk_page_control)).getChildAt(i);
		return shadowOf(dot.getBackground()).getCreatedFromResId();
	}

	@Test
	public void theBannerDotFollowsASwipeAndAShorterBannerStartsAtItsFirstDot() {
		TodayActivity today = today(startPastGuide());
		assertEquals(5, banner(today).size());
		assertEquals(R.drawable.page_highlight, dot(today, 0));
		View picture = ((ViewGroup) today.findViewById(R.id.vk_page_view)).getChildAt(0);
		// A drag from x=300 to x=100, 200 pixels left, moves the pager forward one picture.
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 5, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 5, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 5, 0));
		assertEquals(R.drawable.page_normal, dot(today, 0));
		assertEquals(R.drawable.page_highlight, dot(today, 1));

		// 南京 has one running deal
		TabChange.change_city_btn.performClick();
		pickCity(today.findViewById(R.id.today_layout), "南京");
		// Nanjing's banner has one picture, and its only dot is highlighted even though dot 1 was
		// highlighted before the switch.
		assertEquals(Arrays.asList("139"), banner(today));
		assertEquals(R.drawable.page_highlight, dot(today, 0));
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void todaysIconsKeepToTheirConfiguredSizeOnADenseScreen() {
		final View path = today(startPastGuide()).findViewById(R.id.vk_path_view);
		final View icon = path.findViewById(0).findViewById(R.id.vk_path_child_image);
		AppRun.waitFor(() -> icon.getWidth() > 0);
		// 48x48 at mdpi, 72x72 here, within 50x50
		assertEquals(Arrays.asList(50, 50), Arrays.asList(icon.getWidth(), icon.getHeight()));
		path.findViewById(R.id.vk_group_btn).performClick();
		// After the group button, the icon changes; this waits until it is no longer 50 wide
		// before checking the new bounds.
		AppRun.waitFor(() -> icon.getWidth() != 50);
		// 90x45 at mdpi, 135x68 here, within 90x45
		assertTrue(icon.getWidth() <= 90 && icon.getHeight() == 45);
	}
}
