/*
 * Base of the store screens: create picks the subclass from the app settings, and init wires a
 * BillingManager to the subclass's handler, finds views, binds clicks and runs StoreOpenRunnable
 * after 1250 ms. Without billing support, the Play Store is opened and checkPurchase resumes once
 * waitingForResult is set. Otherwise verifyAndProceed checks the network, gets the owned products
 * through the helper and message 638, then calls onStoreReady so the subclass can request its
 * price. A purchase result arriving as 8890 enables the current content and finishes the activity.
 * release tears down the handler, helper and restore receiver.
 */
package com.pelrotia.app.francais4e.exercise;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.StoreActivity;
import com.pelrotia.app.francais4e.database.ContentManager;
import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.util.AnalyticsTracker;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.SoundPlayer;
import com.pelrotia.app.francais4e.util.ads.BannerAdController;
import com.pelrotia.app.francais4e.util.billing.BillingManager;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;

import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * Common base class of the screens shown by {@link StoreActivity}. Takes care of the in-app
 * purchase related operations
 * 
 * 
 */
public abstract class StoreController implements View.OnClickListener {

    private final static String TAG = StoreActivity.class.getName();

    /**
     * Created together with the controller and registered in init, so release can unregister the
     * same instance.
     */
    private final BroadcastReceiver restoredReceiver = new PurchaseRestoredReceiver(this);

    /**
     * Amazon mode wins over every other setting; otherwise the full version flag decides, then the
     * ads banner flag, with UnlockAllThemesStore as the fallback.
     */
    public static StoreController create() {

        StoreController contentResolver;

        if (AppSettings.isAmazonMode()) {
            contentResolver = new StoreUnlockFragment();
        }
        else {
            if (AppSettings.isFullVersion()) {
                contentResolver = new FullVersionStore();
            }
            else if (AppSettings.isAdsBannerEnabled()) {
                contentResolver = new RemoveAdsStore();
            }
            else {
                contentResolver = new UnlockAllThemesStore();
            }
        }
        return contentResolver;
    }

    /**
     * Shorthand that always shows the outcome dialogs.
     */
    public static void restorePurchases(Activity activity, Set<String> ownet) {
        restorePurchases(activity, ownet, true);
    }

    public static void restorePurchases(Activity activity, Set<String> ownet, boolean showResult) {
        new RestorePurchasesTask(activity, ownet, showResult).execute();
    }

    protected BillingManager helper;
    protected String productId;
    protected Set<String> ownedProducts;
    protected String priceLabel;
    protected ImageButton closeButton;
    protected StoreActivity activity;
    protected ProgressBar spinner;
    protected ViewGroup textLayout;
    protected RelativeLayout topLayout;
    /**
     * Subclasses that run init assign it in their constructor, because init passes it to
     * BillingManager.create and posts on it.
     */
    protected StoreHandler handler;
    /**
     * Set when the Play Store was opened instead of the billing flow; checkPurchase acts only
     * while it is true.
     */
    protected boolean waitingForResult = false;

    /**
     * Enables the current content, renews the ads token and reports the purchase. In single
     * content mode it is tracked as App under the application name, otherwise as Content under the
     * content's name; then the store closes.
     */
    private void onPurchased(final String price) {
        Content content = new DownloadDao(activity).findCurrent();
        ContentManager.enableContents(activity, content);
        BannerAdController.storeAdsToken(activity);
        // purchase completed, report to tracker
        helper.trackPurchase(AppSettings.readBoolean(this.activity, AppSettings.BoolFlag.SINGLE_CONTENT_MODE) ? "App" : "Content",
                        price, productId, 
                        AppSettings.readBoolean(this.activity, AppSettings.BoolFlag.SINGLE_CONTENT_MODE)
                                                        ? AppSettings.readString(activity, AppSettings.StringKey.APPLICATION_NAME) : content.getName(),
                        priceLabel);
        // notify tracker
        logPurchaseOk();
        // done here
        activity.finish();
    }

