/*
 * Robolectric tests for the nearby deals list and the map screen it opens, run against the server
 * AppRun starts once per class. Most tests first put a GPS fix at LAT, LON into the shadow
 * LocationManager and start the app. They then open tab 1 and wait with AppRun.waitFor for rows or
 * pins, which arrive after the screen opens. BeijingGeocoder answers every address lookup, so the
 * addresses shown and saved follow from a latitude. Helpers turn screens into checkable values
 * (product ids, row distances, pin counts, popup shop names, toast texts), while drag and tap feed
 * synthetic MotionEvents to a view.
 */
package com.lorbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.lorbevex.activitytab.NearbyActivity;
import com.lorbevex.activitytab.ProductInfoActivity;
import com.lorbevex.custom.VKPopProductList;
import com.lorbevex.data.CityList;
import com.lorbevex.data.ProductNearList;
import com.lorbevex.data.VKItemUtils;
import com.lorbevex.map.AsyncTimeTask;
import com.lorbevex.map.BDMapActivity;
import com.lorbevex.map.InitLocation;
import com.lorbevex.map.ShakeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Deals near me: the list, its keyword search, the map with pins and shake, saved addresses, the route to a shop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NearbyTest.BeijingGeocoder.class)
public class NearbyTest {

	/** Android's Geocoder, as the location and search stand-ins ask it: every point is in 北京, on a street numbered by its latitude. */
	@Implements(Geocoder.class)
	public static class BeijingGeocoder {
		/**
		 * maxResults is not used: every call gives exactly one address.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address a = new Address(Locale.CHINA);
			a.setLocality("北京");
			// The street number is the latitude in thousandths, rounded, modulo 100: 39.917 gives
			// 39917, so 17号, the number the saved-address list shows for the fix at LAT.
			a.setAddressLine(0, "北京市东城区东长安街" + Math.round(latitude * 1000) % 100 + "号");
			List<Address> list = new ArrayList<Address>();
			list.add(a);
			return list;
		}
	}

	// shops 1 (涮肉, 0.22 km away), 5 (1.03 km) and 3 (1.87 km) are within 2 km of here
	static final double LAT = 39.917, LON = 116.406;
	/**
	 * GeoPoint takes microdegrees: 39918600 is 39.9186° north, putting shop 1 just north-east of
	 * the fix, while SHOP3 at 116.38403 lies west of it.
	 */
	static final GeoPoint SHOP1 = new GeoPoint(39918600, 116407520);
	static final GeoPoint SHOP3 = new GeoPoint(39916800, 116384030);

	@BeforeClass
	public static void server() {
		AppRun.server();
	}

	@Before
	public void fresh() {
		// the location service and the fix belong to each test's own app run
		InitLocation.mSelf = null;
		CityList.isGetLocCity = false;
	}

	static void locateAt(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The fix is stored as the last known GPS location, so it has to be in place before the
		// nearby screen asks for it; withoutALocationNearbyWaitsThenLoads shows the list waiting
		// when none is set.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	static NearbyActivity nearbyTab() {
		TabChange tabs = AppRun.start();
		// The nearby guide flag is saved before the tab opens, the way mapFromNearby does for the
		// map's shop and address guides.
		C_SYSTEM_SETTING.saveShowGuide(tabs, "nearby", true);
		TabChange.tabHost.setCurrentTab(1);
		return (NearbyActivity) tabs.getLocalActivityManager().getCurrentActivity();
	}

	static NearbyActivity loadedNearbyTab() {
		final NearbyActivity nearby = nearbyTab();
		// Rows arrive after the tab opens, so tests that need them wait for the first.
		AppRun.waitFor(() -> nearby.productListArray.size() > 0);
		return nearby;
	}

