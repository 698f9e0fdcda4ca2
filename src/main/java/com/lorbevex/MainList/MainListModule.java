/*
 * Caches one main-list row's image, name and count views.
 */
package com.lorbevex.MainList;

import android.widget.ImageView;
import android.widget.TextView;

public class MainListModule {
	public ImageView  imageView;
	public TextView name, num;
}
