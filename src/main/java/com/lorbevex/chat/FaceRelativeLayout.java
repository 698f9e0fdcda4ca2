/*
 * Chat input bar that finds the face panel and the face button among its inflated children. The
 * button toggles the panel, and hideFaceView lets a caller close it and learn whether it was open.
 */
package com.lorbevex.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorbevex.R;

/**
 * Chat input bar; the face button opens and closes the face panel below it.
 */
public class FaceRelativeLayout extends RelativeLayout {

	private View mFaceView;

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mFaceView = findViewById(R.id.ll_facechoose);
		findViewById(R.id.btn_face).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFaceView.setVisibility(mFaceView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
	}

	/**
	 * Returns true when the panel was showing and is now hidden.
	 */
	public boolean hideFaceView() {
		if (mFaceView.getVisibility() == View.VISIBLE) {
			mFaceView.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
}
