/*
 * Shows short messages centred on the screen in three styles: plain text, large white text on
 * grey, or an image placed beside the standard toast view. Each call builds a new Toast, stores it
 * in the shared static field in place of the previous one, and shows it at once.
 */
package com.lorbevex.log;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MyToast {

	/**
	 * Holds only the most recently built toast; nothing here cancels or reuses it.
	 */
	private static Toast toast = null;

	/**
	 * The values 1 and 0 match Toast.LENGTH_LONG and Toast.LENGTH_SHORT, so either set can be
	 * passed as duration.
	 */
	public static int LENGTH_LONG = 1;

	public static int LENGTH_SHORT = 0;

	public static void TextToast(Context context, CharSequence text, int duration) {
		toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void ImageToast(Context context, CharSequence text, int duration) {

		// The text is left empty because the custom view set below replaces the default view that
		// would show it.
		toast = Toast.makeText(context, "", duration);
		toast.setGravity(Gravity.CENTER, 0, 0);

		LinearLayout ll = new LinearLayout(context);
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(30);
		tv.setPadding(20, 20, 20, 20);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(Color.GRAY);
		ll.addView(tv);

		toast.setView(ll);

		toast.show();
	}

	public static void ShowToast(Context context, int ImageResourceId, CharSequence text,
			int duration) {

		toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);

		View toastView = toast.getView();

		LinearLayout ll = new LinearLayout(context);
		ImageView iv = new ImageView(context);
		iv.setImageResource(ImageResourceId);
		ll.addView(iv);
		ll.addView(toastView);
		toast.setView(ll);

		toast.show();
	}

}
