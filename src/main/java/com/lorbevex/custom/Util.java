/*
 * Converts a Bitmap to PNG bytes held in memory.
 */
package com.lorbevex.custom;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

	/**
	 * PNG bytes of the bitmap; the bitmap is recycled afterwards when needRecycle is set.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 does not change the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			// Recycling comes after compress, once the bytes are already written.
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
