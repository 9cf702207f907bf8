// Stand-in for the Google Play Store's billing service. Every item is for sale at one price and
// nothing is owned: a purchase ends unpaid, as if the buyer closed the store's purchase screen.
// Only own(), called by a test, makes an item owned.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * consumePurchase takes only tokens of the form "inapp:" + packageName + ":" + sku; the store's
 * purchase tokens are opaque strings read from the purchase data.
 */
public class InAppBillingStandIn extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ERROR = 6;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    private final String price;
    private final Set<String> owned = new LinkedHashSet<String>();

    public InAppBillingStandIn(Context context, String price) {
        this.context = context;
        this.price = price;
    }

    /** Makes an item owned, as a completed purchase would; for tests only. */
    public synchronized void own(String sku) {
        owned.add(sku);
    }

    private static boolean supported(int apiVersion, String type) {
        return apiVersion == 3 && "inapp".equals(type);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return supported(apiVersion, type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        if (!supported(apiVersion, type)) {
            result.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
            return result;
        }
        ArrayList<String> details = new ArrayList<String>();
        try {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                // Each detail here carries only productId, type and price, while the store's
                // details also carry a title and a description.
                details.add(new JSONObject().put("productId", sku).put("type", type).put("price", price).toString());
            }
        } catch (JSONException e) {
            result.putInt("RESPONSE_CODE", ERROR);
            return result;
        }
        result.putInt("RESPONSE_CODE", OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        if (!supported(apiVersion, type)) {
            result.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
        } else if (owned.contains(sku)) {
            result.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
        } else {
            // The store's purchase screen, which closes without a payment.
            Intent purchase = new Intent("com.android.vending.billing.PURCHASE")
                    .setPackage("com.android.vending")
                    .putExtra("sku", sku)
                    .putExtra("developerPayload", developerPayload);
            result.putInt("RESPONSE_CODE", OK);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
        }
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        if (!supported(apiVersion, type)) {
            result.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
            return result;
        }
        result.putInt("RESPONSE_CODE", OK);
        // Only the owned SKUs come back, without the store's INAPP_PURCHASE_DATA_LIST and
        // INAPP_DATA_SIGNATURE_LIST, and the continuation token, which the store uses for paging,
        // is ignored.
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned));
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // For example, with package "pkg", the token "inapp:pkg:gold" consumes the owned item
        // "gold", and any other shape gives ITEM_NOT_OWNED.
        String prefix = "inapp:" + packageName + ":";
        if (purchaseToken != null && purchaseToken.startsWith(prefix) && owned.remove(purchaseToken.substring(prefix.length()))) {
            return OK;
        }
        return ITEM_NOT_OWNED;
    }
}
