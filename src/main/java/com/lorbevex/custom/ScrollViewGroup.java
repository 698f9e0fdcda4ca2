/*
 * Lays out its visible children side by side, each as wide as the group, and pages between them by
 * scrolling its own content. A move follows the finger between the first and last page. On
 * release, a gesture that never passed the touch slop counts as a tap and reports mTapIndex.
 * Otherwise snapToScreen starts a Scroller animation to a page, and computeScroll drives it frame
 * by frame. mCurScreen is the page index shared by layout, snapping and setCurrentScreenIndex.
 */
package com.lorbevex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: each child fills one screen width, a swipe moves one page and a tap reports
 * the touched image index to the ImageClickSingleTapUp. Raw coordinates are used because the
 * images forward their own touch events here as well.
 */
public class ScrollViewGroup extends ViewGroup {

	private Scroller mScroller;
	private int mCurScreen = 0;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mDownX;
	private boolean isMoved;
	private int mTapIndex = 0;
	private ImageClickSingleTapUp mActivity;
	private OnScreenChangeListener mScreenChangeListener;

	public ScrollViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets the group's own specs, so it is measured at the group's full size.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(childLeft, 0, childLeft + width, b - t);
				childLeft += width;
			}
		}
		// Re-aligns to the current page after a size change, but not while a snap animation is
		// still running.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Keeps requesting frames until the Scroller reports it has finished.
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getRawX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			mDownX = x;
			isMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// isMoved never goes back to false within a gesture, so a drag that returns to its
			// start is still not a tap.
			if (Math.abs(x - mDownX) > mTouchSlop) {
				isMoved = true;
			}
			int deltaX = (int) (mLastMotionX - x);
			// Worked: 3 children at 480 px give maxX 960, the left edge of the last page. With no
			// children maxX is 0.
			int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
			int newX = Math.max(0, Math.min(maxX, getScrollX() + deltaX));
			scrollTo(newX, 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
			if (!isMoved) {
				snapToScreen(mCurScreen);
				if (mActivity != null) {
					mActivity.mainImageClick(mTapIndex);
				}
			} else {
				// A drag past a quarter of the width turns the page that way.
				int dragged = (int) (mDownX - x);
				if (dragged > getWidth() / 4) {
					snapToScreen(mCurScreen + 1);
				} else if (dragged < -getWidth() / 4) {
					snapToScreen(mCurScreen - 1);
				} else {
					snapToScreen(mCurScreen);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToScreen(mCurScreen);
			break;
		}
		return true;
	}

	private void snapToScreen(int whichScreen) {
		// Clamped to a valid page; with no children this yields 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// The duration is twice the distance in milliseconds: 240 px left to go takes 480 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			invalidate();
		}
		// The listener hears only real page changes; snapping back to the same page stays silent.
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			if (mScreenChangeListener != null) {
				mScreenChangeListener.onScreenChange(mCurScreen);
			}
		}
	}

	/**
	 * Jumps without animation and cancels any running snap. Before layout the width is 0, and
	 * onLayout scrolls to the page later.
	 */
	public void setCurrentScreenIndex(int index) {
		mCurScreen = Math.max(0, Math.min(index, getChildCount() - 1));
		mScroller.forceFinished(true);
		scrollTo(mCurScreen * getWidth(), 0);
	}

	/**
	 * Stores the index that the next tap passes to mainImageClick.
	 */
	public void setImageSingleTapUp(int index) {
		mTapIndex = index;
	}

	public void setActivity(ImageClickSingleTapUp activity) {
		mActivity = activity;
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
		mScreenChangeListener = listener;
	}

	public interface OnScreenChangeListener {
		public void onScreenChange(int currentIndex);
	}
}
