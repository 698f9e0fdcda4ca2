/*
 * Image view that fits a bitmap inside itself with a base matrix and draws the crop rectangle over
 * it. The area outside the rectangle is dimmed and the corners get handles. The rectangle stays in
 * bitmap pixels and is mapped through the base matrix only for drawing and hit tests. A touch-down
 * picks which edges to grow, or a move. Each drag step converts the finger's view delta to bitmap
 * pixels, then clamps the rectangle to the bitmap and a minimum size.
 */
package com.lorbevex.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted to the view with the crop rectangle of CropImage over it. Dragging inside
 * the rectangle moves it; dragging near an edge or corner resizes it. The rectangle is kept in
 * bitmap coordinates.
 */
public class CropImageView extends ImageView {

	/**
	 * Edge flags are bits, so a corner combines two, such as GROW_LEFT|GROW_TOP = 5. MOVE is used
	 * only when no edge bit is set.
	 */
	private static final int GROW_NONE = 0;
	private static final int GROW_LEFT = 1;
	private static final int GROW_RIGHT = 2;
	private static final int GROW_TOP = 4;
	private static final int GROW_BOTTOM = 8;
	private static final int MOVE = 16;
	// Smallest side of the rectangle, in bitmap pixels.
	private static final float MIN_SIZE = 32f;

