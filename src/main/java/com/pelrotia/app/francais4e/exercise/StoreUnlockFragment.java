/*
 * Store screen that offers two purchases: unlocking the current content by its package name, or a
 * monthly subscription. init sets the layout and fills the titles. onStoreReady asks the billing
 * helper for both prices under code 5767, and StoreHandler passes the reply to updatePrices, which
 * labels the buttons and reveals the content. A click on either button goes to purchaseContent or
 * subscribeContent. A product already in ownedProducts is handled locally and the activity closes;
 * otherwise helper.purchase starts a purchase, and a subscription result comes back to the handler
 * under code 9538. The handler does nothing when storeRef.get() yields null.
 */
package com.pelrotia.app.francais4e.exercise;

import android.app.Activity;
import android.graphics.Typeface;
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
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.billing.BillingManager;
import com.pelrotia.app.francais4e.util.dialog.FontManager;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;

import java.util.HashSet;
import java.util.Set;

public class StoreUnlockFragment extends StoreController {

	private static final String TAG = StoreActivity.class.getName();
	private TextView unlockText;
	private Button unlockButton;
	private TextView subscriptionTitle;
	private Button subscribeButton;
	private View orImage;

    /**
     * SKU of the monthly subscription, set in onStoreReady. It is the key for the subscription
     * price in the item-data bundle and the id passed to helper.purchase and trackPurchase.
     */
    private String subscriptionProductId;
    /**
     * Subscription price read from the item-data bundle. When it is null or empty and the
     * subscription is not owned, updatePrices hides the subscription option; it is also passed to
     * trackPurchase after a subscription succeeds.
     */
    private String subscriptionPrice;

    /**
     * Installs this class's StoreHandler as the handler, so price and subscription replies reach
     * the overrides below rather than only the base cases.
     */
    StoreUnlockFragment() {
        handler = new StoreHandler(this);
    }
    /**
     * Called from StoreHandler with the two prices taken from the bundle. An owned product shows
     * "yes" on a green button instead of a price. A subscription price gets a per-month suffix
     * ("4,99" becomes "4,99/m", or "4,99 $/m" in debug builds). With neither an owned subscription
     * nor a price, the subscribe button and the "or" image are hidden. showContent runs last in
     * every branch.
     */
    private void updatePrices(String itemPrice, String subscription) {
		priceLabel = itemPrice;
		subscriptionPrice = subscription;
        if(ownedProducts.contains(productId)) {
            unlockButton.setText(R.string.yes);
            unlockButton.setBackgroundResource(R.drawable.button_store_green);
        } else {
            unlockButton.setText(priceLabel);
        }
		if(ownedProducts.contains(BillingManager.getSubscriptionSku())) {
			subscribeButton.setText(R.string.yes);
			subscribeButton.setBackgroundResource(R.drawable.button_store_green);
		} else if (subscriptionPrice != null && subscriptionPrice.length() > 0){
            String priceLabel = subscriptionPrice;
            if (NetworkUtils.isDebug(activity)) {
                priceLabel += " $/m";
            } else {
                priceLabel += "/m";
            }
			subscribeButton.setText(priceLabel);
			subscribeButton.setTextSize(ScreenUtils.isSmallScreen() ? 14 : 27);
		} else {
			hideSubscribe();
		}
		showContent();
	}

	/**
	 * Owned content is re-enabled from the current download record, and the store closes without
	 * contacting billing. Otherwise a purchase goes out with code 8890, and logPurchaseGo runs
	 * only when helper.purchase returns true. Any exception, from the database or from billing,
	 * becomes a toast plus a log entry, and the screen stays open.
	 */
	private void purchaseContent() {
    	// In debug builds a toast shows the SKU about to be bought.
    	if(NetworkUtils.isDebug(activity)) {
    		Toast.makeText(activity, "Product Id: " + productId, Toast.LENGTH_SHORT).show();
    	}
        try {
        	if(ownedProducts.contains(productId)) {
	        	DownloadDao downloadDao = new DownloadDao(activity);
	            ContentManager.enableContents(activity, downloadDao.findCurrent());
	            activity.finish();
            } else if(helper.purchase(productId, 8890)) {
                logPurchaseGo();
            }
        } catch (Exception e) {
            Toast.makeText(activity, "Unable to process purchase operation", Toast.LENGTH_SHORT).show();
            Logger.errorWithThrowable(TAG, "Error while unlock or purchase content", e);
        }
	}

    /**
     * Same pattern as purchaseContent, for the subscription. If the subscription SKU is owned, it
     * is extended through BillingManager and the store closes. Otherwise a purchase starts with
     * code 9538, the same code that StoreHandler treats as a completed subscription.
     */
    private void subscribeContent() {
        if(NetworkUtils.isDebug(activity)) {
            Toast.makeText(activity, "Product Id: " + subscriptionProductId, Toast.LENGTH_SHORT).show();
        }
        try {
            if(ownedProducts.contains(BillingManager.getSubscriptionSku())) {
                BillingManager.extendSubscription(activity);
                activity.finish();
            } else if(helper.purchase(subscriptionProductId, 9538)) {
                logPurchaseGo();
            }
        } catch (Exception e) {
            Toast.makeText(activity, "Unable to process purchase operation", Toast.LENGTH_SHORT).show();
            Logger.errorWithThrowable(TAG, "Error while subscribing content", e);
        }
    }

