/*
 * Connects the app's billing calls to the Amazon in-app purchasing SDK. Each request method stores
 * the SDK's request token in pendingRequests, mapped to the caller's result key. The observer
 * added by registerObserver gets each response and passes it to an AsyncTask. That task looks up
 * the token, sends a Message to the shared handler using the key as its what value, and then drops
 * the token. registerObserver has to run first, because the SDK-available callback is what fetches
 * the user id that restore checks every purchase-updates page against. lastOffset marks a restore
 * in progress, and restoredSkus gathers its SKUs across pages.
 */
package com.pelrotia.app.francais4e.util.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.NetworkUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AmazonBillingManager extends BillingManager {

    /**
     * Tag for this class's log lines; the parse warning in getSubscriptionDaysLeft uses the base
     * class name instead.
     */
    private final String logTag = AmazonBillingManager.class.getName();
    private final String developerKey = "developer";
    private final String purchaseTokenKey = "purchaseToken";

    /**
     * Gets every result message; the tasks run on background threads and hand their outcome over
     * only through this handler.
     */
    private final Handler handler;
    /**
     * Set only by UserIdTask on a successful response. While it is null, any purchase-updates
     * response fails the user check in PurchaseUpdatesTask.
     */
    private String userId;

    /**
     * Result key stored for the user-id request; UserIdTask never sends a message under it.
     */
    private final int unsetValue = -1;
    private final int unusedCode = 499;

    /**
     * Request token to result key. A response whose token is missing here is treated as unknown.
     */
    private final HashMap<String, Integer> pendingRequests = new HashMap<>();
    private String serverUrl = "https://appstore-sdk.amazon.com/version/2.0/";
    /**
     * Non-null while a restore is running, so restorePurchases ignores new calls; reset to null
     * when the run completes, fails or hits a user mismatch.
     */
    private Offset lastOffset;
    /**
     * Gathers SKUs over all pages of one restore; this same set is what goes into the final
     * message bundle.
     */
    private final HashSet<String> restoredSkus = new HashSet<>();

    @Override
    public void requestItemData(Set<String> skusToQuery, int resultKey) {
        String requestToken = PurchasingManager.initiateItemDataRequest(skusToQuery);
        // The answer arrives later in ItemDataTask, which finds the key again by this token.
        pendingRequests.put(requestToken, resultKey);
    }

    @Override
    public boolean isSupported() {
        // The Amazon path always reports billing as supported.
        return true;
    }

    @Override
    public boolean handleActivityResult(int requestcode, Intent data) {
        // Amazon results come through the observer, not through activity results, so the intent is
        // not read.
        return true;
    }

    @Override
    public boolean purchase(String sku, int resultKey) {
        // true only means the request was started; the outcome arrives in PurchaseResponseTask.
        String requestToken = PurchasingManager.initiatePurchaseRequest(sku);
        pendingRequests.put(requestToken, resultKey);
        return true;
    }

    @Override
    public boolean registerObserver() {
        PurchasingObserver purchasingObserver = new PurchasingObserver();
        // Without this observer no response is ever handled, and pendingRequests never drains.
        PurchasingManager.registerObserver(purchasingObserver);
        return true;
    }

    @Override
    public void dispose() {
        // nothing here
    }

    @Override
    public void restorePurchases() {
        // Only one restore runs at a time; a call during a run does nothing.
        if (lastOffset == null) {
            // Key for the restore's final message; continuation pages reuse it.
            int resultKey = 638;

            lastOffset = Offset.BEGINNING;
            // Drops SKUs from an earlier run before the first page is requested.
            restoredSkus.clear();
            String requestToken = PurchasingManager.initiatePurchaseUpdatesRequest(lastOffset);
            pendingRequests.put(requestToken, resultKey);
        }

    }

    @Override
    public long getSubscriptionDaysLeft() {
        // Stays -1 for the word states and for an expiry already past.
        long subscription_days_left = -1;
        // Holds "disabled" by default, "failed" or "expired", or an expiry time in milliseconds as
        // written by extendSubscription.
        String subscriptionExpired = getSubscriptionState(activity);
        if (subscriptionExpired == null || subscriptionExpired.equalsIgnoreCase("disabled") ||
                subscriptionExpired.equalsIgnoreCase("failed")|| subscriptionExpired.equalsIgnoreCase("expired")) {
            // no expiration date stored for these states
        } else {
            long formerExpirationTime;
            try {
                formerExpirationTime = Long.valueOf(subscriptionExpired);
                long currentTimeMillis = System.currentTimeMillis();

                // Only an expiry time still to come changes the result: the whole days until it.
                if (formerExpirationTime > currentTimeMillis) {
                    // Integer division drops part days: an expiry 36 hours away gives 129,600,000
                    // / 86,400,000 = 1.
                    subscription_days_left = (formerExpirationTime - currentTimeMillis) / (24 * 60 * 60 * 1000);
                }
            } catch (Exception e) {
                Logger.warning(BillingManager.class.getName(), "Error while parsing subscription_expiration");
                // A stored value that is neither a known word nor a number counts as the largest
                // possible number of days.
                subscription_days_left = Long.MAX_VALUE;
            }
        }

        return subscription_days_left;
    }

    /**
     * Called only from the constructor in debug builds; it changes serverUrl, which is used here
     * only in the log line.
     */
    private void useTestServer() {
        serverUrl = "http://test-server.example:8080/RVSSandbox/version/2.0/";
        Logger.error(logTag, "Using url: " + serverUrl);
    }

    public AmazonBillingManager(Activity activity, Handler inAppServiceHandler) {
        super(activity);
        handler = inAppServiceHandler;

        if (NetworkUtils.isDebug(activity)) {
            useTestServer();
        }


    }

    private class PurchasingObserver extends BasePurchasingObserver {

        public PurchasingObserver() {
            // The SDK observer is bound to the activity held by the enclosing manager.
            super(activity);
        }

        @Override
        public void onGetUserIdResponse(final GetUserIdResponse response){
            Logger.info(logTag,"onGetUserIdResponse recieved");
            Logger.info(logTag, "IdRequestStatus:" + response.getUserIdRequestStatus());
            // Each callback moves its work into an AsyncTask, so its processing runs on a
            // background thread.
            new UserIdTask().execute(response);
        }

        @Override
        public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
            Logger.info(logTag, "onItemDataResponse recieved");
            Logger.info(logTag, "ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());

            new ItemDataTask().execute(itemDataResponse);
        }

        @Override
        public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
            Logger.verbose(logTag, "onPurchaseUpdatesRecived recieved: Response -" + response );
            Logger.verbose(logTag, "PurchaseUpdatesRequestStatus:" + response.getPurchaseUpdatesRequestStatus());
            Logger.verbose(logTag, "RequestID:" + response.getRequestId());

            new PurchaseUpdatesTask().execute(response);
        }

        @Override
        public void onPurchaseResponse(final PurchaseResponse response) {
            Logger.info(logTag, "onPurchaseResponse recieved" );
            Logger.info(logTag, "PurchaseRequestStatus:" + response.getPurchaseRequestStatus());

            new PurchaseResponseTask().execute(response);
        }

        @Override
        public void onSdkAvailable(final boolean isSandboxMode) {
            Logger.info(logTag, "onSdkAvailable recieved: Response -" + isSandboxMode);
            // The user id fetched here must arrive before a restore can pass its user check.
            String requestToken = PurchasingManager.initiateGetUserIdRequest();
            pendingRequests.put(requestToken, unsetValue);
        }

    }

    /**
     * Package-private so that UnlockFailureRunnable can reach the enclosing manager through
     * billingManager.
     */
    class PurchaseResponseTask extends AsyncTask<PurchaseResponse, Void, Void> {

        // lets UnlockFailureRunnable reach the owning manager
        final AmazonBillingManager billingManager = AmazonBillingManager.this;

        private void sendPurchaseMessage(PurchaseResponse response) {
            // Called only after processPurchase has confirmed the token is present, so the
            // unboxing finds a key.
            int requestKey = pendingRequests.get(response.getRequestId());
            Message message = handler.obtainMessage(requestKey);

            Bundle output = new Bundle();
            // Bundle key is the result key as text and the value is the request id: key 5 with
            // token t becomes "5" → t.
            output.putString(String.valueOf(pendingRequests.get(response.getRequestId())), response.getRequestId());
            message.setData(output);

            handler.sendMessage(message);
        }

        protected Void processPurchase(PurchaseResponse... responses) {
            PurchaseResponse response = responses[0];
            if (!pendingRequests.containsKey(response.getRequestId())) {
                Logger.warning(logTag, "Unknown request " + response.getRequestId());
                return null;
            }

            // Statuses not handled here send no message, but the token is still dropped below.
            switch (response.getPurchaseRequestStatus()) {
                case SUCCESSFUL: {
                    Receipt receipt = response.getReceipt();
                    // A successful purchase of any other item type sends no message.
                    if (receipt.getItemType() == Item.ItemType.ENTITLED || receipt.getItemType() ==  Item.ItemType.SUBSCRIPTION) {
                        sendPurchaseMessage(response);
                    }
                    break;
                }

                case ALREADY_ENTITLED: {
                    sendPurchaseMessage(response);
                    break;
                }

                case FAILED: {
                    // Analytics for the failure run on the UI thread through the activity.
                    activity.runOnUiThread(new UnlockFailureRunnable(this));
                    break;
                }

                case INVALID_SKU: {
                    handler.sendEmptyMessage(82736);
                    break;
                }
            }
            pendingRequests.remove(response.getRequestId());
            return null;
        }

        @Override
        protected Void doInBackground(PurchaseResponse... params) {
            return  processPurchase(params);
        }
    }

    private class ItemDataTask extends AsyncTask<ItemDataResponse, Void, Void> {

        protected Void processItemData(ItemDataResponse... responses) {
            ItemDataResponse itemDataResponse = responses[0];

            // Unlike the other tasks, this one does not return on an unknown token.
            if (!pendingRequests.containsKey(itemDataResponse.getRequestId())) {
                Logger.warning(logTag, "Unknown request " + itemDataResponse.getRequestId());
            }

            switch (itemDataResponse.getItemDataRequestStatus()) {
                case SUCCESSFUL_WITH_UNAVAILABLE_SKUS: {
                    // Skus that can not be purchased will be here; then falls through to SUCCESSFUL.
                    for (String sku : itemDataResponse.getUnavailableSkus()) {
                        Logger.warning(logTag, "Unavailable SKU:" + sku);
                    }
                }
                case SUCCESSFUL: {
                    // Collect the price of each SKU for the handler
                    Bundle output = new Bundle();
                    final Map<String, Item> itemData = itemDataResponse.getItemData();
                    for (String key : itemData.keySet()) {
                        final Item item = itemData.get(key);

                        Logger.info(logTag, String.format(
                                "Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
                                item.getTitle(), item.getItemType(), item.getSku(), item.getPrice(),
                                item.getDescription()));

                        // The bundle maps each SKU to the price text exactly as the store supplies
                        // it.
                        output.putString(item.getSku(), item.getPrice());
                    }

                    int requestKey = pendingRequests.get(itemDataResponse.getRequestId());
                    Message message = handler.obtainMessage(requestKey);
                    message.setData(output);
                    handler.sendMessage(message);

                    break;
                }
            }
            // A FAILED item-data response sends nothing and only drops its token here.
            pendingRequests.remove(itemDataResponse.getRequestId());

            return null;
        }

        @Override
        protected Void doInBackground(ItemDataResponse... params) {
            return processItemData(params);
        }
    }

    private class PurchaseUpdatesTask extends AsyncTask<PurchaseUpdatesResponse, Void, Void>  {
        protected Void processUpdates(PurchaseUpdatesResponse... responses) {
            PurchaseUpdatesResponse response = responses[0];

            if (!pendingRequests.containsKey(response.getRequestId())) {
                Logger.warning(logTag, "Unknown request " + response.getRequestId());
                return null;
            }

            // userId is still null if the user-id response has not come back yet, and that case
            // also ends up in this branch.
            if (!response.getUserId().equals(userId)) {
                // The run ends here, so that a later restore can start again.
                lastOffset = null;
                handler.sendEmptyMessage(82736);
                return null;
            }

            // Read before the switch so a continuation page can be mapped to the same caller key.
            final int requestKey = pendingRequests.get(response.getRequestId());

            switch (response.getPurchaseUpdatesRequestStatus()) {
                case SUCCESSFUL: {
                    for (Receipt receipt : response.getReceipts()) {
                        final String sku = receipt.getSku();
                        // Keeps entitlements and subscriptions whose period has no end date;
                        // subscriptions with an end date are skipped.
                        if (receipt.getItemType() == Item.ItemType.ENTITLED ||
                                (     receipt.getItemType() == Item.ItemType.SUBSCRIPTION
                                      && receipt.getSubscriptionPeriod().getEndDate() == null)) {
                            Logger.info(logTag, "Product to restore : " + sku);
                            restoredSkus.add(sku);
                        }
                    }

                    Offset offset = response.getOffset();
                    // More pages: the new token gets the same key so the last page's message
                    // reaches the original caller. lastOffset stays set, which keeps blocking new
                    // restores.
                    if (response.isMore()) {
                        Logger.info(logTag, "Initiating Another Purchase Updates with offset: "
                                + offset.toString());

                        String newRequestToken = PurchasingManager
                                .initiatePurchaseUpdatesRequest(offset);
                        pendingRequests.put(newRequestToken, requestKey);
                    } else {
                        final Message message = handler.obtainMessage(requestKey);
                        Bundle output = new Bundle();
                        // The whole set goes into the bundle as one serializable entry.
                        output.putSerializable("", restoredSkus);
                        message.setData(output);
                        handler.sendMessage(message);
                        lastOffset = null;
                    }
                    break;
                }
                case FAILED: {
                    lastOffset = null;
                    handler.sendEmptyMessage(82736);
                    break;
                }
            }

            // Drops only this page's token; a continuation token added above stays pending.
            pendingRequests.remove(response.getRequestId());
            return null;
        }

        @Override
        protected Void doInBackground(PurchaseUpdatesResponse... params) {
            return processUpdates(params);
        }
    }

    private class UserIdTask extends AsyncTask<GetUserIdResponse, Void, Void>  {
        protected Void processUserId(GetUserIdResponse... responses) {
            GetUserIdResponse response = responses[0];

            if (!pendingRequests.containsKey(response.getRequestId())) {
                Logger.warning(logTag, "Unknown request " + response.getRequestId());
                return null;
            }

            if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
                // Kept for the user check on purchase-updates responses.
                userId = response.getUserId();
            } else {
                Logger.warning(logTag, "onGetUserIdResponse: Unable to get user ID.");
                // Failure is reported with the same fixed message code used by the other failure
                // paths.
                handler.sendEmptyMessage(82736);
            }
            pendingRequests.remove(response.getRequestId());
            return null;
        }

        @Override
        protected Void doInBackground(GetUserIdResponse... params) {
            return processUserId(params);
        }
    }
}
