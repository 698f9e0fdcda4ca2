/*
 * Checks rules of the event screens by driving the real activities under Robolectric: the Crosse
 * tab's sex filter, a repeated sign-up, and sign-up on a closed or missing event. It reuses the
 * helpers in EventsTest for opening screens, logging in, reading list rows, catching toasts and
 * calling the server over HTTP. It also uses the same Beijing geocoder shadow, so both classes
 * start from the same device state. The server is started once per class, and each test begins
 * logged out at a fixed location.
 */
package com.lorbevex;

import static com.lorbevex.EventsTest.avatars;
import static com.lorbevex.EventsTest.crosseTab;
import static com.lorbevex.EventsTest.detail;
import static com.lorbevex.EventsTest.get;
import static com.lorbevex.EventsTest.logIn;
import static com.lorbevex.EventsTest.open;
import static com.lorbevex.EventsTest.rows;
import static com.lorbevex.EventsTest.text;
import static com.lorbevex.EventsTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorbevex.activitytab.CrosseActivity;
import com.lorbevex.activitytab.EventDetailActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the event jobs rest on: the sex filter and who may sign up. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { EventsTest.BeijingGeocoder.class })
public class EventsRulesTest {

	// Static, so it runs once per class, before any test and before the per-test reset below.
	@BeforeClass
	public static void server() {
		AppRun.server();
	}

	// The reset is an instance method of EventsTest, so a throwaway instance calls it. It only
	// touches static and system-service state, so nothing of that instance needs to be kept.
	@Before
	public void inBeijingLoggedOut() {
		new EventsTest().inBeijingLoggedOut();
	}

	@Test
	public void theFilterShowsOnlyOrganisersOfTheChosenSex() {
		TabChange tabs = AppRun.start();
		final CrosseActivity crosse = crosseTab(tabs);
		ListView list = (ListView) crosse.findViewById(R.id.mListView1);
		// On this tab the title bar's back button carries the 筛选 label, so it is clicked before
		// any of the filter choices below.
		TabChange.back_btn.performClick();
		crosse.findViewById(1002).performClick();
		// Each choice sends a new nearby request. Waiting for the flag to clear keeps rows from
		// reading the list that was shown before.
		AppRun.waitFor(() -> !crosse.isRequstingNearbyData);
		List<List<String>> female = rows(list);
		assertFalse(female.isEmpty());
		for (List<String> card : female)
			assertTrue(card.toString(), card.contains("女"));
		crosse.findViewById(1001).performClick();
		AppRun.waitFor(() -> !crosse.isRequstingNearbyData);
		List<List<String>> male = rows(list);
		assertTrue(male.size() >= 3);
		for (List<String> card : male)
			assertTrue(card.toString(), card.contains("男"));
		crosse.findViewById(1000).performClick();
		AppRun.waitFor(() -> !crosse.isRequstingNearbyData);
		// The unfiltered choice must show exactly the female and male cards together. For example,
		// 1 card with 女 and 3 with 男 must give 4 rows.
		assertEquals(female.size() + male.size(), rows(list).size());

		// lily hides the one event a woman organises: 女 then finds none and shows the empty view
		get("/yue_api.php?m=Android&mod=actmanage&tid=2&status=1");
		crosse.findViewById(1002).performClick();
		AppRun.waitFor(() -> !crosse.isRequstingNearbyData);
		// An empty result is still one row whose only text is 暂无数据, so rows returns a
		// single-element list here, not an empty one.
		assertEquals(Arrays.asList(Arrays.asList("暂无数据")), rows(list));
	}

	@Test
	public void signingUpTwiceIsRefusedTheSecondTime() {
		AppRun.start();
		EventDetailActivity detail = detail("1");
		final View join = detail.findViewById(R.id.event_detail_join);
		// Clicking join while logged out starts LogActivity. logIn follows that start and returns
		// once the login screen finishes, with this detail screen still in place.
		join.performClick();
		logIn(detail, "anna", "anna520");
		int before = avatars(detail);
		toastAfter(() -> join.performClick(), "报名成功");
		// The second click must be refused by the server with this toast and add no avatar, so
		// overall the count rises by exactly one.
		toastAfter(() -> join.performClick(), "你已经报过名了");
		assertEquals(before + 1, avatars(detail));
	}

	@Test
	public void aClosedEventTakesNoSignUps() {
		AppRun.start();
		EventDetailActivity closed = detail("5");
		// Clicking while logged out only leads to the login screen; it is not a sign-up.
		closed.findViewById(R.id.event_detail_join).performClick();
		logIn(closed, "lily", "lily2013");
		// A fresh screen for event 5, built now that a user is logged in.
		closed = detail("5");
		assertEquals("已结束", text(closed, R.id.event_detail_state));
		// GONE, not just disabled: a closed event's screen offers no join button at all.
		assertEquals(View.GONE, closed.findViewById(R.id.event_detail_join).getVisibility());

		// its organiser closes it while this screen still shows it open
		final EventDetailActivity open = detail("3");
		assertEquals("进行中", text(open, R.id.event_detail_state));
		int before = avatars(open);
		get("/yue_api.php?m=Android&mod=actmanage&tid=3&closed_status=1&status=0");
		// This screen still shows 进行中, so the 约会已结束 refusal can only come from the server's reply
		// to the sign-up.
		toastAfter(() -> open.findViewById(R.id.event_detail_join).performClick(), "约会已结束");
		assertEquals(before, avatars(open));

		// an event that is gone: the reply names no organiser, and the screen still draws
		final EventDetailActivity gone = open(EventDetailActivity.class, new Intent().putExtra("eventid", "99"));
		// A missing event never draws an organiser name, so this waits on the state text instead
		// of the name that detail waits on.
		AppRun.waitFor(() -> text(gone, R.id.event_detail_state).length() > 0);
		// The title bar's commit button is INVISIBLE here, keeping its space, unlike the GONE join
		// button of a closed event.
		assertEquals(View.INVISIBLE, gone.findViewById(R.id.event_detail_title).findViewById(R.id.commit_btn).getVisibility());
	}
}
