package com.pelrotia.app.francais4e;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelrotia.app.francais4e.util.dialog.ImageUtils;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.pelrotia.app.francais4e.widget.BaseActivity;

import java.lang.ref.WeakReference;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Activity to display an image in full screen. Ensure to load it in background thread to preserve
 * the main UI thread (for the spinner to show).
 * 
 */
public class ImageDisplayerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The same key is used by open() to write the filename and by onCreate to read it.
     */
    private static String FILENAME_EXTRA = "filename";

    /**
     * This static guard blocks a second launch until onDestroy sets it back to true.
     */
    private static boolean launchAllowed = true;

    /**
     * Image view
     */
    private ImageView imageView;

    /**
     * PhotoView attacher of the imageView
     */
    private PhotoViewAttacher photoAttacher;

    /**
     * If the size of the image on the disk is large for the phone's screen, start a new activity and
     * load the image in background thread.
     * 
     * @param context the android application context
     * @param imageFilename the filename of the image
     */
    public static void open(Context context, String imageFilename) {
        // Images that are not large for the screen never open this activity, and the call does
        // nothing.
        if (ImageUtils.isLargeForScreen(imageFilename) && launchAllowed) {

            // Do not allow multiple launch
            launchAllowed = false;

            Intent imageDisplayer = new Intent(context, ImageDisplayerActivity.class);
            imageDisplayer.putExtra(FILENAME_EXTRA, imageFilename);
            context.startActivity(imageDisplayer);

            // The zoom transition is applied only when the caller is an Activity, since a plain
            // Context has no transition to override.
            if (context instanceof Activity) {
                ((Activity)context).overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
            }
        }
    }

    /**
     * Background task to decode the file from disk (non blocking)
     */
    class ImageLoadTask extends AsyncTask {

        /**
         * A weak reference lets the activity be collected while decoding runs. Results for a
         * destroyed activity are dropped.
         */
        private final WeakReference<ImageDisplayerActivity> activityRef;

        public ImageLoadTask(ImageDisplayerActivity context) {
            activityRef = new WeakReference<ImageDisplayerActivity>(context);
        }

        protected Drawable decodeImage(String... param) {
            String imageFilename = param[0];

            Drawable image;

            // This uses the outer activity to measure the screen, so the task must run while it is
            // alive.
            Point screenSize = ScreenUtils.getScreenSize(ImageDisplayerActivity.this);

            // Only the bounds are read here, so the size is known without loading the pixels.
            BitmapFactory.Options options = ImageUtils.decodeBounds(imageFilename);

            // Maximum zoom coefficient, relative to the screen size.
            int maxZoomLevel = 2;

            // The image is decoded at full size only when it fits within twice the screen. On a
            // 1080x1920 screen, anything above 2160x3840 is sampled down to fit that box.
            if (options.outHeight > screenSize.y * maxZoomLevel || options.outWidth > screenSize.x * maxZoomLevel) {
                image =
                        new BitmapDrawable(Resources.getSystem(), ImageUtils.decodeSampledBitmap(imageFilename,
                                screenSize.x * maxZoomLevel, screenSize.y * maxZoomLevel));
            }
            else {
                image = Drawable.createFromPath(imageFilename);
            }

            return image;
        }

        protected void showImage(Drawable image) {
            // A failed decode returns null, and the spinner then stays visible.
            if (activityRef == null || image == null) {
                return;
            }

            // We use a weak reference to the activity in case the activity is no more in memory.
            final ImageDisplayerActivity activity = activityRef.get();

            if (activity == null) {
                return;
            }

            // Hide loading spinner
            ProgressBar loadingSpinner =
                    (ProgressBar) activity.findViewById(R.id.loadingSpinnerImageDisplayer);
            // The spinner is hidden only once a drawable is ready.
            loadingSpinner.setVisibility(View.GONE);

            activity.imageView = new ImageView(activity);
            activity.imageView.setImageDrawable(image);

            // Add the image into the container
            LinearLayout layout = (LinearLayout) activity.findViewById(R.id.linearLayoutImageContainer);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;

            imageView.setLayoutParams(params);

            layout.addView(activity.imageView);

            // The attacher is created after the view is added, and gives pinch zoom within the
            // limits of the sampled image.
            activity.photoAttacher = new PhotoViewAttacher(activity.imageView);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The task is started with a single filename, so only params[0] is read.
            return decodeImage((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showImage((Drawable)result);
        }
    }

    /**
     * When the activity finishes, authorize the start of a new activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        imageView = null;
        // The guard is released on destroy, not on finish, so a new launch is possible only after
        // this instance is torn down.
        launchAllowed = true;
    }

    /**
     * Start to decode filename in a background task.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set title
        setPageTitle(getResources().getString(R.string.image_displayer_activity));

        // Disable the immersive navigation for this activity
        setImmersiveNav(false);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_displayer);

        Bundle extras = getIntent().getExtras();

        // Extras are expected to be present, since open() always puts the filename.
        String imageFilename = extras.getString(FILENAME_EXTRA);

        // Load the image in a background task
        new ImageLoadTask(this).execute(new String[]{imageFilename});

        // Bind the close button
        bindCloseButton();
    }


}
