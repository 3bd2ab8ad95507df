/*
 * Helps handle large photos by sampling them down when decoding, saving them as JPEG files and
 * scaling them with a matrix. decodeFile calls getScaleOfBitmap to find how many screen widths the
 * picture spans and turns that into the decoder's sample size.
 */
package com.seldator.st_apartment.exlib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

public class ImageTools {

	/** How many screen widths the given width spans, rounded up, at least 1. */
	public static int getScaleOfBitmap(int width, Context context) {
		int screen = context.getResources().getDisplayMetrics().widthPixels;
		if (screen <= 0) {
			return 1;
		}
		// Rounds up by integer division: a width of 2500 on a 1080 screen gives (2500+1079)/1080 =
		// 3, and a width of 0 or less gives 1.
		return Math.max(1, (width + screen - 1) / screen);
	}

	/**
	 * Decodes the picture at path, sampled down but still wider than the screen when the picture
	 * is, so a large picture fits in memory; null when path is null or not a picture.
	 */
	public static Bitmap decodeFile(String path, Context context) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass only fills outWidth and outHeight; no pixels are kept.
		BitmapFactory.decodeFile(path, options);
		// Example on a 1080 screen: width 4000 spans 4 screens, so the sample size is 3, which the
		// decoder rounds down to 2 and gives 2000 px; any picture up to two screens wide gets 0 or
		// 1, which means full size.
		options.inSampleSize = getScaleOfBitmap(options.outWidth, context) - 1;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Writes the bitmap as a JPEG file photoName in the folder path, creating the folder. */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
		if (photoBitmap == null) {
			return;
		}
		File dir = new File(path);
		// The folder is created if missing; a failure there shows up only as the logged exception
		// when the file is opened.
		dir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, photoName));
			// Quality 100 gives the largest, least compressed JPEG; an existing file of the same
			// name is overwritten.
			photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			Log.e("ImageTools", "save photo failed", e);
		} finally {
			if (out != null) {
				try { out.close(); } catch (IOException e) { }
			}
		}
	}

	public static Bitmap zoomBitmap(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// The whole bitmap is scaled in both directions with filtering on; for example, a scale of
		// 0.5 turns 200x100 into 100x50.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