    /**
     * Forwards the result of the purchase activity to the billing helper
     */
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Short-circuit: when the result code is not OK, the helper never sees the result, and
        // both cases are logged as a failed purchase.
        if (resultCode != Activity.RESULT_OK || !helper.handleActivityResult(requestCode, data)) {
            logPurchaseFail();
            Logger.warning(TAG,"onActivityResult: resultCode is " + resultCode);
        }
    }

    /**
     * Subclasses set their layout before calling this, because findViews looks views up on the
     * activity.
     */
    public void init(StoreActivity base) {
        activity = base;
        helper = BillingManager.create(activity, handler);
        helper.registerObserver();
        findViews();
        bindListeners();
        // StoreOpenRunnable is posted on the store handler, so release can cancel it if the screen
        // closes within the 1250 ms.
        handler.postDelayed(new StoreOpenRunnable(this), 1250L);
        // finish the store once purchased items are restored
        BroadcastHelper.registerReceiver2(base, BroadcastHelper.AppEvent.PURCHASED_ITEM_RESTORED, restoredReceiver);
    }

    protected void logEvent(String event) {
        AnalyticsTracker.sendButtonEvent(activity, "Unlock", "Unlock " + event);
    }

    protected void findViews() {
        closeButton = (ImageButton) this.activity.findViewById(R.id.close);
        spinner = (ProgressBar) this.activity.findViewById(R.id.loadingSpinner);
        textLayout = (ViewGroup) this.activity.findViewById(R.id.storeTextLayout);
        topLayout = (RelativeLayout) this.activity.findViewById(R.id.storeTopLayout);
    }

    protected void bindListeners() {
        closeButton.setOnClickListener(this);
    }

    /**
     * Continues the store flow after returning from the Play Store
     */
    public void checkPurchase() {
        // Does nothing unless startPurchaseFlow opened the Play Store; if billing is still
        // unsupported on return, the store finishes.
        if (waitingForResult) {
            // return state from Play Store activity
            if (helper.isSupported()) {
                waitingForResult = false;
                verifyAndProceed();
            }
            else {
                // not supported finish
                activity.finish();
            }
        }
    }

    /**
     * Open Google Play Store if installed, or show an error dialog
     */
    void startPurchaseFlow() {
        Intent storeIntent = NetworkUtils.getRateIntent(activity);
        // When NetworkUtils gives no intent, a dialog is shown whose runnable finishes the store.
        if (storeIntent != null) {
            activity.startActivity(storeIntent);
            waitingForResult = true;
        }
        else {
            Dialogs.showPlayStoreNotFoundDialog(activity, new FinishStoreRunnable(this));
        }
    }

    /**
     * Verify Internet availability, then the owned products
     */
    void verifyAndProceed() {
        // On a fresh store this is entered twice: first with no owned products, which asks the
        // helper to restore them, then again from the 638 branch once ownedProducts is set, which
        // reaches onStoreReady.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Dialogs.showConnectionErrorDialog(activity, new FinishStoreOnDenyRunnable(this));
        }
        else if (ownedProducts == null) {
            this.helper.restorePurchases();
        }
        else {
            onStoreReady();
        }
    }

    protected void showContent() {
        // Each reveal of the priced content logs the Click analytics event.
        logClick();
        this.spinner.setVisibility(View.GONE);
        this.textLayout.setVisibility(View.VISIBLE);
        this.topLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Subclasses request their product data here; it runs only after the network and the owned
     * products have been checked.
     */
    protected abstract void onStoreReady();

    public void release() {
        // Pending messages and the delayed StoreOpenRunnable are dropped, so none reach a released
        // store.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (helper != null) {
            helper.dispose();
        }
        BroadcastHelper.unregisterReceiver2(activity, restoredReceiver);
    }

    protected void logPurchaseGo() {
        logEvent("Purchase go");
    }

    protected void logClick() {
        logEvent("Click");
    }

    protected void logPurchaseFail() {
        logEvent("Purchase KO");
    }

    protected void logPurchaseOk() {
        logEvent("Purchase OK");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        SoundPlayer.playSound(activity, R.raw.click);
        if (id == R.id.close) {
            activity.onBackPressed();
        }
    }

    protected static class StoreHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep the store alive; once the store is collected,
         * messages are ignored.
         */
        WeakReference<StoreController> storeRef;

        public StoreHandler(StoreController store) {
            storeRef = new WeakReference<StoreController>(store);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            StoreController store = storeRef.get();
            if (store != null) {
                Activity activity = store.activity;
                Bundle metrics = msg.getData();
                switch (msg.what) {
                // Inventory Call back
                    case 638:
                        // The owned set arrives serialized under the empty key; a null set
                        // finishes the store.
                        store.ownedProducts = (Set<String>) metrics.getSerializable("");
                        if (store.ownedProducts != null) {
                            store.verifyAndProceed();
                        }
                        else {
                            activity.finish();
                        }
                        break;
                    case 8890:
                        // The price is read using the message code, as a string, as the key.
                        store.onPurchased(metrics.getString(String.valueOf(msg.what)));
                        break;
                    default:
                        // Any other code counts as an error: a short toast is shown, then the
                        // activity finishes.
                        Toast.makeText(activity, "An error occured, try again", Toast.LENGTH_SHORT)
                                                        .show();
                        activity.finish();
                }
            }
        }
    }

}
