/*
 * Turns vertical drags at the top of the list into a header with four states: DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING. init measures the inflated header and hides
 * it with a negative top padding equal to its height. onTouchEvent records where a drag starts at
 * the top, moves the header through its padding and switches state by how far it is pulled.
 * changeHeaderViewByState then redraws the arrow, spinner and text for the new state. The listener
 * is called once, on release past the header height, and the header stays open until the owner
 * calls onRefreshComplete.
 */
package com.lorbevex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorbevex.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with a pull-down header: pulling the first row down far enough and letting go calls
 * the refresh listener. The header is list position 0, so data rows start at position 1.
 */
public class RTPullListView extends ListView {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// The header moves one pixel for every three the finger moves.
	private static final int RATIO = 3;

	/**
	 * Public and false by default, so pulling does nothing until a caller sets it to true.
	 */
	public boolean isRefreshable = false;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private Animation upAnimation;
	private Animation downAnimation;
	/**
	 * The pull distance is compared with this height, and the hidden padding is its negative.
	 */
	private int headContentHeight;

	private int state = DONE;
	/**
	 * Set once startY holds the Y where the current drag met the top of the list; cleared on up or
	 * cancel.
	 */
	private boolean isRecorded;
	/**
	 * Marks a return from RELEASE_TO_REFRESH to PULL_TO_REFRESH, so changeHeaderViewByState plays
	 * the down animation once.
	 */
	private boolean isBack;
	private int startY;
	private OnRefreshListener refreshListener;

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.pulllist_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// The header has not been laid out yet, so it is measured by hand to get its height before
		// it is hidden.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		headView.invalidate();
		// Added as a non-selectable header, which is why data rows start at position 1.
		addHeaderView(headView, null, false);

		upAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_up);
		// Fill-after keeps the arrow in its rotated end position after the animation.
		upAnimation.setFillAfter(true);
		downAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_down);
		downAnimation.setFillAfter(true);
		// Starts in DONE, which applies the hidden padding and sets the pull text.
		changeHeaderViewByState();
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// The width spec comes from the layout params with no parent size. The height is exact
		// when the params give a positive height, otherwise unspecified, so the header reports its
		// natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isRefreshable) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The start is recorded only when the header row is the first visible one. A drag
				// that begins lower is picked up in ACTION_MOVE once the list reaches the top.
				if (getFirstVisiblePosition() == 0) {
					isRecorded = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Releasing before the threshold closes the header; releasing past it enters
				// REFRESHING and calls the listener once. In REFRESHING or DONE nothing changes.
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				}
				isRecorded = false;
				isBack = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isRecorded && getFirstVisiblePosition() == 0) {
					isRecorded = true;
					startY = y;
				}
				if (state != REFRESHING && isRecorded) {
					// Worked: a finger 300 px below startY with RATIO 3 gives pulled 100. With
					// headContentHeight 80 that reaches RELEASE_TO_REFRESH, and the padding
					// becomes 20.
					int pulled = (y - startY) / RATIO;
					if (state == RELEASE_TO_REFRESH) {
						// Keeps the list at its top, so the list itself does not scroll while the
						// header is being pulled.
						setSelection(0);
						// Moving back below the header height, while still pulled down, returns to
						// pull. Moving back past the start closes the header.
						if (pulled < headContentHeight && pulled > 0) {
							state = PULL_TO_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						} else if (pulled <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == PULL_TO_REFRESH) {
						setSelection(0);
						if (pulled >= headContentHeight) {
							state = RELEASE_TO_REFRESH;
							changeHeaderViewByState();
						} else if (pulled <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == DONE && pulled > 0) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
					// Padding is pulled minus the header height, so a pull of 0 keeps the header
					// hidden and a pull equal to the height shows it exactly.
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						headView.setPadding(0, pulled - headContentHeight, 0, 0);
					}
				}
				break;
			}
		}
		// The event always goes on to ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(upAnimation);
			tipsTextview.setText(R.string.release_to_refresh);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			// Coming back from release-to-refresh turns the arrow down again.
			if (isBack) {
				isBack = false;
				arrowImageView.startAnimation(downAnimation);
			}
			tipsTextview.setText(R.string.pull_to_refresh);
			break;
		case REFRESHING:
			// Zero padding pins the whole header in view while refreshing.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText(R.string.refreshing);
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh);
			break;
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * The owner must call this after a refresh to close the header. It also stamps the
	 * last-updated text with the current time as yyyy-MM-dd HH:mm.
	 */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText(getContext().getString(R.string.updating)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderViewByState();
	}
}
