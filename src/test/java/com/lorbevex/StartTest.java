/*
 * Checks under Robolectric that starting the app through AppRun ends on the tab host with five
 * tabs, the first one selected and showing TodayActivity; the test server starts once for the
 * class.
 */
package com.lorbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorbevex.activitytab.TodayActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void server() {
		AppRun.server();
	}

	@Test
	public void launcherReachesTheTodayTabWithFiveTabs() {
		TabChange tabs = AppRun.start();
		assertEquals(5, TabChange.tabHost.getTabWidget().getTabCount());
		assertEquals(0, TabChange.tabHost.getCurrentTab());
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof TodayActivity);
	}
}
