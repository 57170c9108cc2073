/*
 * Decodes the image file at a path into a Bitmap, returning null when the file is absent, cannot
 * be decoded, or any exception is thrown.
 */
package com.norvadex.temperature.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;

public class BitmapLoader {
	
	public static Bitmap loadBitmap(String path) {

		Bitmap bitmap = null;
		try {

			File file = new File(path);

			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(path);
			}
			
		} catch (Exception e) {
			Log.e("BitmapLoader", "getBitmap fail as " + e.getMessage());
			bitmap = null;
		}

		return bitmap;
	}
}
