/*
 * A centered row of small dot buttons used as a page indicator. setPagesCount rebuilds the dots
 * with the normal background, and setCurrentPage moves the highlight from mCurrentIndex to the
 * given page. setPageResourceId must come before setPagesCount, because dots take mNormalPageRes
 * only when they are created.
 */
package com.lorbevex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class VKPageControl extends LinearLayout {
	
	private ArrayList<Button> mRoundList = new ArrayList<Button>();
	private int mNormalPageRes;
	private int mHighlightPageRes;
	private int mPagesCount;
	public int mCurrentIndex;

	public VKPageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		mNormalPageRes = 0;
		mHighlightPageRes = 0;
		mPagesCount = 0;
		initView();
	}

	private void initView() {
		setGravity(Gravity.CENTER);
	}

	public void setPageResourceId(int normal, int highlight) {
		mNormalPageRes = normal;
		mHighlightPageRes = highlight;
	}
	
	public void setPagesCount(int pages) {
		mPagesCount = pages;
		// The old index may be past the new dots.
		mCurrentIndex = 0;
		this.removeAllViews();
		mRoundList.clear();
		for(int i = 0; i < pages; i++) {
			Button btn = new Button(getContext());
			// Each dot's id equals its index, from 0 to pages-1.
			btn.setId(i);
			btn.setBackgroundResource(mNormalPageRes);
			// Each dot is 10x10 pixels with 5-pixel gaps on each side.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
			params.setMargins(5, 0, 5, 0);
			btn.setLayoutParams(params);
			this.addView(btn);
			mRoundList.add(btn);
		}
	}
	
	public void setCurrentPage(int page) {
		// With zero pages nothing changes. After a rebuild no dot is highlighted until
		// setCurrentPage is called.
		if(mCurrentIndex < mRoundList.size() && mPagesCount > 0) {
			Button current = mRoundList.get(mCurrentIndex);
			current.setBackgroundResource(mNormalPageRes);
			Button btn = mRoundList.get(page);
			btn.setBackgroundResource(mHighlightPageRes);
			mCurrentIndex = page;
		}
	}
	
	public int getCurrentPage() {
		return mCurrentIndex;
	}
}
