/*
 * Base for the store-specific billing back ends, plus static helpers they share. The factory picks
 * AmazonBillingManager when the AMAZON_MODE flag is set and InAppBillingHelper otherwise.
 * Subclasses supply the request methods. This class builds SKU names from the application uid,
 * reports purchases to Google Analytics ecommerce, and keeps the subscription state in one secure
 * preference. That preference holds either a word state or an expiry time in milliseconds.
 */
package com.pelrotia.app.francais4e.util.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.database.ContentManager;
import com.pelrotia.app.francais4e.exercise.LicenseController;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.util.AnalyticsTracker;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.ads.BannerAdController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.Set;

public abstract class BillingManager {
    protected Activity activity;

    public BillingManager(Activity activity) {
        this.activity = activity;
    }

    public static BillingManager create(Activity activity, Handler inAppServiceHandler) {
        BillingManager billingManager;
        if(AppSettings.readBoolean(activity, AppSettings.BoolFlag.AMAZON_MODE)) {
            billingManager = new AmazonBillingManager(activity, inAppServiceHandler);
        } else {
            billingManager = new InAppBillingHelper(activity, inAppServiceHandler);
        }
        return billingManager;
    }

    public abstract long getSubscriptionDaysLeft();
    public abstract void restorePurchases();
    public abstract boolean registerObserver();
    public abstract boolean purchase(String sku, int resultKey);
    public abstract boolean handleActivityResult(int requestcode, Intent data);
    public abstract boolean isSupported();
    public abstract void dispose();
    public abstract void requestItemData(Set<String> skusToQuery, int resultKey);

    public void trackPurchase(String categoryId, String transactionId, String id, String name, String priceAsString){
        //extract price
        double price = Double.parseDouble(priceAsString.replaceAll("[^\\d,.]", "").replace(",", "."));

        // Revenue equals the single item's price, with tax and shipping set to zero.
        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId(transactionId)
                .setTransactionAffiliation("In-App Store")
                .setTransactionRevenue(price)
                .setTransactionTax(0.0)
                .setTransactionShipping(0.0);

        Product product = new Product()
                .setId(id)
                .setName(name)
                .setCategory(categoryId)
                .setPrice(price)
                .setQuantity(1);

        // The purchase is sent as a screen-view hit that carries the product and its action.
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(productAction);
        AnalyticsTracker.sendTrackerParams(activity, builder.build());
    }

    public static String getMonthlySku(){
        return getSkuBase(".subscription.month");
    }

    private static String getSkuBase(String subscriptionType) {
        String appShortName = AppSettings.getApplicationUid();
        // Lowercased with the app locale: a uid "ABC" gives "abc.subscription.month" for the
        // monthly SKU.
        return (appShortName + subscriptionType).toLowerCase(AppSettings.getLocale());
    }

    public static String getSubscriptionSku() {
        return getSkuBase(".subscription");
    }

    public static String getFullVersionSku() {
        return getSkuBase(".full");
    }

    /**
     * The full version unlocks every content and removes the ads.
     */
    public static void unlockFullVersion(Context context) {
        // Enables each stored content item, then stores the ads token, which ties in with the
        // ad-removal note above.
        for (Content content : new DownloadDao(context).listAll()) {
            ContentManager.enableContents(context, content);
        }
        BannerAdController.storeAdsToken(context);
    }

    public static void extendSubscription(final Context context) {
        // arbitrary date of 20 days
        long tmp = System.currentTimeMillis() + (20L * 24 * 60 * 60 * 1000);
        // Stored as a decimal millisecond string, so getSubscriptionDaysLeft can parse it and
        // isNumericDate returns true.
        saveSubscriptionState(context, String.valueOf(tmp));
        // update static value
        isNumericDate(context);
    }

    protected static void saveSubscriptionState(Context context, String sub) {
        AppPreferences.getInstance(context).setSecure(AppPreferences.SecureKey.SUBSCRIPTION_CHECK_DATE, sub);
    }

    protected static String getSubscriptionState(Context context) {
        // A missing value reads as "disabled".
        return AppPreferences.getInstance(context).getSecure(AppPreferences.SecureKey.SUBSCRIPTION_CHECK_DATE, "disabled");
    }

    public static void markExpired(Context context) {
        saveSubscriptionState(context, "expired");
    }

    public static void markFailed(Context context) {
        saveSubscriptionState(context, "failed");
    }

    public static void markDisabled(Context context) {
        saveSubscriptionState(context, "disabled");
    }

    public static boolean isFailed(Context context) {
        return getSubscriptionState(context).equalsIgnoreCase("failed");
    }

    public static boolean isExpired(Context context) {
        return getSubscriptionState(context).equalsIgnoreCase("expired");
    }

    public static boolean isInAppAvailable(Context context) {
        return !LicenseController.hasLicense(context) && AppSettings.readBoolean(context, AppSettings.BoolFlag.INAPP_ENABLED);
    }

    /**
     * Cache written only by isNumericDate; it is null until that method first runs.
     */
    public static Boolean dateNumeric = null;

    public static boolean isNumericDate(Context context) {
        final String subscriptionExpired = getSubscriptionState(context);
        // True only when the state is all digits, so a stored expiry counts and word states such
        // as "expired" do not.
        dateNumeric = subscriptionExpired.matches("^[0-9]+$");
        return dateNumeric;
    }
}