	static List<String> pids(NearbyActivity nearby) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < nearby.productListArray.size(); i++) {
			out.add(nearby.productListArray.get(i).getProductID());
		}
		return out;
	}

	/** The distance each row shows. */
	static List<String> distances(NearbyActivity nearby) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < nearby.itemListAdapter.getCount(); i++) {
			// Rows are rendered from the adapter with no recycled view, so the distance text comes
			// straight from each row's binding.
			View row = nearby.itemListAdapter.getView(i, null, nearby.mListView);
			out.add(((TextView) row.findViewById(R.id.distance)).getText().toString());
		}
		return out;
	}

	/**
	 * A drag is a DOWN at the start, ten MOVEs at tenths of the way and an UP at the end 200 ms
	 * later; from (100,10) to (100,600) each step moves 59 px. Equal start and end points make it
	 * a tap.
	 */
	static void drag(View v, int x0, int y0, int x1, int y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** The texts of the toasts shown since the last ShadowToast.reset(), in order. */
	static List<String> toasts() {
		List<String> out = new ArrayList<String>();
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			// The text is read from each toast's shadow field; String.valueOf turns a null text
			// into the string null rather than throwing.
			out.add(String.valueOf((Object) ReflectionHelpers.getField(Shadow.extract(t), "text")));
		}
		return out;
	}

	/**
	 * A prefix match, so toasts that carry a count, such as 总共为您找到3个团购信息!, are found by their
	 * fixed start.
	 */
	static boolean shown(String start) {
		for (String t : toasts()) {
			if (t.startsWith(start)) {
				return true;
			}
		}
		return false;
	}

	static BDMapActivity mapFromNearby() {
		NearbyActivity nearby = loadedNearbyTab();
		C_SYSTEM_SETTING.saveShowGuide(nearby, "shop", true);
		C_SYSTEM_SETTING.saveShowGuide(nearby, "myaddress", true);
		// The title bar's right button opens the map from the nearby list, once the guide flags
		// above are saved.
		TabChange.btn_right.performClick();
		final BDMapActivity mapScreen = AppRun.follow(nearby, BDMapActivity.class);
		// The map is ready once its first pin overlay is present.
		AppRun.waitFor(() -> pins(map(mapScreen)) > 0);
		return mapScreen;
	}

	static MapView map(BDMapActivity mapScreen) {
		return (MapView) mapScreen.findViewById(R.id.bmapView);
	}

	static int pins(MapView map) {
		int n = 0;
		for (Overlay o : map.getOverlays()) {
			// Only pin overlays count; route overlays on the same map are left out.
			if (o instanceof BDMapActivity.PinView) {
				n++;
			}
		}
		return n;
	}

	static void tap(MapView map, GeoPoint at) {
		// The shop's pixel comes from the map's projection, so the tap follows the current zoom
		// and centre; DOWN and UP come 50 ms apart at one spot, 5 px above it.
		Point p = map.getProjection().toPixels(at, null);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
		// An always-true wait serves throughout as a settle step after an action, before its
		// result is read.
		AppRun.waitFor(() -> true);
	}

	static RouteOverlay route(MapView map) {
		for (Overlay o : map.getOverlays()) {
			if (o instanceof RouteOverlay) {
				return (RouteOverlay) o;
			}
		}
		// Null when no route is shown, which the route test polls for.
		return null;
	}

	/** The shops the pin popup lists. */
	static List<String> popupShops(BDMapActivity mapScreen) {
		// The popup is the parent of its list view, and each group in it holds its shop under the
		// key obj.
		VKPopProductList pop = (VKPopProductList) mapScreen.findViewById(R.id.vk_map_product_list).getParent();
		List<String> out = new ArrayList<String>();
		for (HashMap<String, ProductNearList> group : pop.mGroupSource) {
			out.add(group.get("obj").getShopName());
		}
		return out;
	}

	static String text(BDMapActivity mapScreen, int id) {
		return ((TextView) mapScreen.findViewById(id)).getText().toString();
	}

	@Test
	public void nearbyListsDealsNearestFirstWithFiltersRefreshAndMore() {
		locateAt(LAT, LON);
		final NearbyActivity nearby = loadedNearbyTab();
		assertEquals("附近团购", TabChange.textView_Title.getText().toString());
		// Nearest first: 101 and 110 are both at shop 1, 106 and 111 at shop 5, 104 at shop 3,
		// hence the distances in pairs. Below a kilometre they read in metres with one decimal,
		// above it in kilometres with two.
		assertEquals(Arrays.asList("101", "110", "106", "111", "104"), pids(nearby));
		assertEquals(Arrays.asList("220.0米", "220.0米", "1.03公里", "1.03公里", "1.87公里"), distances(nearby));

		// distance: 500米
		nearby.findViewById(R.id.vk_select_btn0).performClick();
		((ExpandableListView) nearby.findViewById(R.id.vk_select_list)).performItemClick(null, 0, 0);
		// The first distance item, 500米, keeps only shop 1's two deals.
		AppRun.waitFor(() -> nearby.productListArray.size() == 2);
		assertEquals(Arrays.asList("101", "110"), pids(nearby));
		assertEquals("500米", ((TextView) nearby.findViewById(R.id.vk_select_btn0)).getText().toString());

		// pull down and let go: the list is asked for again
		drag(nearby.mListView, 100, 10, 100, 600);
		// The reload brings all five rows back.
		AppRun.waitFor(() -> nearby.productListArray.size() == 5);

		// "load more": the next page is empty, so the footer goes and the rows stay
		nearby.mListView.findViewWithTag(1000).performClick();
		// The wait ends when the footer tagged 1000 is gone; the request then holds pageid 2, the
		// page that came back empty.
		AppRun.waitFor(() -> nearby.mListView.findViewWithTag(1000) == null);
		assertEquals("2", nearby.mListRequestModel.get("pageid"));
		assertEquals(5, nearby.itemListAdapter.getCount());

		// Position 1, the first row past the header, is 101.
		nearby.mListView.performItemClick(null, 1, 0);
		ProductInfoActivity info = AppRun.follow(nearby, ProductInfoActivity.class);
		assertEquals("101", info.getIntent().getStringExtra("productid"));

		// 休闲娱乐 with 500米 still chosen: no such deal is that near, so the empty view shows
		nearby.findViewById(R.id.vk_select_btn1).performClick();
		final ExpandableListView select = (ExpandableListView) nearby.findViewById(R.id.vk_select_list);
		AppRun.waitFor(() -> select.getVisibility() == View.VISIBLE);
		// The child's flat position is computed from group 2, child 0, since it depends on which
		// groups are expanded above it.
		select.expandGroup(2);
		select.performItemClick(null, select.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
		AppRun.waitFor(() -> AppRun.showsEmpty(nearby.mListView));
		// Both filters are in the request together: the distance choice survived the category
		// choice.
		assertEquals("500", nearby.mListRequestModel.get("distance"));
		assertEquals("2", nearby.mListRequestModel.get("cate_pid"));
	}

	@Test
	public void nearbyKeywordSearchListsMatchingDeals() {
		locateAt(LAT, LON);
		final NearbyActivity nearby = loadedNearbyTab();
		// The search button sits in TabChange's title bar, not in the nearby screen.
		View search = TabChange.tabChange.findViewById(R.id.title_btn_group);
		assertEquals(View.VISIBLE, search.getVisibility());
		search.performClick();
		View bar = nearby.findViewById(R.id.mainlist_search_edittext);
		assertEquals(View.INVISIBLE, nearby.findViewById(R.id.mainlist_voicesearchButton).getVisibility());
		((EditText) bar).setText("  ");
		nearby.findViewById(R.id.mainlist_searchButton).performClick();
		// Spaces alone count as no input.
		assertTrue(ShadowToast.showedToast("请输入内容"));

		((EditText) bar).setText("炸酱面");
		nearby.findViewById(R.id.mainlist_searchButton).performClick();
		AppRun.waitFor(() -> nearby.productListArray.size() == 1);
		assertEquals(Arrays.asList("110"), pids(nearby));
		// Only 110 matches, at shop 1's 220 metres.
		assertEquals(Arrays.asList("220.0米"), distances(nearby));

		// right after it, a keyword no deal has: the empty view, not 110 again
		search.performClick();
		ViewGroup screen = (ViewGroup) nearby.findViewById(R.id.today_layout);
		// The second search is typed into the newest bar, the last child added to the screen's
		// layout, not into the first bar.
		View again = screen.getChildAt(screen.getChildCount() - 1);
		((EditText) again.findViewById(R.id.mainlist_search_edittext)).setText("潜水");
		again.findViewById(R.id.mainlist_searchButton).performClick();
		AppRun.waitFor(() -> AppRun.showsEmpty(nearby.mListView));
		// Empty, so no rows from the previous search remain behind the empty view.
		assertTrue(nearby.productListArray.isEmpty());
	}

	@Test
	public void mapShowsShopPinsFiltersSearchesAndOpensADeal() {
		locateAt(LAT, LON);
		final BDMapActivity mapScreen = mapFromNearby();
		final MapView map = map(mapScreen);
		assertEquals(3, pins(map));
		// The message argument makes a failing check print every toast shown.
		assertTrue(toasts().toString(), ShadowToast.showedToast("总共为您找到3个团购信息!"));
		// All three shops fit on the first page, so the label reads 1 to 3.
		assertEquals("第1-3家", text(mapScreen, R.id.page_num_text));

		// distance: 3千米 adds shop 2
		mapScreen.findViewById(R.id.vk_select_btn0).performClick();
		((ExpandableListView) mapScreen.findViewById(R.id.vk_select_list)).performItemClick(null, 3, 0);
		// Position 3 in the distance list is 3千米, which reaches shop 2 as well.
		AppRun.waitFor(() -> pins(map) == 4);
		assertTrue(toasts().toString(), ShadowToast.showedToast("总共为您找到4个团购信息!"));

		// keyword
		mapScreen.findViewById(R.id.map_refresh).performClick();
		((EditText) mapScreen.findViewById(R.id.bdmap_search_edittext)).setText("涮肉");
		mapScreen.findViewById(R.id.bdmap_searchButton).performClick();
		// The keyword leaves shop 1 alone, and the title names it after 附近.
		AppRun.waitFor(() -> pins(map) == 1);
		assertEquals("附近 涮肉", text(mapScreen, R.id.map_titlename));

		tap(map, SHOP1);
		View pop = mapScreen.findViewById(R.id.vk_map_product_list);
		// Tapping shop 1's pin shows the popup, the parent of its list view.
		assertEquals(View.VISIBLE, ((View) pop.getParent()).getVisibility());
		List<String> shown = AppRun.texts((View) pop.getParent());
		assertTrue(shown.toString(), shown.contains("老北京涮肉(王府井店)") && shown.contains("88元"));
		((ExpandableListView) pop).performItemClick(null, 1, 0);
		// With one shop in the popup, flat position 1 can only be a deal under it; the deal opens
		// with that shop's id in shopids.
		ProductInfoActivity info = AppRun.follow(mapScreen, ProductInfoActivity.class);
		assertEquals("101", info.getIntent().getStringExtra("productid"));
		assertEquals("1", info.getIntent().getStringExtra("shopids"));
	}

	/** The device's accelerometer, and the shake sound it can play. */
	static Sensor shakeable(SensorManager sensors) {
		// The accelerometer is added and the shake sound's media info registered before the map
		// starts, so the detector finds a sensor and Robolectric's media player knows the sound's
		// source.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.shake_sound_male), new ShadowMediaPlayer.MediaInfo());
		return accelerometer;
	}

	@Test
	public void shakeReloadsAroundTheMapCentre() {
		locateAt(LAT, LON);
		final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = shakeable(sensors);
		final BDMapActivity mapScreen = mapFromNearby();
		MapView map = map(mapScreen);

		// move the map west, then hold still for two seconds
		drag(map, 100, 200, 200, 200);
		// Dragging 100 px to the right moves the centre west, so its longitude falls below the
		// fix's 116406000 microdegrees, as the last line checks.
		final GeoPoint centre = map.getMapCenter();
		// its shake detector starts listening to the accelerometer
		AppRun.waitFor(() -> ReflectionHelpers.getField(mapScreen, "shakeManager") != null
				&& shadowOf(sensors).hasListener((ShakeManager) ReflectionHelpers.getField(mapScreen, "shakeManager")));
		assertTrue(ShadowToast.showedToast("摇一摇获取附近团购信息"));
		// Cleared so that the count toast waited for below comes from the shake's reload.
		ShadowToast.reset();
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 20, 15, 9.8f }).build());
		// The request coordinates are the centre in degrees as strings: 39917000 / 1E6 gives
		// 39.917.
		AppRun.waitFor(() -> String.valueOf(centre.getLatitudeE6() / 1E6).equals(mapScreen.mMapRequestModel.get("lat")));
		assertEquals(String.valueOf(centre.getLongitudeE6() / 1E6), mapScreen.mMapRequestModel.get("lng"));
		AppRun.waitFor(() -> shown("总共为您找到"));
		assertTrue(centre.getLongitudeE6() < 116406000);
	}

	@Test
	public void savedAddressesLoadTheirDealsAndAreReadBackOnTheNextStart() {
		locateAt(LAT, LON);
		BDMapActivity mapScreen = mapFromNearby();
		MapView map = map(mapScreen);
		View mapLayout = mapScreen.findViewById(R.id.map_layout);
		mapScreen.findViewById(R.id.address_drag).performClick();
		AppRun.waitFor(() -> true);
		// The address panel slides the map layout left, so its left edge goes negative.
		assertTrue(mapLayout.getLeft() < 0);
		ListView rows = (ListView) mapScreen.findViewById(android.R.id.list);
		// The rows begin with the fix's address, street 17 from BeijingGeocoder, then slot 0 named
		// 常用地址0, with no address and its edit button.
		assertEquals(Arrays.asList("我的位置", "当前位置：北京市东城区东长安街17号", "常用地址0", "无", "修改"),
				AppRun.texts(rows).subList(0, 5));
		// a tap on VKScrollView, the strip left of the list, closes it
		View strip = mapScreen.findViewById(R.id.vk_address_bk);
		drag(strip, 50, 200, 50, 200);
		AppRun.waitFor(() -> true);
		// A left edge of 0 means the map is back in place and the panel closed.
		assertEquals(0, mapLayout.getLeft());

		// slot 0: 修改, drag the pin to 50 px east and 90 px south of the centre, name it, 保存
		mapScreen.findViewById(R.id.address_drag).performClick();
		AppRun.waitFor(() -> true);
		// Child 1 of the list is slot 0's row, which holds its edit button.
		rows.getChildAt(1).findViewById(R.id.vk_address_change).performClick();
		AppRun.waitFor(() -> true);
		assertEquals("添加常用地址", text(mapScreen, R.id.map_titlename));
		Point at = map.getProjection().toPixels(map.getMapCenter(), null);
		// The target point is worked out before the drag, while the projection still matches the
		// map the pin is dropped on; the drag starts 10 px above the centre.
		GeoPoint placed = map.getProjection().fromPixels(at.x + 50, at.y + 90);
		drag(map, at.x, at.y - 10, at.x + 50, at.y + 90);
		AppRun.waitFor(() -> true);
		((EditText) mapScreen.findViewById(R.id.vk_address_add)).setText("公司");
		mapScreen.findViewById(R.id.map_sure).performClick();
		// Once saved, slot 0 shows the geocoded address, which here always begins with 北京市.
		AppRun.waitFor(() -> AppRun.texts(rows).get(3).startsWith("北京市"));
		SharedPreferences saved = mapScreen.getSharedPreferences("map_address", Context.MODE_PRIVATE);
		assertEquals("公司", saved.getString("name0", null));
		// Coordinates are stored as degree strings, with 0.0002° of slack between the point worked
		// out and the one saved.
		assertEquals(placed.getLatitudeE6() / 1E6, Double.parseDouble(saved.getString("lat0", "0")), 0.0002);
		assertEquals(placed.getLongitudeE6() / 1E6, Double.parseDouble(saved.getString("lon0", "0")), 0.0002);
		String address = saved.getString("address0", null);
		assertEquals(AppRun.texts(rows).get(3), address);

		// tapping it loads the deals around it
		ShadowToast.reset();
		// Tapping slot 0 puts its saved coordinates into the map request, matched to 0.000002°.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		AppRun.waitFor(() -> shown("总共为您找到"));
		assertEquals(Double.parseDouble(saved.getString("lat0", "0")), Double.parseDouble(mapScreen.mMapRequestModel.get("lat")), 0.000002);
		assertEquals(Double.parseDouble(saved.getString("lon0", "0")), Double.parseDouble(mapScreen.mMapRequestModel.get("lng")), 0.000002);

		// the next start shows it again
		while (shadowOf(mapScreen).getNextStartedActivity() != null) {
		}
		// The loop above empties the started-activity queue, so this new app run's map screen is
		// the one followed; the saved addresses persist in between as shared preferences.
		mapScreen = mapFromNearby();
		mapScreen.findViewById(R.id.address_drag).performClick();
		AppRun.waitFor(() -> true);
		List<String> again = AppRun.texts(mapScreen.findViewById(android.R.id.list));
		// Items 2 and 3 are slot 0's name and address, read back on the new start.
		assertEquals(Arrays.asList("公司", address), again.subList(2, 4));
	}

	@Test
	public void pinsCloserThan40PixelsShareOnePopup() {
		locateAt(LAT, LON);
		BDMapActivity mapScreen = mapFromNearby();
		MapView map = map(mapScreen);
		// at zoom 12 shop 5 lies 31 px from shop 1, shop 3 68 px
		map.getController().setZoom(12);
		tap(map, SHOP1);
		assertEquals(Arrays.asList("老北京涮肉(王府井店)", "丝域养发馆"), popupShops(mapScreen));
		tap(map, SHOP3);
		assertEquals(Arrays.asList("星光影城(西单店)"), popupShops(mapScreen));
	}

	@Test
	public void pagingPastTheLastPageKeepsThePinsAndItsPlace() {
		locateAt(LAT, LON);
		final BDMapActivity mapScreen = mapFromNearby();
		MapView map = map(mapScreen);
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			mapScreen.findViewById(R.id.page_next_btn).performClick();
			// Each press gets an empty page, which this toast reports.
			AppRun.waitFor(() -> ShadowToast.showedToast("附近没有团购，建议您换一个地方试试"));
			// page 2 is asked for each time: the empty page was not counted
			assertEquals("2", mapScreen.mMapRequestModel.get("pageid"));
			// The empty page changes neither the pins nor the page label.
			assertEquals(3, pins(map));
			assertEquals("第1-3家", text(mapScreen, R.id.page_num_text));
		}
		// an error answer without a data array gives no shops
		assertTrue(VKItemUtils.parsalJsonToNearproduct("{\"errcode\":\"2\",\"msg\":\"参数错误\"}").isEmpty());
	}

	@Test
	public void withoutALocationNearbyWaitsThenLoads() {
		// No fix is set here, so the tab opens with no location.
		NearbyActivity nearby = nearbyTab();
		AppRun.waitFor(() -> true);
		// The list's second text is the loading row, and the request model has no a entry yet.
		assertEquals(Arrays.asList("Loading..."), AppRun.texts(nearby.mListView).subList(1, 2));
		assertNull(nearby.mListRequestModel.get("a"));

		locateAt(LAT, LON);
		TabChange.tabHost.setCurrentTab(0);
		// Switching away and back makes the tab try again, now with the fix in place.
		TabChange.tabHost.setCurrentTab(1);
		AppRun.waitFor(() -> nearby.productListArray.size() > 0);
		assertEquals(Arrays.asList("101", "110", "106", "111", "104"), pids(nearby));
	}

	@Test
	public void routeToTheShopJoinsTheMapWithItsPin() {
		locateAt(LAT, LON);
		NearbyActivity nearby = loadedNearbyTab();
		// Position 3 is the third row, deal 106 at shop 5.
		nearby.mListView.performItemClick(null, 3, 0);
		final ProductInfoActivity info = AppRun.follow(nearby, ProductInfoActivity.class);
		AppRun.waitFor(() -> info.itemDetailAdapter != null && !info.itemDetailAdapter.isEmpty());
		View detail = info.itemDetailAdapter.getView(0, null, info.mListView);
		Button mapButton = (Button) detail.findViewById(R.id.detail_map_btn);
		// The map button is labelled with the shop's street address.
		assertEquals("东城区东单北大街32号", mapButton.getText().toString());
		mapButton.performClick();
		final BDMapActivity mapScreen = AppRun.follow(info, BDMapActivity.class);
		MapView map = map(mapScreen);
		AppRun.waitFor(() -> true);
		assertEquals("详细地址", text(mapScreen, R.id.map_titlename));
		assertEquals(View.VISIBLE, mapScreen.findViewById(R.id.bdmap_getWay_layout).getVisibility());
		assertEquals(1, pins(map));
		// The map centres on the shop's pin, within 10 microdegrees.
		assertEquals(39910500, map.getMapCenter().getLatitudeE6(), 10);
		assertEquals(116414570, map.getMapCenter().getLongitudeE6(), 10);

		int[] ways = { R.id.bdmap_choose_walk, R.id.bdmap_choose_bus, R.id.bdmap_choose_car };
		RouteOverlay last = null;
		for (int way : ways) {
			mapScreen.findViewById(way).performClick();
			final RouteOverlay before = last;
			AppRun.waitFor(() -> route(map) != null && route(map) != before);
			last = route(map);
			// Only the bus route is a transit overlay; walking and driving give plain route
			// overlays.
			assertEquals(way == R.id.bdmap_choose_bus, last instanceof TransitOverlay);
			// Two overlays, the pin and the route: each new route replaces the last one.
			assertEquals(2, map.getOverlays().size());
			assertEquals(1, pins(map));
		}

		// a shop whose reply has no cateid: its pin and each route still show
		Intent noCategory = new Intent(mapScreen.getIntent());
		// A copy of the intent without cateid opens a second map screen built directly.
		noCategory.removeExtra("cateid");
		BDMapActivity other = Robolectric.buildActivity(BDMapActivity.class, noCategory).setup().get();
		final MapView otherMap = map(other);
		AppRun.waitFor(() -> true);
		assertEquals(1, pins(otherMap));
		last = null;
		for (int way : ways) {
			other.findViewById(way).performClick();
			final RouteOverlay before = last;
			AppRun.waitFor(() -> route(otherMap) != null && route(otherMap) != before);
			last = route(otherMap);
			assertEquals(1, pins(otherMap));
		}
	}

	@Test
	public void leavingTheMapRightAfterAMoveStartsNoShake() {
		locateAt(LAT, LON);
		final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = shakeable(sensors);
		final NearbyActivity nearby = loadedNearbyTab();
		C_SYSTEM_SETTING.saveShowGuide(nearby, "shop", true);
		TabChange.btn_right.performClick();
		AppRun.waitFor(() -> shadowOf(nearby).peekNextStartedActivity() != null);
		// The map screen is built here rather than followed, which keeps its controller so the
		// test can take it down later.
		ActivityController<BDMapActivity> screen = Robolectric.buildActivity(BDMapActivity.class, shadowOf(nearby).getNextStartedActivity()).setup();
		final BDMapActivity mapScreen = screen.get();
		AppRun.waitFor(() -> pins(map(mapScreen)) > 0);

		// move the map and go back at once: the hint's timer is still running
		drag(map(mapScreen), 100, 200, 200, 200);
		mapScreen.findViewById(R.id.map_back).performClick();
		// Paused, stopped and destroyed right after the move, before the hint's timer has fired.
		screen.pause().stop().destroy();
		// timers run one after another: once one queued now has run, so has the hint's
		final boolean[] ran = { false };
		new AsyncTimeTask(0, 0, stamp -> ran[0] = true).execute(0);
		AppRun.waitFor(() -> ran[0]);
		// the gone screen does not listen for shakes, and one afterwards finds nothing to reload
		Object shake = ReflectionHelpers.getField(mapScreen, "shakeManager");
		// Either the detector was never created or it no longer listens.
		assertTrue(shake == null || !shadowOf(sensors).hasListener((ShakeManager) shake));
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 20, 15, 9.8f }).build());
		// A shake after the screen is gone must not reload anything or fail the test.
		AppRun.waitFor(() -> true);
	}
}
