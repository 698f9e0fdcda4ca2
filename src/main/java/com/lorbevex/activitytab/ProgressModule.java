/*
 * Holds a progress bar and its text label together as one public pair of views.
 */
package com.lorbevex.activitytab;

import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressModule {
	public ProgressBar progressBar ;
	public TextView textView ;
}
