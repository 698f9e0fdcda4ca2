/*
 * End-to-end tests of the event and people screens, driving real activities under Robolectric
 * against a server that AppRun starts once per class. A shadowed Geocoder and a GPS last-known
 * location place the device in Beijing, and a per-test reset clears location and login state so
 * each test starts logged out. The static helpers here are shared with EventsRulesTest: they open
 * a screen, follow the next started activity past guide screens, log in, hand a result back, read
 * list rows and avatars, catch a toast and call the server directly. Most steps click a view and
 * then wait on a flag, list size or text that the app fills in later, before asserting on it.
 */
package com.lorbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbevex.activitytab.AppGuideActivity;
import com.lorbevex.activitytab.AppointmentListActivity;
import com.lorbevex.activitytab.ChatWebActivity;
import com.lorbevex.activitytab.CrosseActivity;
import com.lorbevex.activitytab.EventActivity;
import com.lorbevex.activitytab.EventDetailActivity;
import com.lorbevex.activitytab.EventDetailManagerActivity;
import com.lorbevex.activitytab.InviteActivity;
import com.lorbevex.activitytab.InviteResultActivity;
import com.lorbevex.activitytab.InviteSecondActivity;
import com.lorbevex.activitytab.LoadingAdapter;
import com.lorbevex.activitytab.MessageListActivity;
import com.lorbevex.activitytab.MyLorbeVexActivity;
import com.lorbevex.activitytab.PageActivity;
import com.lorbevex.activitytab.ProductInfoActivity;
import com.lorbevex.activitytab.UserManagerActivity;
import com.lorbevex.activitytab.UserSpaceActivity;
import com.lorbevex.chat.ChatActivity;
import com.lorbevex.chat.ChatMsgEntity;
import com.lorbevex.custom.VKCircleImageButton;
import com.lorbevex.data.CityList;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.UserInfo;
import com.lorbevex.log.LogActivity;
import com.lorbevex.map.InitLocation;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIImpl;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J30–J38: events and people, run through the app against the backend's replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { EventsTest.BeijingGeocoder.class })
public class EventsTest {

	/** Android's Geocoder answers Beijing for any point. */
	@Implements(Geocoder.class)
	public static class BeijingGeocoder {
		/**
		 * Coordinates and maxResults are ignored. The reply is always a one-entry list whose
		 * locality is 北京, whatever point the app asks about.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address a = new Address(Locale.CHINA);
			a.setLocality("北京");
			a.setAddressLine(0, "北京市东城区东长安街");
			List<Address> list = new ArrayList<Address>();
			list.add(a);
			return list;
		}
	}

	@BeforeClass
	public static void server() {
		AppRun.server();
	}

	/** A fresh start on a device last seen in central Beijing; nobody is logged in. */
	@Before
	public void inBeijingLoggedOut() {
		// These statics outlive a test. Without clearing them, the located-city flag would already
		// be true when crosseTab and myTab wait on it.
		InitLocation.mSelf = null;
		CityList.isGetLocCity = false;
		Location l = new Location(LocationManager.GPS_PROVIDER);
		// The shadowed LocationManager hands out this fix as the GPS provider's last known
		// location. The geocoder shadow ignores the coordinates anyway.
		l.setLatitude(39.915);
		l.setLongitude(116.404);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		// The shared UserInfo singleton is marked logged out, so any screen needing a user first
		// sends the test to LogActivity.
		UserInfo.getInstance().setLogOut(true);
	}

	static CrosseActivity crosseTab(TabChange tabs) {
		// Switching tabs before the city is located would show a tab that has not started its
		// nearby request yet.
		AppRun.waitFor(() -> CityList.isGetLocCity);
		TabChange.tabHost.setCurrentTab(2);
		final CrosseActivity crosse = (CrosseActivity) tabs.getLocalActivityManager().getCurrentActivity();
		// The first nearby request must have both filled crossListArray and finished, so callers
		// read a complete first page.
		AppRun.waitFor(() -> crosse.crossListArray.size() > 0 && !crosse.isRequstingNearbyData);
		return crosse;
	}

