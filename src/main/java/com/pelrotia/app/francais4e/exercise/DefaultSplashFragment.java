/*
 * Standard splash screen: after the shared startup it shows the install progress UI, checks
 * whether expansion files can be obtained, and then moves to the content list, theme list or login
 * screen. Its navigateNext only proceeds when canProceed holds. onCreate creates the handler, and
 * also the expansion downloader when full-size downloads exist, before the base class starts init.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.dialog.FontManager;
import com.pelrotia.app.francais4e.util.expansion.ExpansionDownloader;
import com.pelrotia.app.francais4e.widget.BaseFragment;

public class DefaultSplashFragment extends BaseSplashFragment {
    private DownloadDao adConfig;
    private static final String TAG2 = DefaultSplashFragment.class.getName();

    /**
     * Records the app's versionCode under OBB_VERSION, only when an expansion downloader exists.
     */
    private void saveObbVersion() {
        if (expansionDownloader != null) {
            try {
                preferences.setInt("OBB_VERSION", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.warning(TAG2, "Cannot find own package! MAYDAY!");
            }
        }
    }

    @Override
    public void startInit(Bundle savedInstanceState) {
        super.startInit(savedInstanceState);
        showDownloadProgress();
        checkExpansionFiles();
    }

    @Override
    public void applyAppTitle() {
        appNameView.setText(R.string.splash_app_name);
        appNameView.setTypeface(FontManager.getDefaultTypeface());
    }

    @Override
    protected void navigateNext() {
        if (canProceed()) {
            super.navigateNext();
        }
    }

    @Override
    protected BaseFragment createNextFragment() {
        Content lesson = adConfig.findCurrent();
        if (sessionManager == null || sessionManager.hasValidPlayer()) {
            return (lesson == null || !lesson.isInstalled()) ? ContentListFragment.newInstance() : ThemeListFragment.create();
        }
        return LoginFragment.createLoginFragment();
    }

    @Override
    protected void onFallbackState() {
        navigateNext();
        saveObbVersion();
    }

    /**
     * Offline with an unfinished download: the init layout is hidden, which blocks canProceed, and
     * a 2 s attempt is posted only when nothing is downloading. Otherwise the version is stored
     * and the attempt is posted.
     */
    protected void checkExpansionFiles() {
        if (!NetworkUtils.isNetworkAvailable(getActivity()) && expansionDownloader != null && !expansionDownloader.isReady()) {
            hideInitLayout();
            if (!expansionDownloader.isDownloading()) {
                handler.sendEmptyMessageDelayed(876416, 2000);
                return;
            }
            return;
        }
        saveObbVersion();
        handler.sendEmptyMessageDelayed(876416, 2000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new BaseSplashFragment.SplashHandler(this);
        adConfig = new DownloadDao(getActivity());
        if (adConfig.hasFullSizeDownloads()) {
            expansionDownloader = new ExpansionDownloader(getActivity(), handler);
        }
    }

    /**
     * Nothing is written to outState, and the superclass is not called.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
