/*
 * Drives a splash screen that gets the current content installed, or runs an UpdateManager check
 * on it, before moving on. startInit either resumes an initialisation that was already running or
 * calls updateBrandingIndicator, which may first fetch the expansion file and then calls
 * initLicenseChecker. That method downloads missing content or starts the update check.
 * ExpansionHandler, given to the content download and to UpdateManager, reacts to status 777 with
 * initObbDownloader and to 776 with scheduleObbDelay; on completion codes it sets initDone and
 * calls navigateNext. The inherited adsDisabled flag marks an initialisation under way and is
 * saved across recreation as INIT_STATE.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;

import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.util.AnalyticsTracker;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;
import com.pelrotia.app.francais4e.util.dialog.FontManager;
import com.pelrotia.app.francais4e.util.expansion.ExpansionDownloader;
import com.pelrotia.app.francais4e.util.license2.LoginManager;
import com.pelrotia.app.francais4e.util.update.DownloadManager2;
import com.pelrotia.app.francais4e.util.update.UpdateManager;
import com.pelrotia.app.francais4e.widget.BaseFragment;

/**
 * Splash screen that installs the current content and its expansion file.
 * 
 */
public class ExpansionInstallFragment extends BaseSplashFragment {

    private final static String TAG3 = ExpansionInstallFragment.class.getName();
    /**
     * Cleared while an update check runs; navigateNext does nothing until ExpansionHandler sets it
     * again.
     */
    private boolean initDone = true;
    private UpdateManager licenseChecker2;
    // Handler for install and update messages
    protected ExpansionHandler handler2;

    /**
     * Looks the current Content up afresh on each call; nothing is cached between calls.
     */
    private Content startBackgroundInit() {
        return new DownloadDao(getActivity()).findCurrent();
    }

    @Override
    public void startInit(Bundle savedInstanceState) {
        super.startInit(savedInstanceState);
        if (!LoginManager.hasProvider(getActivity())) {
            Dialogs.showSlowDeviceDialog(getActivity());
        }
        // adsDisabled is restored from the value onSaveInstanceState wrote, so a recreated screen
        // whose initialisation was already running only shows progress instead of starting it a
        // second time.
        if (savedInstanceState != null) {
            this.adsDisabled = savedInstanceState.getBoolean("INIT_STATE");
        }
        if (adsDisabled) {
            showDownloadProgress();
        }
        else {
            updateBrandingIndicator();
        }
    }

