/*
 * Concrete VKActivity whose empty onBack makes the back key do nothing.
 */
package com.lorbevex.activitytab;

public class VKTodayActivity extends VKActivity{

	@Override
	public void onBack() {
	}
}
