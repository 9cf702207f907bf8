/*
 * Store screen that sells ad removal for the current content, using its package label as the
 * product id. Once the base flow calls onStoreReady, the price is requested with code 5767 and
 * shown on the button. A purchase is started with code 1398571; RemoveAdsHandler turns its result
 * into a new ads token, enabled content and a closed store. A restore click sets restoreRequested,
 * so the next owned-products message goes to the restore task instead of the base handling.
 */
package com.pelrotia.app.francais4e.exercise;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.StoreActivity;
import com.pelrotia.app.francais4e.database.ContentManager;
import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.util.AnalyticsTracker;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.ads.BannerAdController;

import java.util.HashSet;
import java.util.Set;

public class RemoveAdsStore extends StoreController implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance; it is cleared after each message RemoveAdsHandler
     * processes while its store is alive.
     */
    private static boolean restoreRequested = false;
    private static final String TAG5 = RemoveAdsStore.class.getName();
    protected TextView removeAdsLabel;
    protected Button removeAdsButton;
    private String productId2;
    private TextView restoreButton;
    private String priceText;

    public RemoveAdsStore() {
        // The handler must exist before init, because StoreController.init passes it to
        // BillingManager.create and posts on it.
        this.handler = new RemoveAdsHandler(this);
    }

    private void onAdsPurchased(final String price) {
        hideAds();
        Content content = new DownloadDao(activity).findCurrent();
        ContentManager.enableContents(activity, content);
        // ads completed, report SDK tracker
        helper.trackPurchase("Advertissement", price, productId2,
                        AppSettings.getLanguage(), priceText);
        logPurchaseOk();
        // done here
        this.activity.finish();
    }

    private void setPriceLabel(String levelPrice) {
        priceText = levelPrice;
        // Any owned product counts, not only productId2: with an owned set of {x}, the button
        // already shows yes in green.
        if (!ownedProducts.isEmpty()) {
            removeAdsButton.setText(R.string.yes);
            removeAdsButton.setBackgroundResource(R.drawable.button_store_green);
        }
        else {
            removeAdsButton.setText(priceText);
        }
        showContent();
    }

    private void onRemoveAdsClicked() {
        if (NetworkUtils.isDebug(this.activity)) {
            Toast.makeText(activity, "Product Id: " + productId2, Toast.LENGTH_SHORT).show();
        }
        try {
            // Same rule as the price label: a non-empty owned set renews the ads token and closes
            // the store without a purchase.
            boolean alreadyPurchased = !ownedProducts.isEmpty();
            if (alreadyPurchased) {
                hideAds();
                activity.finish();
            }
            else if (helper.purchase(productId2, 1398571)) {
                // Logged only when purchase returns true; 1398571 is the case RemoveAdsHandler
                // switches on for the result.
                logPurchaseGo();
            }
        } catch (Exception e) {
            // Any exception from this path ends with a short toast and an error log, and the store
            // stays open.
            Toast.makeText(activity, "Unable to process purchase operation",
                            Toast.LENGTH_SHORT).show();
            Logger.errorWithThrowable(TAG5,"error while removing ads",e);
        }
    }

    /**
     * Drop all ads
     */
    private void hideAds() {
        // renew ads token
        BannerAdController.storeAdsToken(activity);
    }

    @Override
    public void init(StoreActivity base) {
        // The layout must be set before super.init, whose findViews looks these views up.
        base.setContentView(R.layout.activity_no_ads);
        super.init(base);
    }

    @Override
    protected void logEvent(String event) {
        AnalyticsTracker.sendButtonEvent(activity, "No ads", "No ads " + event);
    }

    @Override
    protected void findViews() {
        removeAdsLabel = (TextView) this.activity.findViewById(R.id.removeAdsLabel);
        removeAdsButton = (Button) this.activity.findViewById(R.id.removeAdsButton);
        restoreButton = (TextView) this.activity.findViewById(R.id.ads_restore);
        super.findViews();
    }

    @Override
    protected void bindListeners() {
        removeAdsButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        super.bindListeners();
    }

    @Override
    public void checkPurchase() {
        super.checkPurchase();
    }

    @Override
    protected void onStoreReady() {
        // 5767 is the code that RemoveAdsHandler answers by calling setPriceLabel.
        productId2 = new DownloadDao(activity).findCurrent().getPackageLabel();
        Set<String> request = new HashSet<String>(1);
        request.add(productId2);
        helper.requestItemData(request, 5767);
    }

    @Override
    public void onClick(View view) {
        // The base call plays the click sound and handles the close button before these checks.
        super.onClick(view);
        if (view == removeAdsButton) {
            onRemoveAdsClicked();
        }
        else if (view == restoreButton) {
            restoreRequested = true;
            this.helper.restorePurchases();
        }
    }

    protected static class RemoveAdsHandler extends StoreHandler {
        public RemoveAdsHandler(RemoveAdsStore store) {
            super(store);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            RemoveAdsStore store = (RemoveAdsStore) storeRef.get();
            if (store != null) {
                Bundle metrics = msg.getData();
                Activity activity = store.activity;
                switch (msg.what) {
                    case 5767:
                        // The price is read from the bundle using the product id as the key.
                        store.setPriceLabel(metrics.getString(store.productId2));
                        break;
                    case 1398571:
                        // Here the price is keyed by the purchase code itself, as a string.
                        store.onAdsPurchased(metrics.getString(String.valueOf(1398571)));
                        break;
                    case 638:
                        // Without a pending restore request, this case falls through to the base
                        // handler, which stores the owned set and continues the store flow.
                        if (restoreRequested) {
                            // The restore task runs with showResult true, and ownedProducts is not
                            // updated on this path.
                            StoreController.restorePurchases(activity,
                                            (Set<String>) metrics.getSerializable(""));
                            break;
                        }
                    default:
                        super.handleMessage(msg);
                        break;
                }
                restoreRequested = false;
            }
        }
    }
}
