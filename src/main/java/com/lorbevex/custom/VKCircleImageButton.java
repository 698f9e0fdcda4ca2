/*
 * Clips drawing to a circle: a Path is rebuilt on every size change and applied around the
 * superclass draw.
 */
package com.lorbevex.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * VKImageButton whose image is drawn clipped to the largest circle centred in the view (round
 * avatar).
 */
public class VKCircleImageButton extends VKImageButton {

	private Path clipPath = new Path();

	public VKCircleImageButton(Context context) {
		super(context);
	}

	public VKCircleImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clipPath.reset();
		// The radius is half the shorter side: a 100x60 view gets a 30 px circle centred at
		// (50,30).
		clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Save and restore confine the clip to this draw.
		int saveCount = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
