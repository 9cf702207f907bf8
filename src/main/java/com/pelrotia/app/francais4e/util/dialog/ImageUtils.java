/*
 * Decodes, converts, measures and saves images. Decoding first reads only the bounds through
 * decodeBounds, which also feeds the width, height and large-image checks. It then decodes with a
 * sample size from computeSampleSize. Every save helper ends in saveMediaPicture2, which writes
 * into the public Pictures directory under a name made unique by appendUniqueSuffix and may pass
 * the file to the media scanner. Size helpers rely on ScreenUtils for dp conversion and screen
 * fitting.
 */
package com.pelrotia.app.francais4e.util.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.pelrotia.app.francais4e.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	private final static String logTag = ImageUtils.class.getName();

	/**
	 * Shared target directory for every save, resolved once when the class loads.
	 */
	public static final File picturesDir = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

	private static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int ratio = 1;

		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// Example: a 4000x3000 image requested at 1000x1000 gives ratios 3 and 4, so the
			// sample size is 5. An image already within both limits keeps 1.
			ratio = Math.max(heightRatio, widthRatio) + 1;
		}

		Logger.info(logTag, "Image sample : " + ratio);
		return ratio;
	}

	public static Bitmap toBitmap(Drawable drawable) {
		Bitmap bitmap;
		// A BitmapDrawable hands back its own bitmap. Any other drawable is drawn onto a new
		// ARGB_8888 bitmap of its intrinsic size, which must be positive for createBitmap to
		// succeed.
		if (drawable instanceof BitmapDrawable)
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	public static Bitmap decodeSampledBitmap(String imagePath, int requiredWidth, int requiredHeight) {
		BitmapFactory.Options options = decodeBounds(imagePath);
		options.inSampleSize = computeSampleSize(options, requiredWidth, requiredHeight);
		// The bounds pass left inJustDecodeBounds set, so it must be cleared for this second
		// decode to return pixels.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imagePath, options);
	}

	public static BitmapFactory.Options decodeBounds(String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		return options;
	}

	public static ColorFilter grayscaleFilter() {
		// Each output RGB channel becomes a third of R+G+B and alpha is kept, so (90, 60, 30) maps
		// to about 59 on all three channels.
		float[] array = {
				0.33f, 0.33f, 0.33f, 0, 0,
				0.33f, 0.33f, 0.33f, 0, 0,
				0.33f, 0.33f, 0.33f, 0, 0,
				0, 0, 0, 1, 0
		};
		return new ColorMatrixColorFilter(array);
	}

	public static Point scaledSize(Bitmap bitmap, double ratio) {
		// Example: a 600x400 bitmap with ratio 2 gives 300x200 dp, which is 600x400 px at density
		// 2, shrunk further only if it exceeds the screen.
		int w = ScreenUtils.dpToPx((int) (bitmap.getWidth() / ratio));
		int h = ScreenUtils.dpToPx((int) (bitmap.getHeight() / ratio));
		return ScreenUtils.fitToScreen(w, h);
	}

	public static String saveDrawable(Context c, Drawable icon, String name) {
		final Bitmap bitmap = ImageUtils.toBitmap(icon);
		return saveMediaPicture2(c, name, bitmap, 100, false, Bitmap.CompressFormat.PNG);
	}

	public static String saveBitmap(Context c, String title, Bitmap bitmap) {
		return saveBitmapWithQuality(c, title, bitmap, 90, true);
	}

	public static String saveBitmapWithQuality(Context c, String title, Bitmap bitmap, int quality, boolean scan) {
		return saveMediaPicture2(c, title, bitmap, quality, scan, Bitmap.CompressFormat.JPEG);
	}

	public static String saveMediaPicture2(Context c, final String name, final Bitmap bitmap, int quality, boolean scan, Bitmap.CompressFormat format) {
		String absolutePath = null;
		// Returns null when the directory can neither be found nor created, or when writing fails.
		// mkdir creates only the last path level.
		if (picturesDir.exists() || picturesDir.mkdir()) {
			try {
				StringBuilder sb = new StringBuilder(picturesDir.toString());
				sb.append(File.separatorChar).append(name.replaceAll("(\\s|\t)", "_")).append("");
				// Whitespace in the name has become underscores. uniqueFilePath extends sb in
				// place, so sb.toString() later equals path and is what gets scanned.
				String path = uniqueFilePath(sb, format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg");
				final FileOutputStream fileOutputStream = new FileOutputStream(path);
				bitmap.compress(format, quality, fileOutputStream);
				fileOutputStream.flush();
				fileOutputStream.close();
				Logger.debug("ImagePath", "Image Path : " + path);
				if (scan)
					scanMediaFile(c, sb.toString());
				absolutePath = path;
			} catch (IOException e) {
				Logger.errorWithThrowable(logTag, "String saveMediaPicture(Context context, final String name, final Bitmap bitmap, int quality, boolean notify)", e);
			}
		}
		return absolutePath;
	}

	public static String uniqueFilePath(StringBuilder sb, String ext) {
		return appendUniqueSuffix(sb, 0, ext).toString();
	}

	private static StringBuilder appendUniqueSuffix(StringBuilder sb, int i, String ext) {
		if (!new File(sb.toString() + ext).exists())
			return sb.append(ext);
		// Trace with base /p/a and .jpg: if a.jpg exists, i becomes 1 and _1 is appended. If
		// a_1.jpg also exists, i becomes 2 and the trailing _1 is rewritten to _2, and so on until
		// a free name is found.
		String si = String.valueOf(++i);
		if (i <= 1)
			sb.append('_').append(i);
		sb.replace(0, sb.length() + si.length() + 1, sb.toString().replaceAll("_" + String.valueOf(i - 1) + "$", "_" + si));
		return appendUniqueSuffix(sb, i, ext);
	}

	// Tell the media scanner about the new file so that it is immediately available to the user.
	public static void scanMediaFile(Context c, String file) {
		MediaScannerConnection.scanFile(c, new String[]{file}, null, new MediaScanListener());
	}

	public static boolean isLargeImage(int columnWidth, String filePath) {
		// A file counts as large when it is wider than two thirds of the column width converted to
		// dp, or taller than 500. Each call reads the file header twice.
		return imageWidth(filePath) > 0.66 * ScreenUtils.pxToDp(columnWidth) || imageHeight(filePath) > 500;
	}

	public static boolean isLargeForScreen(String filePath) {
		int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
		return isLargeImage(screenWidth, filePath);
	}

	public static int imageWidth(String filePath) {
		return decodeBounds(filePath).outWidth;
	}

	public static int imageHeight(String filePath) {
		return decodeBounds(filePath).outHeight;
	}

}
