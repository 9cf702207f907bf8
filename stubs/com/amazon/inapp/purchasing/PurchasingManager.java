// Stand-in for Amazon In-App Purchasing (v1). The Amazon Appstore is not part of this build: every
// item is for sale at one price and nothing is owned, so a purchase fails unpaid. Only own(),
// called by a test, makes an item owned. Answers reach the observer later on the main thread, as
// the SDK's do.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingManager {
    static final String PRICE = "1,99 €";
    private static final String USER_ID = UUID.randomUUID().toString();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<String> owned = new LinkedHashSet<String>();
    private static BasePurchasingObserver observer;

    private PurchasingManager() {
    }

    /** Makes an item owned, as a completed purchase would; for tests only. */
    public static synchronized void own(String sku) {
        owned.add(sku);
    }

    private static String deliver(final Runnable answer) {
        handler.post(answer);
        return UUID.randomUUID().toString();
    }

    public static void registerObserver(final BasePurchasingObserver newObserver) {
        observer = newObserver;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Always reports sandbox mode; the SDK reports true only when running in its
                // sandbox.
                newObserver.onSdkAvailable(true);
            }
        });
    }

    public static String initiateGetUserIdRequest() {
        final String[] id = new String[1];
        id[0] = deliver(new Runnable() {
            @Override
            public void run() {
                observer.onGetUserIdResponse(new GetUserIdResponse(id[0], GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID));
            }
        });
        return id[0];
    }

    public static String initiateItemDataRequest(final Set<String> skus) {
        final String[] id = new String[1];
        id[0] = deliver(new Runnable() {
            @Override
            public void run() {
                Map<String, Item> items = new HashMap<String, Item>();
                for (String sku : skus) {
                    // Every SKU comes back as an ENTITLED item and none as unavailable, unlike the
                    // SDK, which lists unknown SKUs as unavailable.
                    items.put(sku, new Item(sku, Item.ItemType.ENTITLED, PRICE));
                }
                observer.onItemDataResponse(new ItemDataResponse(id[0], ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL, new HashSet<String>(), items));
            }
        });
        return id[0];
    }

    public static String initiatePurchaseRequest(final String sku) {
        final String[] id = new String[1];
        id[0] = deliver(new Runnable() {
            @Override
            public void run() {
                boolean isOwned;
                synchronized (PurchasingManager.class) {
                    isOwned = owned.contains(sku);
                }
                observer.onPurchaseResponse(isOwned
                        ? new PurchaseResponse(id[0], PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED, new Receipt(sku, Item.ItemType.ENTITLED, null))
                        : new PurchaseResponse(id[0], PurchaseResponse.PurchaseRequestStatus.FAILED, null));
            }
        });
        return id[0];
    }

    public static String initiatePurchaseUpdatesRequest(final Offset offset) {
        final String[] id = new String[1];
        id[0] = deliver(new Runnable() {
            @Override
            public void run() {
                // The offset is ignored: all owned SKUs come in one answer that ends at BEGINNING
                // with no more pages, whereas the SDK pages from the given offset.
                Set<Receipt> receipts = new HashSet<Receipt>();
                synchronized (PurchasingManager.class) {
                    for (String sku : owned) {
                        receipts.add(new Receipt(sku, Item.ItemType.ENTITLED, null));
                    }
                }
                observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id[0], USER_ID,
                        PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts, Offset.BEGINNING, false));
            }
        });
        return id[0];
    }
}