	/**
	 * Hides the subscribe button and the "or" image that separates the two offers.
	 */
	private void hideSubscribe() {
		subscribeButton.setVisibility(View.GONE);
		subscribeButton.setVisibility(View.GONE);
		orImage.setVisibility(View.GONE);
	}

	@Override
	public void init(StoreActivity activity) {
		// The layout must be set before super.init. unlockText is used right after super.init
		// without being looked up here, so it has to be bound during that call.
		activity.setContentView(R.layout.activity_store_subscription);
		super.init(activity);
		DownloadDao downloadDao = new DownloadDao(this.activity);
		Content current = downloadDao.findCurrent();
		// The title is the unlock string plus the current content name. They are joined by a space
		// on extra-large screens and by a line break otherwise, then upper-cased in the app
		// locale.
		String string = this.activity.getString(R.string.unlock_content);
		boolean xLargeScreen = ScreenUtils.isXLargeScreen();
		String newLine = xLargeScreen ? " " : "\n";
		String unlockTitle = string + newLine + current.getName();
		unlockText.setText(unlockTitle.toUpperCase(AppSettings.getLocale()));
		unlockButton.setOnClickListener(this);
		// With fewer than two downloaded contents, the subscription offer is hidden and its button
		// gets no listener here.
		if (downloadDao.countAll() < 2) {
			hideSubscribe();
		} else {
			String subscriptionTitleString = this.activity.getString(R.string.subscribe_application);
			subscriptionTitle.setText(subscriptionTitleString.toUpperCase(AppSettings.getLocale()));
			subscribeButton.setOnClickListener(this);
		}
	}

	@Override
	protected void findViews() {
		super.findViews();
		unlockText = (TextView) activity.findViewById(R.id.textViewUnLockThemeChapters);
		unlockButton = (Button) activity.findViewById(R.id.buttonUnlockAllThemeChapters);
		subscriptionTitle = (TextView) activity.findViewById(R.id.textViewUnLockAllTheme);
		subscribeButton = (Button) activity.findViewById(R.id.buttonUnlockAllTheme);
		orImage = activity.findViewById(R.id.imageViewOr);
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		unlockButton.setOnClickListener(this);
		subscribeButton.setOnClickListener(this);
	}

	@Override
	public void checkPurchase() {
		// Runs the base purchase check, then applies the default typeface to the two title labels.
		super.checkPurchase();

		Typeface customTypeface = FontManager.getDefaultTypeface();
		unlockText.setTypeface(customTypeface);
		subscriptionTitle.setTypeface(customTypeface);
	}

	/**
	 * Runs once the billing store is ready. The product id comes from the current download's
	 * package name, and the subscription id from the monthly SKU. Both are requested in one set
	 * under code 5767, which StoreHandler answers by calling updatePrices. The set has a single
	 * entry if the two ids are equal.
	 */
	@Override
	protected void onStoreReady() {
    	DownloadDao downloadDao = new DownloadDao(activity);
        productId = downloadDao.findCurrent().getPackageName();
        subscriptionProductId = BillingManager.getMonthlySku();
        Set<String> skuSet = new HashSet<>(2);
        skuSet.add(subscriptionProductId);
        skuSet.add(productId);
        helper.requestItemData(skuSet, 5767);
	}

	@Override
	public void onClick(View view) {
		// Base click handling runs first; then the view id chooses between unlock and
		// subscription.
		super.onClick(view);
		if(view.getId() == R.id.buttonUnlockAllThemeChapters) {
        	purchaseContent();
        } else if (view.getId() == R.id.buttonUnlockAllTheme) {
            subscribeContent();
        }
	}

    /**
     * Routes billing replies for this screen; any code not handled here falls through to the base
     * handler.
     */
    protected static class StoreHandler extends StoreController.StoreHandler {

        public StoreHandler(StoreUnlockFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            StoreUnlockFragment fragment = (StoreUnlockFragment) storeRef.get();
            if(fragment != null) {
                Activity activity = fragment.activity;
                Bundle bundle = message.getData();
                switch(message.what) {
                    case 5767:
                        // Prices are read from the bundle using each product id as the key. A
                        // missing subscription price arrives as null, which hides the subscription
                        // option.
                        fragment.updatePrices(bundle.getString(fragment.productId), bundle.getString(fragment.subscriptionProductId));
                        break;
                    case 9538:
                        // A completed subscription is extended locally and tracked with the result
                        // string stored under the key "9538". The purchase is then logged and the
                        // store closes.
                        BillingManager.extendSubscription(activity);
                        fragment.helper.trackPurchase("Subscription", bundle.getString(String.valueOf(9538)), fragment.subscriptionProductId, AppSettings.readString(activity, AppSettings.StringKey.APPLICATION_NAME), fragment.subscriptionPrice);
                        fragment.logPurchaseOk();
                        activity.finish();
                        break;
                    default:
                        super.handleMessage(message);
                }
            }
        }
    }
}