	private Bitmap mBitmap;
	private RectF mCropRect;
	private Matrix mBaseMatrix = new Matrix();
	private Paint mOutlinePaint = new Paint();
	private Paint mDimPaint = new Paint();
	/**
	 * Touch tolerance around edges, 20 dp in pixels, also used to size the corner handles.
	 */
	private float mHysteresis;
	private int mMotionEdge = GROW_NONE;
	private float mLastX;
	private float mLastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setStrokeWidth(3f);
		mOutlinePaint.setColor(0xffff8a00);
		mOutlinePaint.setAntiAlias(true);
		mDimPaint.setColor(0x88000000);
		mHysteresis = 20f * context.getResources().getDisplayMetrics().density;
	}

	public void clear() {
		mBitmap = null;
		mCropRect = null;
		setImageBitmap(null);
	}

	/**
	 * With resetSupp the bitmap is fitted to the view afresh; otherwise the current placement is
	 * kept.
	 */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		mBitmap = bitmap;
		setImageBitmap(bitmap);
		if (resetSupp) {
			updateBaseMatrix();
		}
		// Without a reset the previous base matrix is kept, so the new bitmap takes the old
		// placement.
		setImageMatrix(mBaseMatrix);
	}

	void setCropRect(RectF rect) {
		mCropRect = rect;
		invalidate();
	}

	/**
	 * Fit-center scaling. For example, a 1080x1920 view and a 400x300 bitmap give scale min(2.7,
	 * 6.4) = 2.7, an image of 1080x810, and a shift of (0, 555). Before layout the matrix stays
	 * identity, and onSizeChanged recomputes it.
	 */
	private void updateBaseMatrix() {
		mBaseMatrix.reset();
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
		mBaseMatrix.setScale(scale, scale);
		mBaseMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2f,
				(getHeight() - mBitmap.getHeight() * scale) / 2f);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
		setImageMatrix(mBaseMatrix);
	}

	/**
	 * Returns a copy in view coordinates, leaving the bitmap-space rectangle untouched.
	 */
	private RectF viewRect() {
		RectF r = new RectF(mCropRect);
		mBaseMatrix.mapRect(r);
		return r;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null || mCropRect == null) {
			return;
		}
		// Four bands dim everything around the rectangle, then the outline is drawn. Each corner
		// handle is 2/3 of the tolerance wide.
		RectF r = viewRect();
		canvas.drawRect(0, 0, getWidth(), r.top, mDimPaint);
		canvas.drawRect(0, r.bottom, getWidth(), getHeight(), mDimPaint);
		canvas.drawRect(0, r.top, r.left, r.bottom, mDimPaint);
		canvas.drawRect(r.right, r.top, getWidth(), r.bottom, mDimPaint);
		canvas.drawRect(r, mOutlinePaint);
		float h = mHysteresis / 3;
		float[] xs = { r.left, r.right };
		float[] ys = { r.top, r.bottom };
		for (float x : xs) {
			for (float y : ys) {
				canvas.drawRect(x - h, y - h, x + h, y + h, mOutlinePaint);
			}
		}
	}

	/**
	 * An edge is hit within the tolerance, but only alongside the rectangle's span. For example, a
	 * touch near both left and top yields a corner. A touch inside, away from every edge, means
	 * MOVE.
	 */
	private int getHit(float x, float y) {
		RectF r = viewRect();
		boolean verticalCheck = y >= r.top - mHysteresis && y < r.bottom + mHysteresis;
		boolean horizCheck = x >= r.left - mHysteresis && x < r.right + mHysteresis;
		int edge = GROW_NONE;
		if (Math.abs(r.left - x) < mHysteresis && verticalCheck) {
			edge |= GROW_LEFT;
		}
		if (Math.abs(r.right - x) < mHysteresis && verticalCheck) {
			edge |= GROW_RIGHT;
		}
		if (Math.abs(r.top - y) < mHysteresis && horizCheck) {
			edge |= GROW_TOP;
		}
		if (Math.abs(r.bottom - y) < mHysteresis && horizCheck) {
			edge |= GROW_BOTTOM;
		}
		if (edge == GROW_NONE && r.contains(x, y)) {
			edge = MOVE;
		}
		return edge;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null || mCropRect == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mMotionEdge = getHit(event.getX(), event.getY());
			mLastX = event.getX();
			mLastY = event.getY();
			// Claims the gesture only when something was hit, so other touches are left unhandled.
			return mMotionEdge != GROW_NONE;
		case MotionEvent.ACTION_MOVE:
			if (mMotionEdge != GROW_NONE) {
				// The base scale is uniform, so the X scale converts view deltas to bitmap pixels.
				// For example, a 27-px drag at scale 2.7 moves 10 bitmap pixels.
				float[] values = new float[9];
				mBaseMatrix.getValues(values);
				float scale = values[Matrix.MSCALE_X];
				handleMotion((event.getX() - mLastX) / scale, (event.getY() - mLastY) / scale);
				mLastX = event.getX();
				mLastY = event.getY();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMotionEdge = GROW_NONE;
			break;
		}
		return true;
	}

	// dx and dy are in bitmap pixels.
	private void handleMotion(float dx, float dy) {
		float w = mBitmap.getWidth();
		float h = mBitmap.getHeight();
		RectF r = mCropRect;
		if (mMotionEdge == MOVE) {
			// The offset is clamped so the whole rectangle stays inside. For example, with left 50
			// a dx of -80 becomes -50.
			dx = Math.max(-r.left, Math.min(dx, w - r.right));
			dy = Math.max(-r.top, Math.min(dy, h - r.bottom));
			r.offset(dx, dy);
			return;
		}
		// Keeps sides at least 32 bitmap pixels, or the bitmap's shorter side if smaller, so a
		// resize can never invert the rectangle.
		float min = Math.min(MIN_SIZE, Math.min(w, h));
		if ((mMotionEdge & GROW_LEFT) != 0) {
			// Each edge is clamped between the bitmap border and the opposite edge minus the
			// minimum size.
			r.left = Math.max(0, Math.min(r.left + dx, r.right - min));
		}
		if ((mMotionEdge & GROW_RIGHT) != 0) {
			r.right = Math.min(w, Math.max(r.right + dx, r.left + min));
		}
		if ((mMotionEdge & GROW_TOP) != 0) {
			r.top = Math.max(0, Math.min(r.top + dy, r.bottom - min));
		}
		if ((mMotionEdge & GROW_BOTTOM) != 0) {
			r.bottom = Math.min(h, Math.max(r.bottom + dy, r.top + min));
		}
	}
}
