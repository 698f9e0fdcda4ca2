package com.lorbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbevex.activitytab.NearbyActivity;
import com.lorbevex.activitytab.ProductInfoActivity;
import com.lorbevex.map.BDMapActivity;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import com.lorbevex.custom.RTPullListView;
import com.lorbevex.data.CityList;
import com.lorbevex.map.InitLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NearbyTest.BeijingGeocoder.class)
public class NearbyTest {

	/** Android's Geocoder as the location stand-in asks it: every point is in 北京. */
	@Implements(Geocoder.class)
	public static class BeijingGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address a = new Address(Locale.CHINA);
			a.setLocality("北京");
			a.setAddressLine(0, "北京市东城区东长安街" + Math.round(latitude * 1000) % 100 + "号");
			a.setLatitude(latitude);
			a.setLongitude(longitude);
			List<Address> list = new ArrayList<Address>();
			list.add(a);
			return list;
		}
	}

	@BeforeClass
	public static void server() {
		AppRun.server();
	}

	@Before
	public void fresh() {
		// the location service and its fix belong to the app run of each test
		InitLocation.mSelf = null;
		CityList.isGetLocCity = false;
	}

	static void locateAt(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	static List<String> pids(NearbyActivity nearby) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < nearby.productListArray.size(); i++) {
			out.add(nearby.productListArray.get(i).getProductID());
		}
		return out;
	}

	/** The rows as the list draws them: description and distance. */
	static List<String> rows(NearbyActivity nearby) {
		List<String> out = new ArrayList<String>();
		ListView list = nearby.mListView;
		for (int i = 0; i < nearby.itemListAdapter.getCount(); i++) {
			View row = nearby.itemListAdapter.getView(i, null, list);
			out.add(((TextView) row.findViewById(R.id.distance)).getText().toString());
		}
		return out;
	}

	static NearbyActivity nearbyTab() {
		TabChange tabs = AppRun.start();
		C_SYSTEM_SETTING.saveShowGuide(tabs, "nearby", true);
		TabChange.tabHost.setCurrentTab(1);
		final NearbyActivity nearby = (NearbyActivity) tabs.getLocalActivityManager().getCurrentActivity();
		AppRun.waitFor(() -> nearby.itemListAdapter != null && !nearby.isRequstingNearbyData);
		return nearby;
	}

	@Test
	public void nearbyListsDealsNearestFirst() {
		locateAt(39.917, 116.406);
		final NearbyActivity nearby = nearbyTab();
		System.out.println(pids(nearby) + " " + rows(nearby));
		// 500 m
		nearby.findViewById(R.id.vk_select_btn0).performClick();
		ExpandableListView choices = (ExpandableListView) nearby.findViewById(R.id.vk_select_list);
		choices.performItemClick(null, 0, 0);
		AppRun.waitFor(() -> nearby.productListArray.size() == 2);
		System.out.println(pids(nearby) + " " + rows(nearby));
		// pull down and let go
		RTPullListView list = (RTPullListView) nearby.mListView;
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 20; y <= 400; y += 20)
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, 100, 400, 0));
		AppRun.waitFor(() -> nearby.productListArray.size() > 2);
		System.out.println(pids(nearby) + " " + rows(nearby));
		nearby.mListView.findViewWithTag(1000).performClick();
		AppRun.waitFor(() -> nearby.mListView.findViewWithTag(1000) == null);
		System.out.println(pids(nearby) + " " + rows(nearby));
		nearby.mListView.performItemClick(null, 1, 0);
		com.lorbevex.activitytab.ProductInfoActivity info = AppRun.follow(nearby, com.lorbevex.activitytab.ProductInfoActivity.class);
		System.out.println(info.getIntent().getStringExtra("productid"));
	}

	static BDMapActivity mapFromNearby() {
		final NearbyActivity nearby = nearbyTab();
		C_SYSTEM_SETTING.saveShowGuide(nearby, "shop", true);
		TabChange.btn_right.performClick();
		BDMapActivity m = AppRun.follow(nearby, BDMapActivity.class);
		System.out.println("AFTER FOLLOW " + m.findViewById(R.id.bmapView).getWidth());
		return m;
	}

	static void tap(MapView map, GeoPoint at) {
		Point p = map.getProjection().toPixels(at, null);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
	}

	static int pins(MapView map) {
		int n = 0;
		for (Overlay o : map.getOverlays())
			if (o instanceof BDMapActivity.PinView)
				n++;
		return n;
	}

	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapShowsShopPins() {
		locateAt(39.917, 116.406);
		final BDMapActivity mapScreen = mapFromNearby();
		final MapView map = (MapView) mapScreen.findViewById(R.id.bmapView);
		AppRun.waitFor(() -> pins(map) > 0);
		System.out.println(pins(map) + " " + toast() + " " + ((TextView) mapScreen.findViewById(R.id.page_num_text)).getText());
		// 3 km
		mapScreen.findViewById(R.id.vk_select_btn0).performClick();
		((ExpandableListView) mapScreen.findViewById(R.id.vk_select_list)).performItemClick(null, 3, 0);
		AppRun.waitFor(() -> pins(map) == 4);
		System.out.println(pins(map) + " " + toast() + " " + mapScreen.mMapRequestModel);
		// keyword
		mapScreen.findViewById(R.id.map_refresh).performClick();
		((EditText) mapScreen.findViewById(R.id.bdmap_search_edittext)).setText("涮肉");
		mapScreen.findViewById(R.id.bdmap_searchButton).performClick();
		AppRun.waitFor(() -> pins(map) == 1);
		System.out.println(pins(map) + " " + toast() + " " + ((TextView) mapScreen.findViewById(R.id.map_titlename)).getText());
		tap(map, new GeoPoint(39918600, 116407520));
		AppRun.waitFor(() -> true);
		View pop = mapScreen.findViewById(R.id.vk_map_product_list);
		System.out.println(AppRun.texts((View) pop.getParent()));
		((ExpandableListView) pop).performItemClick(null, 1, 0);
		ProductInfoActivity info = AppRun.follow(mapScreen, ProductInfoActivity.class);
		System.out.println(info.getIntent().getExtras());
	}

	@Test
	public void shakeReloadsAroundTheMapCentre() {
		locateAt(39.917, 116.406);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// the device can play the shake sound
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.shake_sound_male),
				new ShadowMediaPlayer.MediaInfo());
		final BDMapActivity mapScreen = mapFromNearby();
		final MapView map = (MapView) mapScreen.findViewById(R.id.bmapView);
		AppRun.waitFor(() -> pins(map) > 0);
		System.out.println("ZOOM " + org.robolectric.util.ReflectionHelpers.getField(map, "zoom"));
		for (Overlay o : map.getOverlays()) if (o instanceof BDMapActivity.PinView) System.out.println("PIN " + map.getProjection().toPixels(((com.baidu.mapapi.OverlayItem) ((java.util.List) org.robolectric.util.ReflectionHelpers.getField(o, "items")).get(0)).getPoint(), null));
		System.out.println("MAP " + map.getMapCenter().getLatitudeE6() + "," + map.getMapCenter().getLongitudeE6() + " " + map.getWidth() + "x" + map.getHeight() + " " + map.getProjection().toPixels(new GeoPoint(39917000, 116406000), null) + map.getProjection().toPixels(new GeoPoint(39927000, 116416000), null));
		// drag the map
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int x = 110; x <= 300; x += 10)
			map.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 100, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 300, 100, 0));
		GeoPoint centre = map.getMapCenter();
		AppRun.waitFor(() -> toast().startsWith("摇一摇"));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 20, 15, 9.8f }).build());
		try { AppRun.waitFor(() -> toast().startsWith("总共")); } finally { System.out.println("TOAST " + toast() + " " + mapScreen.mMapRequestModel + " " + map.getMapCenter().getLatitudeE6() + "," + map.getMapCenter().getLongitudeE6()); }
		System.out.println(centre.getLatitudeE6() + " " + centre.getLongitudeE6() + " " + mapScreen.mMapRequestModel + " " + toast());
	}
}
