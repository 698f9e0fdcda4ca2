/*
 * Groups four Button references so they can be set and passed together.
 */
package com.lorbevex.myLorbevex;

import android.widget.Button;

public class MyLorbeVexModule {
	public Button myLorbevexLog;
	public Button myLorbevexHistory;
	public Button myLorbevexLogOut;
	public Button myLorbevexCollect;
}
