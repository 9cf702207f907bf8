/*
 * Fragment-based counterpart of BaseActivity. It always uses full immersive mode, logs each
 * lifecycle step, reports a screen view only once a page name is set, and passes clicks on only
 * while resumed and when Application.isAllowedNow agrees. On resume it relaunches the app if the
 * application reports an expired session, and after a failed device check it posts a
 * FragmentExitTask that shows a dialog and finishes the activity. It also receives saved
 * screenshots and opens the feedback screen with them.
 */
package com.pelrotia.app.francais4e.widget;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pelrotia.app.francais4e.Application;
import com.pelrotia.app.francais4e.FeedbackActivity;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.AnalyticsTracker;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.SoundPlayer;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.pelrotia.app.francais4e.util.dialog.ScreenshotTask;

public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener, ScreenshotTask.ScreenshotCallback {

    private String pageName;
    private boolean resumed;

    private final boolean trackClicks = true;
    private final boolean logLifecycle = true;

    /**
     * Called once a ScreenshotTask has saved a screenshot; it opens the feedback screen with that
     * screenshot and returns the same value unchanged.
     */
    @Override
    public String onSaved(String screenshot) {
        FeedbackActivity.startWithScreenshot(this, screenshot);
        return screenshot;
    }

    protected void setPageName(String pageName) {
        this.pageName = pageName;
    }

    protected String getLogTag() {
        return getClass().getName();
    }

    /**
     * Final, so subclasses handle clicks in onSingleClick; a tap is passed on only while resumed
     * and when Application.isAllowedNow() returns true.
     */
    @Override
    public final void onClick(View view) {
        if (Application.isAllowedNow() && this.resumed) {
            onSingleClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NetworkUtils.configure(this);
        // Both immersive flags are fixed to true here, whereas BaseActivity lets subclasses turn
        // them off.
        ScreenUtils.setFullScreenMode(this, true, true);

        super.onCreate(savedInstanceState);

        Logger.info(getLogTag(), "onCreate - locale : " + AppSettings.getLocale());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info(getLogTag(), "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info(getLogTag(), "onPause");
        this.resumed = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.info(getLogTag(), "onRestart");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.info(getLogTag(), "onRestoreInstanceState");
    }

    @Override
    protected void onResume() {
        Logger.info(getLogTag(), "onResume");
        super.onResume();

        final Application app = (Application) getApplication();
        // An expired session triggers a relaunch, but the rest of this method still runs
        // afterwards.
        if (app.isSessionExpired()) {
            app.relaunchApp();
        }

        app.setForeground(false);
        this.resumed = true;

        // No screen view is sent until a subclass calls setPageName, while onStart still reports
        // the referrer and passes the page name even when it is null.
        if (this.pageName != null) {
            AnalyticsTracker.sendScreenView(this, this.pageName);
        }

        // Same 750 ms delayed exit path as BaseActivity, built from the fragment-activity task
        // types.
        if (!NetworkUtils.isDeviceAuthorized(this)) {
            new Handler().postDelayed(new FragmentExitTask(this), 750);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.info(getLogTag(), "onSaveInstanceState");
    }

    /**
     * Default handling only plays the click sound; unlike BaseActivity there is no built-in close
     * button.
     */
    protected void onSingleClick(View view) {
        SoundPlayer.playSound(this, R.raw.click);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.info(getLogTag(), "onStart");
        if (getIntent() != null) {
            AnalyticsTracker.sendReferrerLink(this, this.pageName, getIntent().getData());
        }
        AnalyticsTracker.reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.info(getLogTag(), "onStop");
        AnalyticsTracker.reportActivityStop(this);
    }

}
