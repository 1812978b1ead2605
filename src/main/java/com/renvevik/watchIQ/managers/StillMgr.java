/*
 * Loads numbered still images from the app's assets. File names are built from a settable prefix,
 * a two-digit index and an extension. Each image is decoded at reduced resolution, and the sample
 * size doubles after each out-of-memory failure until a decode fits.
 */
package com.renvevik.watchIQ.managers;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class StillMgr {
	private String prefix = "";
	private String extension = "png";

	public void setNaming(String prefix, String extension) {
		this.prefix = prefix;
		this.extension = extension;
	}

	public String getStillPath(int idx) {
		// The index is zero-padded to at least two digits: prefix "s_" with index 7 gives
		// "s_07.png", and index 123 gives "s_123.png". Locale.US keeps the digits ASCII.
		return String.format(Locale.US, "%s%02d.%s", prefix, idx, extension);
	}

	public Bitmap getFrame(AssetManager assetManager, int idx) {
		String strAsset = getStillPath(idx);

		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 halves each dimension, which keeps a quarter of the pixels.
		options.inSampleSize = 2;
		InputStream ins = null;

		boolean blnRetry = false;
		do {
			blnRetry = false;
			try {
				ins = assetManager.open(strAsset);
				bitmap = BitmapFactory.decodeStream(ins, null, options);
			} catch (OutOfMemoryError oom) {
				// decode at a lower resolution and try again
				options.inSampleSize *= 2;
				blnRetry = true;
			} catch (Error e) {

			} catch (Exception e) {
			} finally {
				if (ins != null) {
					try {
						ins.close();
					} catch (IOException ignored) {}
				}
			}
		} while (blnRetry);

		// Null when the asset cannot be opened or decoded, since other errors and exceptions end
		// the loop without retrying.
		return bitmap;
	}

	public Bitmap getBitmap(AssetManager assetManager) {
		return getFrame(assetManager, 0);
	}
}
