/*
 * Base class for the app's plain activities. It sets up network configuration, full-screen mode
 * and the theme before the platform onCreate, logs each lifecycle step, and sends screen views and
 * start and stop reports to analytics. Raw clicks become onSingleClick calls only while the
 * activity is resumed and the application's interval check passes. On every resume the device
 * authorization is checked, and a failure posts an ActivityExitTask that shows a dialog and then
 * finishes the activity.
 */
package com.pelrotia.app.francais4e.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.pelrotia.app.francais4e.Application;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.AnalyticsTracker;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.SoundPlayer;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;

public class BaseActivity extends Activity implements View.OnClickListener {

    private String title;
    private boolean resumed;
    private boolean immersiveNav = true;
    private boolean immersiveStatus = true;
    private boolean darkTheme = false;

    /**
     * Builds a default analytics title from the class name: for QuizResultActivity, removing
     * "Activity" gives QuizResult, and the regex then puts a space before each capital that
     * follows another character, giving "Quiz Result".
     */
    public BaseActivity() {
        title = getClass().getSimpleName();
        title = title.replace("Activity", "");
        title = title.replaceAll("(.)([A-Z])", "$1 $2");
        darkTheme = false;
    }

    protected void setImmersiveNav(boolean nav) {
        immersiveNav = nav;
    }

    protected void bindCloseButton() {
        View v = findViewById(R.id.close);
        if (v != null) v.setOnClickListener(this);
    }

    protected void setPageTitle(String title) {
        this.title = title;
    }

    protected void setImmersiveStatus(boolean status) {
        immersiveStatus = status;
    }

    /**
     * Value passed to Application.isIntervalElapsed on every click; subclasses override it to use
     * another mode.
     */
    protected int getScreenMode() {
        return Application.THROTTLE_ME;
    }

    protected String getClassName() {
        return getClass().getName();
    }

    public boolean isDarkTheme() {
        return darkTheme;
    }

    @Override
    public void finish() {
        super.finish();
        // Swaps the default exit transition for the zoom-out animation, which works only when
        // called right after finish().
        overridePendingTransition(0, R.anim.zoom_disappear);
    }

    /**
     * Final, so subclasses handle clicks through onSingleClick; a tap is dropped while the
     * activity is paused or when the application's interval check fails.
     */
    @Override
    public final void onClick(View view) {
        if (Application.isIntervalElapsed(getScreenMode()) && this.resumed) {
            onSingleClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NetworkUtils.configure(this);
        // Reads immersiveStatus and immersiveNav, so subclasses must call their setters before
        // super.onCreate.
        ScreenUtils.setFullScreenMode(this, immersiveStatus, immersiveNav);

        this.darkTheme = NetworkUtils.isDarkTheme(this);

        // Network, screen mode and theme are all in place before the platform onCreate, and so
        // before any subclass inflates its layout.
        super.onCreate(savedInstanceState);

        Logger.info(getClassName(), "onCreate - locale : " + AppSettings.getLocale());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info(getClassName(), "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info(getClassName(), "onPause");
        // Clearing this flag makes onClick ignore taps that arrive once the activity is no longer
        // in the foreground.
        this.resumed = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.info(getClassName(), "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.info(getClassName(), "onResume");
        ((Application) getApplication()).setForeground(false);
        AnalyticsTracker.sendScreenView(this, this.title);
        this.resumed = true;

        // On a failed check the exit task runs 750 ms later on this thread's Handler; the check
        // repeats on every resume.
        if (!NetworkUtils.isDeviceAuthorized(this)) {
            new Handler().postDelayed(new ActivityExitTask(this), 750);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.info(getClassName(), "onSaveInstanceState");
    }

    /**
     * Default handling plays the click sound, and a view with id close acts like the back button;
     * overrides should call super to keep both.
     */
    protected void onSingleClick(View view) {
        SoundPlayer.playSound(this, R.raw.click);
        if (view.getId() == R.id.close) {
            onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.info(getClassName(), "onStart");

        // Sends the intent's data URI, which can be null, to analytics as the referrer, together
        // with the page title.
        if (getIntent() != null) {
            AnalyticsTracker.sendReferrerLink(this, this.title, getIntent().getData());
        }
        AnalyticsTracker.reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.info(getClassName(), "onStop");
        AnalyticsTracker.reportActivityStop(this);
    }

}