	/** Logs in from the My tab's 登录 row and stays on the tab. */
	static MyLorbeVexActivity myTab(TabChange tabs, String name, String password) {
		AppRun.waitFor(() -> CityList.isGetLocCity);
		TabChange.tabHost.setCurrentTab(3);
		MyLorbeVexActivity my = (MyLorbeVexActivity) tabs.getLocalActivityManager().getCurrentActivity();
		((ListView) my.findViewById(R.id.my_list)).performItemClick(null, 2, 0);
		// The click on list position 2 above is what starts LogActivity; logIn follows it from
		// this activity.
		logIn(my, name, password);
		return my;
	}

	/** Logs in on the LogActivity that from started. */
	static void logIn(Activity from, String name, String password) {
		// The caller must already have clicked something that starts LogActivity from this screen;
		// follow takes that start past any guide screens.
		final LogActivity log = follow(from, LogActivity.class);
		((EditText) log.findViewById(R.id.logView_editText_name)).setText(name);
		((EditText) log.findViewById(R.id.logView_editText_password)).setText(password);
		log.findViewById(R.id.logView_button_login).performClick();
		// Login finishes asynchronously. Wait for the screen to finish, then check that the shared
		// UserInfo no longer reports logged out.
		AppRun.waitFor(() -> log.isFinishing());
		assertFalse(UserInfo.getInstance().isLogOut());
	}

	/** AppRun.follow, past the guide pictures a tab shows on its first visit. */
	static <T extends Activity> T follow(final Activity from, Class<T> type) {
		// The start may happen asynchronously, so wait until one is queued before peeking at it.
		AppRun.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		// peekNextStartedActivity leaves the queue as it is, while getNextStartedActivity removes
		// the head. Guide screens are dropped one by one, each time waiting for the next start,
		// until the head is something else, which AppRun.follow then takes.
		while (shadowOf(from).peekNextStartedActivity().getComponent().getClassName().equals(AppGuideActivity.class.getName())) {
			shadowOf(from).getNextStartedActivity();
			AppRun.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		}
		return AppRun.follow(from, type);
	}

	/** Finishes the screen the app started from caller, handing its result back as Android would. */
	static void returnResult(Activity caller, final Activity started) {
		// The result code and intent are only final once the started screen has finished.
		AppRun.waitFor(() -> started.isFinishing());
		ShadowActivity shadow = shadowOf(started);
		// receiveResult finds the request code that was used when started's intent was launched,
		// then calls the caller's onActivityResult with the result code and intent the started
		// screen set.
		shadowOf(caller).receiveResult(started.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setClass makes the bare intent explicit for type. setup drives the activity through
		// create, start, post-create, resume and visible before it is returned.
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	static EventDetailActivity detail(String tid) {
		// The organiser name stays empty until the event's data has arrived, so its text is the
		// signal that the screen is loaded.
		final EventDetailActivity detail = open(EventDetailActivity.class, new Intent().putExtra("eventid", tid));
		AppRun.waitFor(() -> text(detail, R.id.event_detail_name).length() > 0);
		return detail;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String title(Activity a, int titleBar) {
		// The title text lives in tv_id inside the given title-bar view.
		return ((TextView) a.findViewById(titleBar).findViewById(R.id.tv_id)).getText().toString();
	}

	/** The row of the list whose texts include text, as the list's adapter builds it. */
	static View row(ListView list, String text) {
		// Each position is built fresh with no recycled view, so header and footer positions are
		// searched too. The first row whose texts contain the text is returned.
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, list);
			if (AppRun.texts(v).contains(text))
				return v;
		}
		// The AssertionError names the missing text, so a missing row reads as a plain test
		// failure.
		throw new AssertionError(text + " not listed");
	}

	static List<List<String>> rows(ListView list) {
		List<List<String>> out = new ArrayList<List<String>>();
		ListAdapter adapter = list.getAdapter();
		// Header and footer positions are skipped by index. With one header, one footer and a
		// 5-position adapter, only positions 1 to 3 are read.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++)
			out.add(AppRun.texts(adapter.getView(i, null, list)));
		return out;
	}

	static View childNamed(ExpandableListView list, String name) {
		// Views come straight from the adapter, so groups need not be expanded. Every group's
		// children are built with isLastChild false and no recycled view, and the first match
		// wins.
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++)
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View v = adapter.getChildView(g, c, false, null, list);
				if (AppRun.texts(v).contains(name))
					return v;
			}
		throw new AssertionError(name + " not listed");
	}

