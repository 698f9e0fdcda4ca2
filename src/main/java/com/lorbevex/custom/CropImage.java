/*
 * Keeps the bitmap being cropped and its crop rectangle in bitmap coordinates. It shares that
 * rectangle object with the CropImageView, which edits it in place as the user drags. Rotation
 * builds a new bitmap and maps the rectangle into its coordinates. Cropping cuts the rectangle out
 * of the current bitmap. Both operations bracket their work with progress messages to the caller's
 * handler.
 */
package com.lorbevex.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;

import com.lorbevex.activitytab.CropActivity;

/**
 * Holds the bitmap being cropped and its crop rectangle (bitmap coordinates), which the
 * CropImageView draws and lets the user move and resize.
 */
public class CropImage {

	private CropImageView mImageView;
	private Handler mHandler;
	private Bitmap mBitmap;
	private RectF mCropRect;

	public CropImage(Context context, CropImageView imageView, Handler handler) {
		mImageView = imageView;
		mHandler = handler;
	}

	/**
	 * Starts with a rectangle covering the middle four fifths of the picture.
	 */
	public void crop(Bitmap bm) {
		mBitmap = bm;
		int w = bm.getWidth();
		int h = bm.getHeight();
		// For example, a 500x400 bitmap gives (50, 40, 450, 360).
		mCropRect = new RectF(w / 10f, h / 10f, w * 9 / 10f, h * 9 / 10f);
		mImageView.setCropRect(mCropRect);
	}

	/**
	 * Turns the picture clockwise by degrees; the crop rectangle turns with it.
	 */
	public void startRotate(float degrees) {
		mHandler.sendEmptyMessage(CropActivity.SHOW_PROGRESS);
		Matrix m = new Matrix();
		m.setRotate(degrees);
		RectF bounds = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		// The same matrix rotates the rectangle and the bitmap bounds about the origin. The mapped
		// bounds' top-left then gives the shift that puts both inside the new bitmap. For example,
		// 90 degrees on 400x300 maps the bounds to (-300, 0, 0, 400) and the crop rectangle (40,
		// 30, 360, 270) to (-270, 40, -30, 360); shifting by 300 gives (30, 40, 270, 360).
		Bitmap rotated = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, true);
		m.mapRect(bounds);
		m.mapRect(mCropRect);
		mCropRect.offset(-bounds.left, -bounds.top);
		mBitmap = rotated;
		mImageView.setImageBitmapResetBase(rotated, true);
		mImageView.setCropRect(mCropRect);
		mHandler.sendEmptyMessage(CropActivity.REMOVE_PROGRESS);
	}

	/**
	 * Returns the part of the (rotated) picture inside the crop rectangle.
	 */
	public Bitmap cropAndSave() {
		mHandler.sendEmptyMessage(CropActivity.SHOW_PROGRESS);
		Rect r = new Rect();
		mCropRect.round(r);
		// Rounding can push an edge just past the bitmap, so the rectangle is clipped to its
		// bounds before cutting.
		r.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		Bitmap cropped = Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
		mHandler.sendEmptyMessage(CropActivity.REMOVE_PROGRESS);
		return cropped;
	}
}
