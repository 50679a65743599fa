package com.pelsavia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

public class BitmapUtil {

	/**
	 * Decodes a JPEG at a reduced sample size: the width is halved while it stays at least
	 * maxWidth, so a big camera picture is never loaded whole into memory.
	 */
	public static Bitmap decodeBitmap(byte[] jpeg, int maxWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);

		options.inSampleSize = getSampleSize(options.outWidth, maxWidth);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
	}

	/**
	 * Same as the byte[] form, for an image file.
	 */
	public static Bitmap decodeBitmap(String path, int maxWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		options.inSampleSize = getSampleSize(options.outWidth, maxWidth);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static int getSampleSize(int width, int maxWidth) {
		int sampleSize = 1;
		while (maxWidth > 0 && width / (sampleSize * 2) >= maxWidth) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/**
	 * Rotates by degrees; mirror also flips the result horizontally (front camera, so the picture
	 * looks like the preview). The source is recycled when a new bitmap was made.
	 */
	public static Bitmap rotateBitmap(Bitmap src, int degrees, boolean mirror) {
		if (degrees == 0 && !mirror) {
			return src;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		if (mirror) {
			matrix.postScale(-1, 1);
		}
		Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		if (rotated != src) {
			src.recycle();
		}
		return rotated;
	}

	/**
	 * Scales to exactly width x height, or returns null when that fails. The result may be src
	 * itself when it already has that size. path is not used.
	 */
	public static Bitmap resizeBitmap(Bitmap src, int width, int height, String path) {
		try {
			return Bitmap.createScaledBitmap(src, width, height, true);
		} catch (Exception e) {
			Log.e("BitmapUtil", "Unable to resize to " + width + "x" + height + ": " + e.getMessage());
			return null;
		}
	}
}
