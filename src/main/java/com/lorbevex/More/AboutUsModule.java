/*
 * Holds one ImageView reference and has no behavior of its own.
 */
package com.lorbevex.More;

import android.widget.ImageView;

public class AboutUsModule {
	public ImageView imageView;
}
