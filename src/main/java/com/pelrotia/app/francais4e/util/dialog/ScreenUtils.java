/*
 * Converts between dp and pixels, fits sizes to the display, and classifies or configures the
 * screen. Most of this reads the system Resources display metrics and configuration rather than an
 * activity's. Only getScreenSize and setFullScreenMode need an Activity.
 */
package com.pelrotia.app.francais4e.util.dialog;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

public class ScreenUtils {

	/**
	 * 1 on API 21 and below, 2 above.
	 */
	public static final int displayMode = Build.VERSION.SDK_INT <= 21 ? 1 : 2;

	public static int dpToPx(int dp) {
		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		// Truncates toward zero: 3 dp at density 1.5 gives 4.5, returned as 4.
		return (int) (dp * displayMetrics.density);
	}

	public static int pxToDp(int px) {
		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		return (int) (px / displayMetrics.density);
	}

	public static Point fitToScreen(int w, int h) {
		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		double scaleX = displayMetrics.widthPixels / (double) w;
		double scaleY = displayMetrics.heightPixels / (double) h;
		// The tighter axis decides, and sizes are never enlarged. Example: 2160x1000 on a
		// 1080x1920 screen gives scales 0.5 and 1.92, so the result is 1080x500.
		double scale = Math.min(scaleX, scaleY);
		if (scale >= 1)
			return new Point(w, h);
		else
			return new Point((int) (w * scale), (int) (h * scale));
	}

	public static Point getScreenSize(Activity act) {
		final Display display = act.getWindowManager().getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		return point;
	}

	@SuppressWarnings("deprecation")
	public static void setFullScreenMode(Activity activity, boolean fullscreen, boolean changeOrientation) {
		// Android requires requestWindowFeature before the content view is set, so this must run
		// early in activity setup.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Clears the opposing flag before adding the requested one, so only one of the two stays
		// set.
		activity.getWindow().clearFlags(fullscreen ?
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN : WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().addFlags(!fullscreen ?
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN : WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Screens whose smallest width is at least 800 dp lock to landscape; all others lock to
		// portrait.
		if (changeOrientation)
			activity.setRequestedOrientation(isXLargeScreen() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static boolean isXLargeScreen() {
		Resources res = Resources.getSystem();
		android.content.res.Configuration config = res.getConfiguration();
		return config.smallestScreenWidthDp >= 800;
	}

	public static boolean isSmallScreen() {
		Resources res = Resources.getSystem();
		android.content.res.Configuration config = res.getConfiguration();
		return config.smallestScreenWidthDp < 600;
	}


}
