/*
 * Decodes a bitmap from a file path or a content Uri at a reduced size for a target width and
 * height. Each method first decodes only the bounds to read the image's dimensions. It then
 * derives a sample size from the rounded size ratios and decodes again with it. Any exception
 * leaves the result null.
 */
package com.lorbevex.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import com.lorbevex.VKLog;

import java.io.InputStream;

public final class VKImageCompress {

  public static Bitmap compressImage(String currentPhotoPath, int width,
      int height) {
    Bitmap bmp = null;
    try {
      BitmapFactory.Options option = new BitmapFactory.Options();
      // This first pass fills outWidth and outHeight without allocating pixels.
      option.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(currentPhotoPath, option);
      int normalWidth = option.outWidth;
      int normalHeight = option.outHeight;
      int scales = 1;
      if (normalWidth > width || normalHeight > height) {
        // Example: a 4000x3000 image with a 1000x1000 target gives heightRatio 3 and widthRatio 4,
        // so the smaller value, 3, becomes the sample size.
        int heightRatio = Math.round((float) normalHeight / height);
        int widthRatio = Math.round((float) normalWidth / width);
        if (heightRatio < widthRatio) {
          scales = heightRatio;
        } else {
          scales = widthRatio;
        }
      }
      option.inJustDecodeBounds = false;
      // Images already within the target on both sides keep a sample size of 1 and decode at full
      // size.
      option.inSampleSize = scales;
      bmp = BitmapFactory.decodeFile(currentPhotoPath, option);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bmp;
  }

  public static Bitmap compressImage(Context context, Uri imgUri, int width,
      int height) {
    Bitmap bmp = null;
    try {
      BitmapFactory.Options option = new BitmapFactory.Options();
      option.inJustDecodeBounds = true;
      // The bounds pass consumes this stream, so it is closed and a fresh stream is opened for the
      // real decode.
      InputStream is = context.getContentResolver().openInputStream(imgUri);
      BitmapFactory.decodeStream(is, new Rect(0, 0, 0, 0), option);
      is.close();
      int normalWidth = option.outWidth;
      int normalHeight = option.outHeight;
      // the smaller rounded ratio, as in the file variant
      int scales = 1;
      if (normalWidth > width || normalHeight > height) {
        int heightRatio =
            Math.round((float) normalHeight / height);
        int widthRatio = Math.round((float) normalWidth / width);
        scales = Math.min(heightRatio, widthRatio);
      }
      option.inJustDecodeBounds = false;
      option.inSampleSize = scales;
      is = context.getContentResolver().openInputStream(imgUri);
      bmp =
          BitmapFactory.decodeStream(is, new Rect(0, 0, 0, 0), option);
      VKLog.all("TAG", "compress " + option.inSampleSize + " bmp:"
          + (bmp == null ? "null" : bmp.getWidth()) + " normalWidth:"
          + normalWidth + " normalHeight:" + normalHeight + " width:"
          + width + " height:" + height);
      is.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bmp;
  }
}
