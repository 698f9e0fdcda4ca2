/*
 * Holds one TextView reference, item, and has no behavior of its own.
 */
package com.lorbevex.More;

import android.widget.TextView;

public class MoreModule {
	public TextView item;
}
