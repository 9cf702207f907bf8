/*
 * Drives the splash screen: it runs the startup checks and then moves on to the next fragment. The
 * checks are login session, newsletter, billing subscription, purchase migration, licensing,
 * ad-campaign sync and expansion downloads. Results arrive asynchronously through SplashHandler
 * messages, broadcast receivers and licensing callbacks; each one sets a flag and calls
 * navigateNext, and canProceed combines the flags. navigateNext enforces a 2-second minimum
 * display and may detour through an interstitial ad. Subclasses supply the title, the next
 * fragment and fallback-state handling, and they must create the handler themselves, because it is
 * never assigned here.
 */
package com.pelrotia.app.francais4e.exercise;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrotia.app.francais4e.InterstitialAdActivity;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.dao.BannerAdDao;
import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.util.AnalyticsTracker;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.ads.SkinResources;
import com.pelrotia.app.francais4e.util.billing.BillingManager;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.pelrotia.app.francais4e.util.expansion.ExpansionDownloader;
import com.pelrotia.app.francais4e.util.expansion.XAPKFileDownloader;
import com.pelrotia.app.francais4e.util.license.LicenseChecker;
import com.pelrotia.app.francais4e.util.license.LicenseDeviceLimiter;
import com.pelrotia.app.francais4e.util.license2.LoginManager;
import com.pelrotia.app.francais4e.util.license2.NewsletterClient;
import com.pelrotia.app.francais4e.widget.BaseFragment;
import com.pelrotia.app.francais4e.widget.ProgressWheel;
import com.pelrotia.app.francais4e.widget.ProgressWheelController;
import com.pelrotia.app.francais4e.widget.SplashWaitingMessage;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.lang.ref.WeakReference;
import java.util.Set;

public abstract class BaseSplashFragment extends BaseFragment implements LicenseCheckerCallback {
    /**
     * Created in initObbDownloader only when in-app billing is available, otherwise null, which
     * releaseResources checks.
     */
    protected BillingManager obbManager;
    /**
     * Set by subclasses; null means no expansion download, which onResume treats the same as
     * ready.
     */
    protected ExpansionDownloader expansionDownloader;
    private BroadcastReceiver adEndReceiver;
    private BroadcastReceiver connectivityReceiver;
    private LicenseChecker licenseChecker;
    protected static final String TAG = BaseSplashFragment.class.getName();
    /**
     * Registered in onCreate for the campaign-update-available event; it cancels pending
     * navigation and reruns the background sync.
     */
    private final BroadcastReceiver fragmentMessageReceiver = new ConnectivityChangeReceiver(this);
    protected long minDisplayTime = 2000;
    protected boolean needsDownloadCheck = false;
    protected boolean needsMigration = false;
    /**
     * True between onStop and onResume; it blocks canProceed, and onResume retries navigation when
     * it clears.
     */
    protected boolean stopped;
    protected boolean adsDisabled = false;
    protected boolean lowProgressMode = false;
    protected boolean canShowErrorDialog = true;
    /**
     * Set by the background campaign sync, message 807493 and startSplashTimer;
     * ConnectivityChangeReceiver resets it before a resync.
     */
    protected boolean adReady = false;
    protected boolean needsNetworkMonitor = false;
    /**
     * Taken from checkAccess's return value and cleared only by allow; while true, canProceed
     * refuses.
     */
    protected boolean licenseCheckPending = false;
    /**
     * Billing stage finished: set directly when no subscription check is needed, otherwise by
     * handlePermissionSet.
     */
    protected boolean initComplete = false;
    /**
     * Starts at -1, so the first status shown (unless it is -1 itself) updates the text.
     */
    protected int lastStatusCode = -1;
    protected TextView appNameView;
    protected ProgressWheelController progressWheelController;
    protected ProgressBar progressBar;
    protected View downloaderDashboard;
    protected TextView statusText;
    protected TextView timeRemainingText;
    protected View initLayout;
    /**
     * Never assigned in this class; a subclass must create it before startInit runs, since most
     * steps post to it.
     */
    protected Handler handler;
    protected View splashLayout;
    protected SplashWaitingMessage waitingMessage;
    protected AppPreferences preferences;
    protected LoginManager sessionManager;
    /**
     * Stays 0 until startInit runs; navigateNext measures the 2-second minimum from it.
     */
    protected long startTimeMillis = 0;

