/*
 * Drives a rotating banner ad inside a given container, plus occasional interstitials. A
 * BannerRefreshTask posted on the shared handler alternates between sliding the current banner out
 * via slideIn and loading a new one via loadBanner. BannerAdListener animates the container in
 * once an ad arrives and schedules the next cycle. Broadcast receivers for layout expand, layout
 * collapse and connectivity change pause, re-arm or restart this cycle. Static helpers decide
 * whether ads appear at all by combining the settings flag, an active promotion and an ad-free
 * token or license; the visible flag, listener and handler are package fields shared with those
 * helper classes.
 */
package com.pelrotia.app.francais4e.util.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.database.ContentManager;
import com.pelrotia.app.francais4e.dao.PageDao;
import com.pelrotia.app.francais4e.dao.SessionDao;
import com.pelrotia.app.francais4e.model.Chapter;
import com.pelrotia.app.francais4e.model.Promotion;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.pelrotia.app.francais4e.util.license2.LicenseChecker;
import com.pelrotia.app.francais4e.widget.AdBannerHolder;
import com.pelrotia.app.francais4e.widget.InterstitialAdManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class BannerAdController {

    /**
     * Host callbacks: shown fires after an ad has loaded and animated in, and hidden fires just
     * before the ad view is removed.
     */
    public interface BannerListener {
        void onBannerShown();
        void onBannerHidden();
    }

    /**
     * One shared Runnable instance, so that removeCallbacks in stopRefresh cancels every pending
     * post of it. Its own state flag decides whether the next run hides the banner or loads one.
     */
    protected final Runnable refreshTask = new BannerRefreshTask(this);

    /**
     * Both receivers are registered in the constructor and unregistered in destroy. Expand pauses
     * the cycle, and collapse re-registers the connectivity receiver.
     */
    private final BroadcastReceiver expandedReceiver = new BannerPauseReceiver(this);
    private final BroadcastReceiver collapsedReceiver = new BannerResumeReceiver(this);

    /**
     * Set true in BannerAdListener.onAdLoaded and false in hideBanner.
     */
    boolean visible;
    BannerListener listener;
    /**
     * Bound to the looper of the thread that constructs the controller; refresh, hide and show
     * steps all run there.
     */
    final Handler handler = new Handler();

    /**
     * Counts only navigations made while the network is available; onNavigated compares it against
     * the stored interval.
     */
    private int refreshCount = 0;
    private final BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
    final Context context;
    final ViewGroup container;
    /**
     * Pixel height from a dimension resource, used as the slide distance for both the show and
     * hide animations.
     */
    final int bannerHeight;
    /**
     * Replaced on each loadBanner. It may be null when showBanner declined or the load reported
     * failure.
     */
    private AdBannerHolder bannerView;

    public BannerAdController(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        this.bannerHeight = context.getResources().getDimensionPixelSize(R.dimen.bannerLayoutExoHeight);
        BroadcastHelper.registerReceiver2(context, BroadcastHelper.AppEvent.BANNER_LAYOUT_EXPANDED, expandedReceiver);
        BroadcastHelper.registerReceiver2(context, BroadcastHelper.AppEvent.BANNER_LAYOUT_COLLAPSED, collapsedReceiver);
    }

    public static AdBannerHolder showBanner(Context context, ViewGroup container) {
        return showBanner(context, container, null);
    }

    public static AdBannerHolder showBanner(Context context, ViewGroup container, AdListener adListener) {
        return showBanner(context, container, adListener, false);
    }

    /**
     * Returns null when ads should not show, when there is no network, or when loadAd reports
     * failure. The refresh flag is passed to adSize as force.
     */
    public static AdBannerHolder showBanner(Context context, ViewGroup container, AdListener adListener, boolean refresh) {
        AdBannerHolder bannerView = null;
        if (shouldShowAds(context) && NetworkUtils.isNetworkAvailable(context)) {
            ViewGroup.LayoutParams bannerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bannerView = createBannerView(context, refresh);
            container.addView(bannerView.getView(), bannerParams);
            if (adListener != null) {
                bannerView.setAdListener(adListener);
            }
            if (!bannerView.loadAd(buildAdRequest(context))) {
                bannerView = null;
            }
        }
        return bannerView;
    }

    /**
     * Small screens get BANNER. Extra-large screens get LEADERBOARD unless force is true; for
     * example, an extra-large screen with force true falls through to FULL_BANNER like every other
     * size.
     */
    public static AdSize adSize(Context context, boolean force) {
        AdSize preferred;
        if (ScreenUtils.isSmallScreen()) {
            preferred = AdSize.BANNER;
        }
        else if (ScreenUtils.isXLargeScreen() && !force) {
            preferred = AdSize.LEADERBOARD;
        }
        else {
            preferred = AdSize.FULL_BANNER;
        }

        return preferred;
    }

    /**
     * Each call creates a fresh interstitial. InterstitialAdListener shows it as soon as it loads.
     * Without network nothing is requested.
     */
    public static void showInterstitial(Context context) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            final InterstitialAdManager interstitial = new InterstitialAdManager(context);
            interstitial.setAdUnitId(context.getString(R.string.ads_interstitial_id));
            interstitial.setAdListener(new InterstitialAdListener(interstitial, context));
            AdRequest adRequest = buildAdRequest(context);
            interstitial.loadAd(adRequest);
        }
    }

    public static AdRequest buildAdRequest(Context context) {
        // Every request built here is tagged for child-directed treatment.
        AdRequest.Builder builder = new AdRequest.Builder().tagForChildDirectedTreatment(true);
        // When NetworkUtils.isDebug reports true, nine device identifiers are registered as test
        // devices so those devices receive test ads.
        if (NetworkUtils.isDebug(context)) {
            builder.addTestDevice("3322C21755A52C095D451B5A8C35D8F6");
            builder.addTestDevice("3FC920F8B77F100E28D6E4469F490237");
            builder.addTestDevice("E99B43C2BE2F101414758A4C5DA95A1C");
            builder.addTestDevice("F9A2481109F60D2699C51F9FDF7825BB");
            builder.addTestDevice("CF48A92B906C7F1016B7BCE1B30B6EC9");
            builder.addTestDevice("05C53F71736FA365CD6E229F8FE3F104");
            builder.addTestDevice("5D9EF21D668637E59A576F77B193F9D6");
            builder.addTestDevice("4D0084D3A2C3C5A6897F8A7FAE4B73C7");
            builder.addTestDevice("92C5838FDC83F7D372252C1691BEA589");
        }
        return builder.build();
    }

    /**
     * Sends the shown or closed state as the boolean extra "displayed" with the
     * INTERSTITIAL_TOGGLE event.
     */
    static void broadcastInterstitialToggle(Context context, boolean displayed) {
        Intent extra = new Intent();
        extra.putExtra("displayed", displayed);
        BroadcastHelper.sendBroadcast3(context, BroadcastHelper.PowerEvent.INTERSTITIAL_TOGGLE, extra);
    }
    
    /**
     * Ads show when the banner setting is on, or when a promotion is active, enabled and not
     * clickable, and in both cases only if the user is not ad-free. Example: setting off, an
     * enabled non-clickable promotion and no token gives true.
     */
    public static boolean shouldShowAds(Context context) {
        boolean adsEnabled = AppSettings.isAdsBannerEnabled();
        Promotion promotion = new SessionDao(context).findActive();
        boolean sponsorshipActive = (promotion != null) && promotion.isEnabled() && !promotion.isClickable();
        return (adsEnabled || sponsorshipActive) && !isAdFree(context);
    }

    /**
     * The force flag is forwarded to adSize, where it rules out LEADERBOARD.
     */
    private static AdBannerHolder createBannerView(final Context context, boolean force) {
        AdBannerHolder bannerView = new AdBannerHolder(context);
        bannerView.setAdUnitId(context.getString(R.string.ads_banner_id));
        bannerView.setAdSize(adSize(context, force));
        return bannerView;
    }

    /**
     * Writes a fixed token into the hidden preference string. isAdFree compares against the same
     * literal, so the two must change together.
     */
    public static void storeAdsToken(Context context) {
        AppPreferences.getInstance(context).setHiddenString("8ZnyBlEEDgdIu3j7v3Nu");
    }

    /**
     * The token comparison comes first, so the license check only runs when no matching token is
     * stored.
     */
    public static boolean isAdFree(Context context) {
        return AppPreferences.getInstance(context).getHiddenString().equals("8ZnyBlEEDgdIu3j7v3Nu") 
            || LicenseChecker.refreshLicenseStatus(context);
    }

    /**
     * Stores the ad-free token at the first chapter reporting unlocked, then stops scanning. With
     * no unlocked chapter nothing is written, and an earlier token remains.
     */
    public static void checkPurchases(Context context) {
        PageDao pageDao = new PageDao(context);
        for (Chapter chapter : pageDao.listAll()) {
            if (ContentManager.isUnlocked(context, chapter)) {
                storeAdsToken(context);
                break;
            }
        }
    }

    /**
     * Posts the refresh task to run immediately; what it does depends on the task's current state.
     */
    final void startRefresh() {
        if (handler != null && refreshTask != null) {
            handler.post(refreshTask);
        }
    }

    /**
     * Removes every queued post of the shared refresh task, including the delayed ones.
     * BannerHideTask posts are separate objects and are not cancelled here.
     */
    final void stopRefresh() {
        if (handler != null && refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
    }

    /**
     * Clickability is turned off first so the fading banner ignores taps. The container then fades
     * out and slides one banner height in the direction opposite to the show animation in
     * BannerAdListener. After the animation length, BannerHideTask notifies the listener and
     * removes the ad view.
     */
    final void slideIn() {
        container.setClickable(false);
        ViewPropertyAnimator animator = container.animate().setDuration(AdTimings.getAnimationDuration()).alpha(0.0F);
        float position = (bannerHeight) * (ScreenUtils.isXLargeScreen() ? 1 : -1);
        animator.translationY(position);
        animator.start();
        handler.postDelayed(new BannerHideTask(this), AdTimings.getAnimationDuration());
    }

    /**
     * Pauses and destroys the ad view and detaches it from the container; visible is cleared even
     * when there is no view.
     */
    final void hideBanner() {
        if (bannerView != null) {
            bannerView.pause();
            bannerView.destroy();
            container.removeView(bannerView.getView());
        }
        visible = false;
    }

    /**
     * Passes refresh as true, so extra-large screens get FULL_BANNER here rather than LEADERBOARD.
     * The result replaces bannerView even when it is null.
     */
    final void loadBanner() {
        bannerView = BannerAdController.showBanner(context, container, new BannerAdListener(this), true);
    }

    /**
     * Releases the ad view and unregisters the two layout receivers; onPause handles the
     * connectivity receiver. Clearing the listener makes any pending BannerHideTask skip its
     * callback.
     */
    public void destroy() {
        if (bannerView != null) {
            bannerView.destroy();
        }
        BroadcastHelper.unregisterReceiver2(context, expandedReceiver);
        BroadcastHelper.unregisterReceiver2(context, collapsedReceiver);
        listener = null;
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    /**
     * Registration is skipped while the receiver is already registered, which keeps it paired with
     * the single unregister in onPause.
     */
    public void registerConnectivityReceiver() {
        if (connectivityReceiver != null && !receiverRegistered) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(connectivityReceiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * Tracks the connectivity receiver's registration, because unregistering a receiver that is
     * not registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered;

    /**
     * The connectivity receiver is unregistered only when it was registered.
     */
    public void onPause() {
        // Stopping the refresh first keeps any queued refresh step from running while paused.
        stopRefresh();
        if (bannerView != null) {
            bannerView.pause();
            bannerView.destroy();
        }
        if (connectivityReceiver != null && receiverRegistered) {
            context.unregisterReceiver(connectivityReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * An interstitial is requested on every Nth navigation made with network, where N is the
     * stored refresh count. With the default of 8, navigations 8, 16 and 24 trigger it.
     * Navigations made without network do not count.
     */
    public void onNavigated() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            ++refreshCount;
            // A stored count of 0 shows none.
            int occurrence = AdTimings.getRefreshCount(context);
            // Checking for a positive interval also keeps the modulo from dividing by zero.
            if (occurrence > 0 && refreshCount % occurrence == 0) {
                showInterstitial(context);
            }
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

}