    @Override
    public void applyAppTitle() {
        Content document = startBackgroundInit();
        appNameView.setText(document.getName());
        appNameView.setTypeface(FontManager.getDefaultTypeface());
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        if (handler2 != null) {
            // Drops pending install and update messages so none reach a released fragment.
            handler2.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void navigateNext() {
        // Both must hold: canProceed from the base class, and initDone, which is false during an
        // update check.
        if (canProceed() && initDone) {
            super.navigateNext();
        }
    }

    @Override
    protected BaseFragment createNextFragment() {
        // A null sessionManager is handled like a valid player, as on the default splash.
        return sessionManager == null || sessionManager.hasValidPlayer() ? ThemeListFragment.create() : LoginFragment.createLoginFragment();
    }

    @Override
    protected void onFallbackState() {
        // Same entry point as for installed content; the adsDisabled guard in initLicenseChecker
        // turns a repeated call into a no-op.
        this.initLicenseChecker();
    }

    /**
     * Starts the expansion download when needed, otherwise initialises directly.
     */
    protected void updateBrandingIndicator() {
        Content currentDocument = startBackgroundInit();
        if (currentDocument.isInstalled()) {
            initLicenseChecker();
        }
        else {
            // The expansion download starts only when the network is available and the
            // downloader reports a download required; in every other case initialisation goes on
            // at once.
            if (NetworkUtils.isNetworkAvailable(getActivity())
                            && expansionDownloader.isDownloadRequired()) {
                hideInitLayout();
                boolean downloadOn = expansionDownloader.startDownload();
                if (!downloadOn) {
                    initLicenseChecker();
                }
            }
            else {
                initLicenseChecker();
            }
        }
    }

    /**
     * Does work only while adsDisabled is false: it sets the flag, shows progress and picks a
     * path. Missing content is downloaded and the flag stays set. For installed content it either
     * starts an update check, holding navigation with initDone false, or sends message 876416
     * after minDisplayTime; in both cases the flag is cleared. The return value is
     * lowProgressMode: false for installed content with no update, true when a download or check
     * was started, and true without any work when a run is already going.
     */
    protected boolean initLicenseChecker() {
        boolean checkLicense = true;
        if (!adsDisabled) {
            this.lowProgressMode = false;
            adsDisabled = true;
            showDownloadProgress();
            Content currentDocument = startBackgroundInit();
            if (!currentDocument.isInstalled()) {
                this.lowProgressMode = true;
                checkMigration();
            }
            else {
                if (licenseChecker2.canUpdate(currentDocument)) {
                    initDone = false;
                    this.lowProgressMode = true;
                    licenseChecker2.startCheck(currentDocument);
                }
                else {
                    handler.sendEmptyMessageDelayed(876416, minDisplayTime);
                }
                adsDisabled = false;
            }
            checkLicense = this.lowProgressMode;
        }
        return checkLicense;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handlers are created before the managers built from them: UpdateManager reports to
        // handler2, while the expansion downloader reports to the base handler.
        handler = new SplashHandler(this);
        handler2 = new ExpansionHandler(this);
        licenseChecker2 = new UpdateManager(getActivity(), handler2);
        expansionDownloader = new ExpansionDownloader(getActivity(), handler);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("INIT_STATE", adsDisabled);
    }

    /**
     * Downloads the current content.
     */
    protected void checkMigration() {
        try {
            // With no network and no expansion download under way, the failure path runs first and
            // the content download is still requested afterwards; any exception also leads to the
            // failure path.
            if (!NetworkUtils.isNetworkAvailable(getActivity())
                            && !expansionDownloader.isDownloading()) {
                this.scheduleObbDelay();
            }
            Content Content = new DownloadDao(getActivity()).findCurrent();
            // download content
            DownloadManager2.getInstance(getActivity()).download(Content, handler2);
        }
        catch (Exception e) {
            this.scheduleObbDelay();
        }
    }

    protected void initObbDownloader() {
        // OBB_VERSION is written only while it still reads -1, from the app's own versionCode.
        if (preferences.getIntOrDefault("OBB_VERSION") == -1) {
            try {
                PackageInfo pi = getActivity().getPackageManager().getPackageInfo(
                                getActivity().getPackageName(), 0);
                preferences.setInt("OBB_VERSION", pi.versionCode);
            }
            catch (PackageManager.NameNotFoundException e) {
                Logger.warning(TAG3, "Cannot find own package! MAYDAY!");
            }
        }
        // transition
        this.minDisplayTime = 0L;
        // Clearing the flag and the display delay lets message 876416 go out at once;
        // initLicenseChecker sends the same message only after minDisplayTime.
        this.adsDisabled = false;
        handler.sendEmptyMessageDelayed(876416, minDisplayTime);
    }

    /**
     * Used when a content download fails: any running expansion download is cancelled and started
     * again, then the failure is reported with the current content.
     */
    protected void scheduleObbDelay() {
        hideInitLayout();
        expansionDownloader.cancelDownload();
        expansionDownloader.startDownload();
        // keep track of failed downloads
        Content currentDocument = new DownloadDao(getActivity()).findCurrent();
        AnalyticsTracker.sendContentEvent(getActivity(), "Install failed", currentDocument);
    }

    private static class ExpansionHandler extends SplashHandler {

        public ExpansionHandler(BaseSplashFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference yields null once the fragment is gone, and the message is then
            // ignored.
            ExpansionInstallFragment activity = (ExpansionInstallFragment) activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 8:
                    case 16:
                    case 64:
                    // Each of these codes ends the waiting: initDone is set before navigateNext so
                    // its check can pass.
                    case 475785: {
                        activity.initDone = true;
                        activity.navigateNext();
                        break;
                    }
                    case 9876: {
                        double progress = 1.0;
                        // Progress is scaled to 0.75 when needsNetworkMonitor is set, otherwise it
                        // is passed at the full scale of 1.0.
                        if (activity.needsNetworkMonitor) {
                            progress = 0.75;
                        }
                        activity.progressWheelController.handleStatusScaled(msg, progress);
                        Bundle metrics = msg.getData();
                        int status = metrics.getInt("STATUS");
                        // 777: download finished, 776: download failed
                        if (status == 777) {
                            activity.initObbDownloader();
                        }
                        else if (status == 776) {
                            activity.scheduleObbDelay();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