	/** The participants' avatars an event's screen shows. */
	static int avatars(Activity detail) {
		// Only RelativeLayout children count; other views in the participants area, such as text,
		// are skipped.
		ViewGroup people = (ViewGroup) detail.findViewById(R.id.event_detail_peoples_bg);
		int n = 0;
		for (int i = 0; i < people.getChildCount(); i++)
			if (people.getChildAt(i) instanceof RelativeLayout)
				n++;
		return n;
	}

	static int avatarsIn(Activity a, int id) {
		ViewGroup people = (ViewGroup) a.findViewById(id);
		int n = 0;
		for (int i = 0; i < people.getChildCount(); i++)
			if (people.getChildAt(i) instanceof VKCircleImageButton)
				n++;
		return n;
	}

	static void toastAfter(Runnable click, String expected) {
		// Clearing earlier toasts keeps a toast from a previous step from ending the wait. The
		// latest toast after the click must carry exactly the expected text.
		ShadowToast.reset();
		click.run();
		AppRun.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	static String get(String path) {
		try {
			// Calls the same host the app uses and reads the whole reply as UTF-8. Tests use it
			// both to check server data and to change it behind the app's back. An IOException
			// becomes a test failure.
			return new String(new URL(HttpConnect.host + path).openStream().readAllBytes(), "UTF-8");
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	static void pickDate(Activity a, int button, Calendar day) {
		a.findViewById(button).performClick();
		// The click must have opened a DatePickerDialog; the latest dialog is cast without a
		// check.
		final DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, as updateDate expects, so the month is passed as is.
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// Only the positive button sets the date on the screen; the wait below ensures the dialog
		// has closed first.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(() -> !dialog.isShowing());
	}

	static void pull(ListView list) {
		// All events share one timestamp, so the gesture has no duration of its own.
		long t = SystemClock.uptimeMillis();
		// Down at y 10, moves in 100 px steps from 20 to 920, then up at 1000: a drag of nearly
		// 1000 px down the list.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 20; y <= 1000; y += 100)
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	@Test
	public void eventsNearbyOpenTheEventAndItsOrganiser() {
		TabChange tabs = AppRun.start();
		final CrosseActivity crosse = crosseTab(tabs);
		// On the Crosse tab the title bar reads 本地穿越 and its back button is labelled 筛选.
		assertEquals("本地穿越", TabChange.textView_Title.getText().toString());
		assertEquals("筛选", TabChange.back_btn.getText().toString());
		final ListView list = (ListView) crosse.findViewById(R.id.mListView1);
		View card = row(list, "周末一起涮肉，AA制");
		assertTrue(AppRun.texts(card).containsAll(List.of("品美食—老北京涮肉(王府井店)", "xiaoming", "男", "26", "AA制", "0.50公里")));
		assertTrue(AppRun.texts(row(list, "有人请我看电影吗")).containsAll(List.of("看电影—星光影城(西单店)", "lily", "女", "请我吧")));

		// there is no second page
		int cards = crosse.crossListArray.size();
		// The single footer is the list's last adapter position. After it is clicked the footer is
		// removed and the card count is unchanged, so no further cards came back.
		assertEquals(1, list.getFooterViewsCount());
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		AppRun.waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(cards, crosse.crossListArray.size());

		// On a card, crosse_ad opens the event, while crosse_ad_image opens its organiser's space
		// with that user's uid.
		card.findViewById(R.id.crosse_ad).performClick();
		final EventDetailActivity detail = follow(crosse, EventDetailActivity.class);
		AppRun.waitFor(() -> text(detail, R.id.event_detail_name).length() > 0);
		assertEquals("xiaoming", text(detail, R.id.event_detail_name));
		card.findViewById(R.id.crosse_ad_image).performClick();
		assertEquals("1", follow(crosse, UserSpaceActivity.class).getIntent().getStringExtra("uid"));
	}

	@Test
	public void createAnEventAndShareIt() {
		TabChange tabs = AppRun.start();
		final CrosseActivity crosse = crosseTab(tabs);
		// The first click on the right title button leads to the login screen. The second, once
		// logged in, opens EventActivity.
		TabChange.btn_right.performClick();
		logIn(crosse, "xiaoming", "123456");
		TabChange.btn_right.performClick();
		final EventActivity event = follow(crosse, EventActivity.class);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		// Picker 1000 gets tomorrow, and picker 1001 gets two days after that.
		pickDate(event, 1000, day);
		day.add(Calendar.DAY_OF_MONTH, 2);
		pickDate(event, 1001, day);
		event.findViewById(1003).performClick();
		event.findViewById(1007).performClick();
		// Sending with the invitation text still empty is refused with this toast.
		toastAfter(() -> event.findViewById(1010).performClick(), "邀请语不能为空");
		// The %, +, & and = only come back intact if the app's url-encoding round-trips exactly.
		// The same string is compared later in the share title, the My tab, the detail screen and
		// the Crosse list.
		String words = "吃火锅 50% off + AA & 见=好";
		((EditText) event.findViewById(R.id.event_edit_sign)).setText(words);
		((EditText) event.findViewById(R.id.event_edit_note)).setText("带伞");

		// the scene: search the deals, open one, confirm it
		event.findViewById(1008).performClick();
		final PageActivity page = follow(event, PageActivity.class);
		AppRun.waitFor(() -> page.productListArray.size() > 0);
		ViewGroup nav = (ViewGroup) page.findViewById(R.id.nav_bg);
		((EditText) nav.getChildAt(nav.getChildCount() - 1)).setText("涮肉");
		// The last child of nav_bg is the search box. The list is cleared first, so the wait below
		// can only end on the search results.
		page.productListArray.clear();
		nav.getRootView().findViewById(R.id.commit_btn).performClick();
		AppRun.waitFor(() -> page.productListArray.size() > 0);
		ListView deals = (ListView) page.findViewById(R.id.mListView1);
		// The first deal after any header views.
		deals.performItemClick(null, deals.getHeaderViewsCount(), 0);
		final ProductInfoActivity info = follow(page, ProductInfoActivity.class);
		AppRun.waitFor(() -> info.itemDetailShow.size() > 0);
		ProductInfoActivity.selectSenceBtn.performClick();
		// Results are handed back innermost first: the product screen to the deal list, then the
		// deal list to the event form.
		returnResult(page, info);
		returnResult(event, page);
		String shop = text(event, R.id.event_item_name);
		String place = text(event, R.id.event_info_address);
		assertEquals("老北京涮肉(王府井店)", shop);

		// a friend among the users nearby
		event.findViewById(1009).performClick();
		InviteActivity invite = follow(event, InviteActivity.class);
		final ExpandableListView people = (ExpandableListView) invite.findViewById(R.id.invitelist);
		AppRun.waitFor(() -> people.getExpandableListAdapter().getGroupCount() > 0);
		childNamed(people, "lily").performClick();
		invite.findViewById(R.id.invite_title).findViewById(R.id.commit_btn).performClick();
		returnResult(event, invite);
		// Once the invite screen has returned, the label of view 1009 counts the chosen friends.
		assertEquals("和1个朋友", text(event, 1009));

		event.findViewById(1010).performClick();
		InviteResultActivity result = follow(event, InviteResultActivity.class);
		assertEquals("活动-信息发布", title(result, R.id.invite_result_title));
		result.findViewById(R.id.invite_result_share_friend).performClick();
		// lastReq holds the request the share button sent.
		SendMessageToWX.Req req = ((WXAPIImpl) ((lorbevexApplication) result.getApplication()).api).lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		// The shared link carries the tid that the result screen received.
		assertEquals("http://share.example/forum.php?mod=actdetail&tid=" + result.getIntent().getStringExtra("tid"),
				((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// The title is 约你妹, the event's flag 请我吧, the chosen shop and the typed text, joined by
		// hyphens.
		assertEquals("约你妹-请我吧-" + shop + "-" + words, req.message.title);
		result.findViewById(R.id.invite_result_ok).performClick();
		returnResult(event, result);
		assertTrue(event.isFinishing());
		// uid 2 is the user picked in the invite list, the same uid the user-space test reads. Its
		// message list must now include the invitation text.
		assertTrue(get("/yue_api.php?mod=message&uid=2").contains(words));

		// My shows it; the server keeps the text and place as typed (they are posted url-encoded twice)
		TabChange.tabHost.setCurrentTab(3);
		MyLorbeVexActivity my = (MyLorbeVexActivity) tabs.getLocalActivityManager().getCurrentActivity();
		assertEquals(words, text(my, R.id.mylingtuan_content));
		my.findViewById(R.id.mylingtuan_appoint_ex).performClick();
		final EventDetailActivity detail = follow(my, EventDetailActivity.class);
		AppRun.waitFor(() -> text(detail, R.id.event_detail_name).length() > 0);
		assertEquals(words, text(detail, R.id.event_detail_content));
		assertEquals(place, text(detail, R.id.event_detail_address));
		assertEquals("请我吧", text(detail, R.id.event_detail_flag));

		// Crosse shows it after a pull
		TabChange.tabHost.setCurrentTab(2);
		ListView list = (ListView) crosse.findViewById(R.id.mListView1);
		// The pull sends a new nearby request; reading rows before it ends would show the old
		// list.
		pull(list);
		AppRun.waitFor(() -> !crosse.isRequstingNearbyData);
		// row throws if the new event is missing; its return value is not needed.
		row(list, words);
	}

	@Test
	public void signingUpAddsTheUserToTheParticipants() {
		TabChange tabs = AppRun.start();
		CrosseActivity crosse = crosseTab(tabs);
		row((ListView) crosse.findViewById(R.id.mListView1), "周末一起涮肉，AA制").findViewById(R.id.crosse_ad).performClick();
		final EventDetailActivity detail = follow(crosse, EventDetailActivity.class);
		AppRun.waitFor(() -> text(detail, R.id.event_detail_name).length() > 0);
		assertEquals("AA制", text(detail, R.id.event_detail_flag));
		assertEquals("进行中", text(detail, R.id.event_detail_state));
		assertEquals("周末一起涮肉，AA制", text(detail, R.id.event_detail_content));
		assertEquals("王府井大街138号", text(detail, R.id.event_detail_address));
		assertEquals("老北京涮肉(王府井店)", text(detail, R.id.event_detail_item_name));
		// 已通过 in the participants area shows that an approved participant is already there before
		// the sign-up.
		assertTrue(AppRun.texts(detail.findViewById(R.id.event_detail_peoples_bg)).contains("已通过"));
		int before = avatars(detail);
		final View join = detail.findViewById(R.id.event_detail_join);
		// While logged out this click only leads to the login screen; the sign-up is the click
		// after logIn.
		join.performClick();
		logIn(detail, "kevin", "kevin123");
		toastAfter(() -> join.performClick(), "报名成功");
		assertEquals(before + 1, avatars(detail));
		// A fresh screen for event 1 shows the same count, so the sign-up was stored by the
		// server, not only drawn on this screen.
		assertEquals(before + 1, avatars(detail("1")));
	}

	@Test
	public void theOrganiserApprovesASignUpAndClosesTheEvent() {
		TabChange tabs = AppRun.start();
		MyLorbeVexActivity my = myTab(tabs, "lily", "lily2013");
		assertEquals("有人请我看电影吗", text(my, R.id.mylingtuan_content));
		my.findViewById(R.id.mylingtuan_appoint_ex).performClick();
		final EventDetailActivity detail = follow(my, EventDetailActivity.class);
		AppRun.waitFor(() -> text(detail, R.id.event_detail_name).length() > 0);
		// The title bar's commit button reads 管理 for the organiser and opens the management
		// screen.
		TextView manage = (TextView) detail.findViewById(R.id.event_detail_title).findViewById(R.id.commit_btn);
		assertEquals("管理", manage.getText().toString());
		assertFalse(AppRun.texts(detail.findViewById(R.id.event_detail_peoples_bg)).contains("已通过"));

		manage.performClick();
		EventDetailManagerActivity manager = follow(detail, EventDetailManagerActivity.class);
		// Manager view 1002 leads to the participant list.
		manager.findViewById(1002).performClick();
		UserManagerActivity users = follow(manager, UserManagerActivity.class);
		TextView pass = (TextView) row((ListView) users.findViewById(R.id.user_manager_list), "xiaoming").findViewById(R.id.user_manager_passed);
		// The label flips to 已通过 as soon as it is clicked, before the list is confirmed.
		pass.performClick();
		assertEquals("已通过", pass.getText().toString());
		users.findViewById(R.id.user_manager_title).findViewById(R.id.commit_btn).performClick();
		// Results go back innermost first, and the detail screen then redraws its participants
		// with the approval.
		returnResult(manager, users);
		returnResult(detail, manager);
		assertTrue(AppRun.texts(detail.findViewById(R.id.event_detail_peoples_bg)).contains("已通过"));

		manage.performClick();
		manager = follow(detail, EventDetailManagerActivity.class);
		// After these two clicks the manager screen must finish, since returnResult waits for it.
		// The detail screen then shows 已结束.
		manager.findViewById(1003).performClick();
		manager.findViewById(1000).performClick();
		returnResult(detail, manager);
		assertEquals("已结束", text(detail, R.id.event_detail_state));
		// A fresh screen for event 2 confirms that the closing and the approval were stored by the
		// server.
		EventDetailActivity again = detail("2");
		assertEquals("已结束", text(again, R.id.event_detail_state));
		assertTrue(AppRun.texts(again.findViewById(R.id.event_detail_peoples_bg)).contains("已通过"));
	}

	@Test
	public void aUsersSpaceAndTheChatWithThem() {
		TabChange tabs = AppRun.start();
		CrosseActivity crosse = crosseTab(tabs);
		// Clicking the avatar, not the card, opens the organiser's space.
		row((ListView) crosse.findViewById(R.id.mListView1), "lily").findViewById(R.id.crosse_ad_image).performClick();
		final UserSpaceActivity space = follow(crosse, UserSpaceActivity.class);
		// The title-bar text is empty until the user's data has loaded.
		AppRun.waitFor(() -> title(space, R.id.user_space_title).length() > 0);
		assertEquals("lily", title(space, R.id.user_space_title));
		List<String> shown = AppRun.texts(space.findViewById(R.id.user_space_info));
		assertTrue(shown.toString(), shown.containsAll(List.of("女", "24", "有人请我看电影吗", "星光影城(西单店)", "西单北大街120号", "约你记录")));
		assertTrue(avatarsIn(space, R.id.mylingtuan_peoples_bg) > 0);
		space.findViewById(R.id.mylingtuan_appoint).performClick();
		assertEquals("2", follow(space, AppointmentListActivity.class).getIntent().getStringExtra("uid"));
		// While logged out the chat button leads to the login screen; the second click opens the
		// chat.
		View chat = space.findViewById(R.id.user_space_title).findViewById(R.id.commit_btn);
		chat.performClick();
		logIn(space, "xiaoming", "123456");
		chat.performClick();
		ChatWebActivity web = follow(space, ChatWebActivity.class);
		String url = shadowOf((WebView) web.findViewById(R.id.chat_web)).getLastLoadedUrl();
		// The URL carries the viewed user as uid and the logged-in user as myuid.
		assertEquals(HttpConnect.host + "/forum.php?mod=speak&uid=2&myuid=1", url);
		// The shadowed WebView only records the URL, so the page is fetched directly to check what
		// it would show.
		String page = get(url.substring(HttpConnect.host.length()));
		assertTrue(page.contains("与lily的对话") && page.contains("明天的涮肉我一定到！"));
	}

	@Test
	public void theEventsAUserStartedAndJoined() {
		TabChange tabs = AppRun.start();
		MyLorbeVexActivity my = myTab(tabs, "xiaoming", "123456");
		my.findViewById(R.id.mylingtuan_appoint).performClick();
		AppointmentListActivity history = follow(my, AppointmentListActivity.class);
		assertEquals("约你记录", title(history, R.id.appointment_title));
		final ListView started = (ListView) history.findViewById(R.id.appointment_launch_list);
		// The list first carries a LoadingAdapter; it is ready once another adapter has replaced
		// it.
		AppRun.waitFor(() -> started.getAdapter() != null && !(started.getAdapter() instanceof LoadingAdapter));
		row(started, "周末一起涮肉，AA制");
		// Switching to the joined tab makes its list visible.
		history.findViewById(R.id.appointment_join).performClick();
		ListView joined = (ListView) history.findViewById(R.id.appointment_join_list);
		assertEquals(View.VISIBLE, joined.getVisibility());
		row(joined, "有人请我看电影吗");
		// Position 0 is the first joined event; this list has no header view before it.
		joined.performItemClick(null, 0, 0);
		final EventDetailActivity detail = follow(history, EventDetailActivity.class);
		AppRun.waitFor(() -> text(detail, R.id.event_detail_name).length() > 0);
		assertEquals("lily", text(detail, R.id.event_detail_name));
	}

	@Test
	public void myMessagesOpenTheChat() {
		TabChange tabs = AppRun.start();
		MyLorbeVexActivity my = myTab(tabs, "xiaoming", "123456");
		((ListView) my.findViewById(R.id.my_list)).performItemClick(null, 3, 0);
		// Position 3 of my_list opens the message list.
		MessageListActivity messages = follow(my, MessageListActivity.class);
		final ListView list = (ListView) messages.findViewById(R.id.message_user_list);
		// ListView wraps its adapter in a HeaderViewListAdapter once header or footer views are
		// added, which here marks the loaded list.
		AppRun.waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter);
		View lily = row(list, "明天的涮肉我一定到！");
		assertTrue(AppRun.texts(lily).contains("lily"));
		row(list, "请问几点集合？");
		lily.performClick();
		ChatWebActivity chat = follow(messages, ChatWebActivity.class);
		assertEquals("lily", title(chat, R.id.chat_web_title));
		assertTrue(shadowOf((WebView) chat.findViewById(R.id.chat_web)).getLastLoadedUrl().endsWith("/forum.php?mod=speak&uid=2&myuid=1"));
		// The header image on the same row opens that user's space instead of the chat.
		lily.findViewById(R.id.message_user_header).performClick();
		assertEquals("2", follow(messages, UserSpaceActivity.class).getIntent().getStringExtra("uid"));
	}

	@Test
	public void theFreeTreatInvite() {
		AppRun.start();
		// nothing in the app starts this screen in its invite mode
		final InviteActivity invite = open(InviteActivity.class, new Intent());
		// Opened with a bare intent, the screen shows its free-treat invite title.
		assertEquals("请客免单 约Ta", title(invite, R.id.invite_title));
		final ExpandableListView people = (ExpandableListView) invite.findViewById(R.id.invitelist);
		AppRun.waitFor(() -> people.getExpandableListAdapter().getGroupCount() > 0);
		invite.findViewById(1001).performClick();
		childNamed(people, "lily").performClick();
		invite.findViewById(R.id.invite_title).findViewById(R.id.commit_btn).performClick();
		final InviteSecondActivity second = follow(invite, InviteSecondActivity.class);
		// Sending with an empty invitation text is refused with this toast.
		toastAfter(() -> second.findViewById(R.id.invite_send).performClick(), "邀请语不能为空");
		((EditText) second.findViewById(R.id.invite_edit_sign)).setText("我请你吃饭");
		second.findViewById(R.id.invite_share_checked).performClick();
		second.findViewById(R.id.invite_send).performClick();
		// The second screen returns to the invite screen, which then starts the result screen.
		returnResult(invite, second);
		InviteResultActivity result = follow(invite, InviteResultActivity.class);
		assertEquals("请客免单-信息发布", title(result, R.id.invite_result_title));
		result.findViewById(R.id.invite_result_ok).performClick();
		returnResult(invite, result);
		assertTrue(invite.isFinishing());
	}

	@Test
	public void theNativeChatMarksAMessageSentWhenTheRequestReturns() {
		TabChange tabs = AppRun.start();
		myTab(tabs, "xiaoming", "123456");
		// nothing in the app starts this screen
		ChatActivity chat = open(ChatActivity.class, new Intent());
		View faces = chat.findViewById(R.id.ll_facechoose);
		// The face button shows the face panel.
		chat.findViewById(R.id.btn_face).performClick();
		assertEquals(View.VISIBLE, faces.getVisibility());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// While the face panel is showing, back only hides it and leaves the activity running; a
		// second back finishes it.
		chat.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(View.GONE, faces.getVisibility());
		assertFalse(chat.isFinishing());

		EditText box = (EditText) chat.findViewById(R.id.et_sendmessage);
		box.setText("你好");
		ListView list = (ListView) chat.findViewById(R.id.listview);
		chat.findViewById(R.id.btn_send).performClick();
		// Sending clears the input box.
		assertEquals("", box.getText().toString());
		// The sent text becomes item 0, and its row shows the progress view while the send is
		// pending.
		final ChatMsgEntity message = (ChatMsgEntity) list.getAdapter().getItem(0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("你好", ((TextView) row.findViewById(R.id.tv_chatcontents)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_progress).getVisibility());
		// Waits for the entity's state to become 0, after which its row no longer shows the
		// progress view.
		AppRun.waitFor(() -> message.getState() == 0);
		// A freshly built row reflects the updated entity; the row built earlier is not redrawn.
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_progress).getVisibility());
		chat.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(chat.isFinishing());
	}
}
