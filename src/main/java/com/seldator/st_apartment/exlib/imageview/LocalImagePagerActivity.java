/*
 * Shows local image files in the image pager, decoding each path twice: first to read only its
 * width, then at a reduced sample size, so large photos are not decoded at full size.
 */
package com.seldator.st_apartment.exlib.imageview;

import com.seldator.st_apartment.exlib.ImageTools;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * The image pager over local file paths.
 */
public class LocalImagePagerActivity extends ImagePagerActivity {

	@Override
	protected void loadImage(String path, ImageView view) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass reads outWidth without making a bitmap. The sample size is then picked from
		// that width and this activity.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = ImageTools.getScaleOfBitmap(options.outWidth, this);
		options.inJustDecodeBounds = false;
		view.setImageBitmap(BitmapFactory.decodeFile(path, options));
	}
}
