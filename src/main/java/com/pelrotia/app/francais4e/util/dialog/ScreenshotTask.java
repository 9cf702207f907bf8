/*
 * Captures a view's drawing cache in the background, saves it as a JPEG through ImageUtils and
 * reports the path to a callback. doInBackground expects the view as its first parameter. onResult
 * shows an error toast when the result is null, and onCancelled deletes a file already written.
 */
package com.pelrotia.app.francais4e.util.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.FileUtils;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.ProgressTask;

public class ScreenshotTask extends ProgressTask {

	private final static String logTag = ScreenshotTask.class.getName();

	private ScreenshotCallback callback;

	public ScreenshotTask(Context context, final ScreenshotCallback callback) {
		super(context, context.getResources().getString(R.string.taking_screen_shot), false);
		this.callback = callback;
	}

	protected void onPreRun() {

	}

	protected void onResult(Object result) {
		if (result == null)
			Toast.makeText(context, R.string.err_screenshot, Toast.LENGTH_SHORT).show();
		// The callback runs even on failure and then receives null.
		callback.onSaved((String)result);
	}

	protected Object doInBackground(Object... params) {
		View v1 = (View) params[0];
		String path = null;
		try {
			v1.setDrawingCacheEnabled(true);
			final Bitmap bitmap = v1.getDrawingCache();
			// Saves at quality 70 with no media scan. The cache is turned off and the bitmap
			// recycled only after a successful capture.
			if (bitmap != null && !bitmap.isRecycled()) {
				int quality = 70;
				path = ImageUtils.saveBitmapWithQuality(context, "screenshot_iTooch", bitmap, quality, false);
				v1.setDrawingCacheEnabled(false);
				bitmap.recycle();
				java.lang.System.gc();
			}
		} catch (Throwable exc) {
			Logger.errorWithThrowable(logTag, "screenshot process error", exc);
			path = null;
		}
		return path;
	}

	@Override
	protected void onCancelled(Object result) {
		super.onCancelled(result);
		if (result instanceof String)
			FileUtils.deleteFile((String)result);
	}

	public static interface ScreenshotCallback {
		String onSaved(String file);
	}

}