    /**
     * Routes asynchronous results onto the fragment on the thread whose Looper it was created
     * with. A WeakReference keeps queued messages from holding a discarded fragment, and messages
     * are dropped once the fragment or its activity is gone.
     */
    protected static class SplashHandler extends Handler {
        WeakReference<BaseSplashFragment> activityRef;

        public SplashHandler(BaseSplashFragment ms) {
            activityRef = new WeakReference<>(ms);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseSplashFragment activity = activityRef.get();
            if (activity != null && activity.getActivity() != null) {
                switch (msg.what) {
                    // Carries the set of licensed SKUs under the empty-string key.
                    case 638:
                        activity.handlePostMigration((Set) msg.getData().getSerializable(""));
                        return;
                    // Same path with no SKU set: subscription state is left alone, but init still
                    // completes.
                    case 82736:
                        activity.handlePostMigration((Set<String>) null);
                        return;
                    // Posted by startSplashTimer 2.5 s after a skinned splash is shown.
                    case 807493:
                        activity.adReady = true;
                        activity.navigateNext();
                        return;
                    // Plain navigation attempt, posted 2 s after init by checkExpansionFiles and
                    // after 30 s by scheduleObbDelay.
                    case 876416:
                        activity.navigateNext();
                        return;
                    case 9876:
                        activity.onDownloadMessage(msg);
                        return;
                    case 7537:
                        activity.updateDownloadProgress(msg.getData().getLong("OVERALL_TOTAL"), msg.getData().getLong("OVERALL_PROGRESS"), msg.getData().getLong("TIME_REMANING"), msg.getData().getFloat("CURRENT_SPEED"));
                        return;
                    case 2362:
                        activity.handleState(msg.getData().getInt("STATE"));
                        return;
                    // Reapplies skin colours; the boolean result is ignored here.
                    case 34878763:
                        activity.applySplashColors();
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * For STATUS 333, 776 or 8 the connectivity receiver is unregistered; the empty catch absorbs
     * the exception thrown when it was never registered.
     */
    private void onDownloadMessage(Message msg) {
        int stateCode = msg.getData().getInt("STATUS");
        if (stateCode == 333 || stateCode == 776 || stateCode == 8) {
            try {
                getActivity().unregisterReceiver(connectivityReceiver);
            } catch (Throwable th) {
            }
        }
        progressWheelController.handleStatusScaled(msg, lowProgressMode ? 0.25d : 1.0d);
    }

    /**
     * Picks the splash subclass from two settings. In single-content mode, expansion disabled
     * gives ExpansionDirectFragment and enabled gives ExpansionInstallFragment. Otherwise disabled
     * gives SkipAdSplashFragment and enabled gives DefaultSplashFragment.
     */
    public static BaseFragment createSplashScreen() {
        boolean enableExpansion = AppSettings.isExpansionEnabled();
        if (AppSettings.isSingleContentMode()) {
            if (!enableExpansion) {
                return new ExpansionDirectFragment();
            }
            return new ExpansionInstallFragment();
        } else if (!enableExpansion) {
            return new SkipAdSplashFragment();
        } else {
            return new DefaultSplashFragment();
        }
    }

    // lets the receivers of this package restart the background initialisation
    static void runBackgroundInit(BaseSplashFragment fragment) {
        fragment.startBackgroundInit();
    }

    /**
     * Handles the SKU set from a billing restore, and both branches may call navigateNext. The
     * download-check branch completes init; the migration branch restores purchases and clears
     * needsMigration, which otherwise keeps canProceed false.
     */
    private void handlePostMigration(Set<String> licensedSkus) {
        if (needsDownloadCheck) {
            handlePermissionSet(licensedSkus);
        }
        if (needsMigration) {
            StoreController.restorePurchases(getActivity(), licensedSkus, false);
            needsMigration = false;
            navigateNext();
        }
    }

    private void updateBrandingIndicator() {
        // The layout may not contain this view, hence the null check.
        View brandingIndicator = getView().findViewById(R.id.lite_branding_indicator);
        if (brandingIndicator != null) {
            // Shown only when the lite-branding flag is on and a trial is available; INVISIBLE
            // keeps its layout space.
            boolean enable = AppSettings.readBoolean(getActivity(), AppSettings.BoolFlag.LITE_BRANDING) && new DownloadDao(getActivity()).isTrialAvailable();
            brandingIndicator.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void initLicenseChecker() {
        this.licenseChecker = new LicenseChecker(getActivity());
        // The return value decides whether navigation must wait for the allow or dontAllow
        // callback.
        this.licenseCheckPending = this.licenseChecker.checkAccess(this);
    }

    /**
     * Runs at most once, because the flag is stored as soon as migration is scheduled; when
     * offline, nothing is stored, so a later launch tries again.
     */
    private void checkMigration() {
        if (!preferences.getFlag(AppPreferences.FlagKey.MIGRATION_3_1, false) && NetworkUtils.isNetworkAvailable(getActivity())) {
            needsMigration = true;
            preferences.setFlag(AppPreferences.FlagKey.MIGRATION_3_1, true);
        }
    }

    /**
     * Decides from the days left on the subscription whether a billing check must finish before
     * the splash leaves. Examples: 0 or fewer days completes init at once. 10 days needs a check
     * when online and completes init when offline. 50 days online needs a check, while offline it
     * marks billing failed and completes init.
     */
    private void initObbDownloader() {
        obbManager = BillingManager.create(getActivity(), handler);
        long remainingDays = obbManager.getSubscriptionDaysLeft();
        if (remainingDays <= 0) {
            initComplete = true;
        } else if (remainingDays > 40) {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                BillingManager.markFailed(getActivity());
                initComplete = true;
                return;
            }
            needsDownloadCheck = true;
        } else if (NetworkUtils.isNetworkAvailable(getActivity())) {
            needsDownloadCheck = true;
        } else {
            initComplete = true;
        }
    }

    private void scheduleObbDelay() {
        // Only when a check or migration is pending: the purchase restore starts after 1.25 s, and
        // navigation message 876416 is posted for 30 s later.
        if (needsMigration || needsDownloadCheck) {
            obbManager.registerObserver();
            handler.postDelayed(new DeferredObbStatusRunnable(this), 1250);
            handler.sendEmptyMessageDelayed(876416, 30000);
        }
    }

    /**
     * Every call starts a fresh thread; the connectivity and campaign-update receivers trigger it
     * again.
     */
    private void startBackgroundInit() {
        new Thread(new BackgroundInitRunnable(this)).start();
    }

    /**
     * Called from the background sync when no ad is ready; onDownloadMessage unregisters this
     * receiver on certain statuses.
     */
    final void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(connectivityReceiver, filter);
    }

    /**
     * Returns true only when the skin provides a splash background; startSplashTimer uses that to
     * keep the splash up 2.5 s longer. The waiting message starts in either case.
     */
    private boolean applySplashColors() {
        boolean themeLoaded = false;
        Integer titleColor = SkinResources.getIntegerByName("splashscreen_title_color");
        if (titleColor != null) {
            // Every listed view is dereferenced, so each must exist in the layout.
            for (TextView textView : new TextView[]{appNameView, waitingMessage, statusText, timeRemainingText, (TextView) getView().findViewById(R.id.initStatusText2)}) {
                textView.setTextColor(titleColor.intValue());
            }
            progressWheelController.setColor(titleColor.intValue());
        }
        waitingMessage.start();
        if (SkinResources.getResolver(getActivity(), R.drawable.splash_background) != null) {
            themeLoaded = true;
            getView().findViewById(R.id.imageViewItoochLogo).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.imageViewPoweredByPelrotia).setVisibility(View.INVISIBLE);
            Integer bgColor = SkinResources.getIntegerResource(getActivity(), R.color.splash_background_band);
            // Falls back to the app's own band colour when the skin defines none.
            splashLayout.setBackgroundColor(bgColor != null ? bgColor.intValue() : getResources().getColor(R.color.splash_background_band));
            ((ImageView) getView().findViewById(R.id.background)).setImageResource(R.drawable.splash_background);
        }
        return themeLoaded;
    }

    protected void showStatusCode(int statusCode) {
        // Skips the setText call when the same status repeats.
        if (lastStatusCode != statusCode) {
            lastStatusCode = statusCode;
            statusText.setText(XAPKFileDownloader.getStatusMessageRes(statusCode));
        }
    }

    protected synchronized void updateDownloadProgress(long total, long progress, long timeRemaining, float currentSpeed) {
        timeRemainingText.setText(getString(R.string.time_remaining, new Object[]{Helpers.getTimeRemaining(timeRemaining)}));
        // byte counts are scaled down so that they fit in an int
        progressBar.setMax((int) (total >> 8));
        // Example: 314,572,800 bytes (300 MB) >> 8 gives 1,228,800; unshifted, byte counts above
        // Integer.MAX_VALUE would overflow the cast.
        progressBar.setProgress((int) (progress >> 8));
    }

    /**
     * The billing steps run in order: initObbDownloader sets needsDownloadCheck, checkMigration
     * sets needsMigration, and scheduleObbDelay reads both. Campaign sync and licensing start
     * last.
     */
    protected void startInit(Bundle savedInstanceState) {
        startTimeMillis = System.currentTimeMillis();
        if (LoginManager.hasProvider(getActivity())) {
            sessionManager = new LoginManager(getActivity());
            sessionManager.checkSession();
        }
        updateBrandingIndicator();
        NewsletterClient client = new NewsletterClient(getActivity().getApplicationContext());
        if (client.hasPendingSubscription()) {
            client.subscribe(null);
        }
        if (BillingManager.isInAppAvailable(getActivity())) {
            initObbDownloader();
            checkMigration();
            scheduleObbDelay();
        } else {
            // Without in-app billing, the billing stage counts as done and no migration is
            // expected.
            initComplete = true;
            needsMigration = false;
        }
        startBackgroundInit();
        initLicenseChecker();
    }

    /**
     * A null set (message 82736) leaves subscription state unchanged. A set containing the
     * subscription SKU extends the subscription, and any other set marks it expired. In every case
     * init counts as complete and navigation is retried.
     */
    protected void handlePermissionSet(Set<String> licensedSkus) {
        if (licensedSkus != null) {
            if (licensedSkus.contains(BillingManager.getSubscriptionSku())) {
                BillingManager.extendSubscription(getActivity());
            } else {
                BillingManager.markExpired(getActivity());
            }
        }
        initComplete = true;
        navigateNext();
    }

    @Override
    public void allow(int reason) {
        AppPreferences.getInstance(getActivity()).setFlag(AppPreferences.FlagKey.APPLICATION_ACCESS_CHECKED, true);
        licenseCheckPending = false;
        navigateNext();
    }

    @Override
    public void applicationError(int errorCode) {
        AnalyticsTracker.sendLicensingEvent(getActivity(), "Application error " + errorCode);
        allow(0);
    }

    /**
     * Maps a downloader state to the status text, the dashboard visibility and the progress mode.
     * State 5 hands off to onFallbackState without touching views. States 7, 12 and 14 show their
     * status message as an error. States 8, 9, 15, 16, 18 and 19 show an error and hide the
     * dashboard. Unknown states show an indeterminate dashboard.
     */
    protected synchronized void handleState(int newState) {
        boolean showDashboard;
        boolean progressIndeterminate;
        showStatusCode(newState);
        switch (newState) {
            case 1:
                showDashboard = true;
                progressIndeterminate = true;
                break;
            case 2:
            case 3:
                progressIndeterminate = true;
                showDashboard = true;
                break;
            case 4:
                showDashboard = true;
                progressIndeterminate = false;
                break;
            case 5:
                onFallbackState();
                return;
            case 7:
            case 12:
            case 14:
                showErrorDialog(XAPKFileDownloader.getStatusMessageRes(newState));
                showDashboard = true;
                progressIndeterminate = false;
                break;
            case 8:
            case 9:
            case 15:
            case 16:
            case 18:
            case 19:
                // Example: state 9 gives internet_error, and state 16 gives
                // state_failed_fetching_url.
                int reasonId = 9 == newState || 8 == newState ? R.string.internet_error : R.string.state_failed_fetching_url;
                progressIndeterminate = false;
                showErrorDialog(reasonId);
                showDashboard = false;
                break;
            default:
                showDashboard = true;
                progressIndeterminate = true;
                break;
        }
        int visibility = showDashboard ? View.VISIBLE : View.GONE;
        // setVisibility is called only when the value actually changes.
        if (downloaderDashboard.getVisibility() != visibility) {
            downloaderDashboard.setVisibility(visibility);
        }
        progressBar.setIndeterminate(progressIndeterminate);
    }

    protected abstract void applyAppTitle();

    /**
     * Shows at most one dialog until retry is pressed: the flag is cleared here and restored only
     * by RetryDialogClickListener, and the dialog cannot be cancelled.
     */
    protected void showErrorDialog(int reasonId) {
        if (canShowErrorDialog) {
            canShowErrorDialog = false;
            new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(reasonId).setPositiveButton(R.string.retry, new RetryDialogClickListener(this)).setCancelable(false).show();
        }
    }

    /**
     * Leaves the hidden state set in onViewCreated. Showing initLayout matters to canProceed,
     * which refuses while it is GONE; the dashboard stays INVISIBLE until handleState decides.
     */
    protected void showDownloadProgress() {
        initLayout.setVisibility(View.VISIBLE);
        progressWheelController.setWheelVisibility(View.VISIBLE);
        progressWheelController.resetWheel();
        downloaderDashboard.setVisibility(View.INVISIBLE);
        waitingMessage.start();
    }

    @Override
    public void dontAllow(int reason) {
        if (reason == LicenseDeviceLimiter.allowedCode) {
            Dialogs.showLicensingLimitDialog(getActivity(), new FinishActivityRunnable(this));
        } else if (reason == 561) {
            AnalyticsTracker.sendLicensingEvent(getActivity(), "Not licensed " + reason);
            allow(0);
        }
    }

    /**
     * Called when ad-campaign processing ends. With a skinned background, message 807493 marks the
     * ad ready 2.5 s later; without one, the ad is marked ready and navigation is tried at once.
     */
    protected void startSplashTimer() {
        if (applySplashColors()) {
            progressWheelController.resetWheel();
            handler.sendEmptyMessageDelayed(807493, 2500);
            return;
        }
        adReady = true;
        navigateNext();
    }

    @Override
    public void moveToBackground() {
        getActivity().moveTaskToBack(true);
    }

    /**
     * Runs before leaving the splash and again from onDestroyView; clearing the handler cancels
     * delayed navigation and pending messages.
     */
    protected void releaseResources() {
        if (obbManager != null) {
            obbManager.dispose();
        }
        if (progressWheelController != null) {
            progressWheelController.release();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        waitingMessage.stop();
    }

    /**
     * Navigation gate: any one of these conditions blocks it. It needs billing init done, the
     * fragment started, the ad ready, licensing answered, ads enabled, the init layout showing and
     * no migration pending.
     */
    protected boolean canProceed() {
        if (!initComplete || stopped || !adReady || licenseCheckPending || adsDisabled || isInitLayoutHidden() || needsMigration) {
            return false;
        }
        return true;
    }

    /**
     * Enforces the 2-second minimum: called 700 ms after startInit, it reposts itself 1300 ms
     * later and returns. If startInit never ran, startTimeMillis is 0 and there is no wait. A
     * queued banner detours through the interstitial, which continues in onActivityResult.
     */
    protected void navigateNext() {
        long spentTime = System.currentTimeMillis() - startTimeMillis;
        if (spentTime < 2000) {
            handler.postDelayed(new RetryNavigationRunnable(this), 2000 - spentTime);
            return;
        }
        releaseResources();
        if (new BannerAdDao(getActivity()).findNextBanner() != null) {
            getView().setVisibility(View.GONE);
            InterstitialAdActivity.showForResult(this, 2347);
            return;
        }
        getNavigationActivity().showFragment(createNextFragment());
    }

    protected abstract BaseFragment createNextFragment();

    protected boolean isInitLayoutHidden() {
        return initLayout.getVisibility() == View.GONE;
    }

    protected void hideInitLayout() {
        // Hiding it also makes canProceed refuse.
        initLayout.setVisibility(View.GONE);
    }

    protected abstract void onFallbackState();

    /**
     * Return from the interstitial: the next fragment is shown whatever the resultCode, with 0
     * passed for both animation arguments.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2347) {
            getNavigationActivity().showFragmentWithAnimations(createNextFragment(), 0, 0);
        }
    }

    /**
     * The two campaign receivers stay registered until onDestroyView. The connectivity receiver is
     * only created here and is registered later by the background sync.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPendingText(getString(R.string.splash_screen_activity));
        preferences = AppPreferences.getInstance(getActivity());
        adEndReceiver = new AdProcessingEndReceiver(this);
        connectivityReceiver = new NetworkStatusReceiver(this);
        BroadcastHelper.registerReceiver2(getActivity(), BroadcastHelper.AppEvent.ON_GOING_AD_CAMPAIGN_PROCESSING_END, adEndReceiver);
        BroadcastHelper.registerReceiver2(getActivity(), BroadcastHelper.AppEvent.ON_GOING_CAMPAIGN_UPDATE_AVAILABLE, fragmentMessageReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.itooch_splash_screen, container, false);
    }

    /**
     * Stops the waiting message, pending messages and the license checker before the views go;
     * releaseResources clears the handler and stops the message again.
     */
    @Override
    public void onDestroyView() {
        waitingMessage.stop();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (licenseChecker != null) {
            licenseChecker.destroy();
        }
        releaseResources();
        BroadcastHelper.unregisterReceiver2(getActivity(), adEndReceiver);
        BroadcastHelper.unregisterReceiver2(getActivity(), fragmentMessageReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (expansionDownloader != null) {
            expansionDownloader.resume();
        }
        if (stopped) {
            stopped = false;
            if (!adsDisabled && (expansionDownloader == null || (expansionDownloader != null && expansionDownloader.isReady()))) {
                navigateNext();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (expansionDownloader != null) {
            expansionDownloader.pause();
        }
        stopped = true;
    }

    /**
     * Binds views and hides all install UI. If shouldCheckScreen is false it returns and startInit
     * is never called here. Screens narrower than 480 px get a warning, and init starts only when
     * its button is pressed.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressWheelController = new ProgressWheelController((ProgressWheel) view.findViewById(R.id.installProgressBar));
        initLayout = view.findViewById(R.id.initLayout);
        statusText = (TextView) view.findViewById(R.id.statusText);
        waitingMessage = (SplashWaitingMessage) view.findViewById(R.id.initStatusText);
        appNameView = (TextView) view.findViewById(R.id.appNameTextView);
        downloaderDashboard = view.findViewById(R.id.downloaderDashboard);
        timeRemainingText = (TextView) view.findViewById(R.id.progressTimeRemaining);
        splashLayout = view.findViewById(R.id.splashLayout);
        initLayout.setVisibility(View.GONE);
        progressWheelController.setWheelVisibility(View.GONE);
        downloaderDashboard.setVisibility(View.GONE);
        applyAppTitle();
        if (!NetworkUtils.shouldCheckScreen(getActivity())) {
            return;
        }
        if (ScreenUtils.getScreenSize(getActivity()).x < 480) {
            new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.screen_not_match_title).setMessage(R.string.screen_not_match).setPositiveButton("Ok", new ScreenMismatchClickListener(this, savedInstanceState)).show();
        } else {
            startInit(savedInstanceState);
        }
    }
}
