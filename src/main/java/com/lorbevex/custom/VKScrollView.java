/*
 * Feeds every touch event to a GestureDetector in dispatchTouchEvent and passes taps and
 * horizontal flings to an optional listener, while ScrollView does the scrolling.
 */
package com.lorbevex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports a single tap and a fling to its listener, besides scrolling as usual.
 */
public class VKScrollView extends ScrollView {

	private GestureDetector mGestureDetector;
	private VKScrollViewListener mListener;

	public VKScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mListener != null) {
					mListener.VKScrollViewTap();
				}
				// Returns false; the detector's result is ignored in dispatchTouchEvent anyway.
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only a mostly horizontal fling counts; vertical ones just scroll.
				if (mListener != null && Math.abs(velocityX) > Math.abs(velocityY)) {
					mListener.VKScrollViewFlip();
				}
				return false;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Fed before the children, so the detector sees the whole gesture even when a child takes it.
		mGestureDetector.onTouchEvent(ev);
		// The normal dispatch result is returned, so the detector never consumes events.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Null is allowed and turns the callbacks off.
	 */
	public void setScrollViewListener(VKScrollViewListener listener) {
		mListener = listener;
	}

	public interface VKScrollViewListener {
		public void VKScrollViewTap();
		public void VKScrollViewFlip();
	}
}
