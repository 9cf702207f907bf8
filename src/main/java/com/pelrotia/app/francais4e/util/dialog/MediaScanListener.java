/*
 * Logs the path and content URI reported when the media scanner finishes a file passed in by
 * ImageUtils.scanMediaFile.
 */
package com.pelrotia.app.francais4e.util.dialog;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.pelrotia.app.francais4e.util.Logger;

final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
	public void onScanCompleted(String path, Uri uri) {
		Logger.debug("ExternalStorage", "Scanned " + path + ":");
		Logger.debug("ExternalStorage", "-> uri=" + uri);
	}
}
