/*
 * Drives Google Play in-app purchases through the bound IInAppBillingService. registerObserver
 * starts the bind, BillingServiceConnection then fills billingService, and every query or purchase
 * returns early while that field is null. purchase stores a random developer payload per product
 * along with the request code, then launches the Play buy flow; the host activity must forward the
 * result to handleActivityResult, which checks the payload and posts the order ID to the handler.
 * Prices and restored purchases also reach the caller only as Messages on that handler. In
 * debuggable builds the reserved android.test.purchased product replaces real IDs and is consumed
 * so it can be bought again.
 */
package com.pelrotia.app.francais4e.util.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Base64;

import com.amazonaws.util.StringUtils;
import com.android.vending.billing.IInAppBillingService;
import com.pelrotia.app.francais4e.util.Logger;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class that handles Inapp payment on android.
 */
public class InAppBillingHelper extends BillingManager {
	static final String TAG = InAppBillingHelper.class.getName();
	/**
	 * Package-private so BillingServiceConnection can set and clear it; null means no service is
	 * connected.
	 */
	IInAppBillingService billingService = null;
	private ServiceConnection connection = null;
	/**
	 * Set by registerObserver and cleared by dispose, so unbindService is only called after a bind
	 * was requested.
	 */
	private boolean bound = false;
	private final Handler handler;
	/**
	 * Request codes handed to purchase; handleActivityResult ignores any code not in this set.
	 */
	private final Set<Integer> pendingRequests;
	/**
	 * Maps the product ID sent to Play to the payload generated for it. A later purchase of the
	 * same product replaces the earlier payload, so only the latest one passes the check.
	 */
	private final Map<String, String> payloads;
	/**
	 * True when the app is built debuggable; it switches purchases, prices and consumption to the
	 * test product.
	 */
	private final boolean debugMode;

	public InAppBillingHelper(Activity activity, Handler handler) {
		super(activity);

		this.handler = handler;
		pendingRequests = new HashSet<Integer>();
		payloads = new HashMap<String, String>();

		// Tests the debuggable bit of the application flags, so the mode follows the build and not
		// any setting.
		debugMode = (this.activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		Logger.info(TAG, "mShouldUseFakeProducts: " + StringUtils.fromBoolean(debugMode));
	}

	/**
	 * Stores the value under the empty-string key, so the receiver must read it back with that
	 * same key; a null value is posted as well.
	 */
	private void postSerializable(int what, Serializable seri) {
		Message msg = handler.obtainMessage(what);
		Bundle outBundle = new Bundle();
		outBundle.putSerializable("", seri);
		msg.setData(outBundle);

		handler.sendMessage(msg);
	}

	/**
	 * Consumes a purchase token so the product can be bought again. In debug mode callers must
	 * pass null, and a non-null token is rejected with a log. Failures are only logged, and a
	 * non-zero status is logged by name through describeResponse.
	 */
	private void consumeProduct(String purchaseToken) {
		if (debugMode) {
			if (purchaseToken != null) {
				Logger.error(TAG, "consumeProduct shouldn't be called in a DEBUG environment with an argument");
				return;
			}

			// Builds the token of the static test purchase from the package name, so debug
			// consumption never needs a real token.
			purchaseToken = "inapp:" + activity.getPackageName() + ":android.test.purchased";
		}

		// Without a bound service nothing is consumed and no error is reported.
		if (!isServiceAvailable()) {
			return;
		}

		try {
			Logger.info(TAG, "Consuming product ID so that the product can still be purchased");
			int consumedPurchaseStatus = billingService.consumePurchase(3, activity.getPackageName(),
					purchaseToken);
			if (consumedPurchaseStatus != 0) {
				Logger.error(TAG, "consumedPurchaseStatus: " + describeResponse(consumedPurchaseStatus));
			}
		} catch (RemoteException e) {
			Logger.errorWithThrowable(TAG, "An error happened while purchasing an item.", e);
		}
	}

	/**
	 * Lists owned in-app items and calls consumeProduct(null) once for each one. In debug mode
	 * that call always consumes the single test token, not the listed product ID.
	 */
	private void consumeAllPreviousPurchases() { // This method is used to consume all previous purchases for fake
													// products only
		if (debugMode) {
			try {
				Logger.info(TAG, "consuming all previous purchases for debug correct behaviors");
				// A null continuation token asks for the first page of owned items only.
				Bundle ownedItems = billingService
						.getPurchases(3, activity.getPackageName(), "inapp", null);

				int responseCode = ownedItems.getInt("RESPONSE_CODE");
				if (responseCode == 0) {
					ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

					for (int i = 0; i < ownedSkus.size(); ++i) {
						String productID = ownedSkus.get(i);

						Logger.info(TAG, "Consuming already owned product " + productID);
						consumeProduct(null);
					}
				} else {
					Logger.warning(TAG, "getPurchases: " + describeResponse(responseCode));
				}
			} catch (RemoteException e) {
				Logger.errorWithThrowable(TAG, "An error happened while requesting Google Play.", e);
			}
		} else {
			Logger.error(TAG, "consumeAllPreviousPurchasesForDebugPurposes shouldn't be called in a DEBUG environment");
		}
	}

	/**
	 * Turns a Play billing response code into its constant name for logs. Codes without a case
	 * fall through to plain digits, so describeResponse(2) gives "2".
	 */
	protected String describeResponse(int response) {
		switch (response) {
			case 0: return "RESULT_OK";
			case 1: return "RESULT_USER_CANCELED";
			case 3: return "RESULT_BILLING_UNAVAILABLE";
			case 4: return "RESULT_ITEM_UNAVAILABLE";
			case 5: return "RESULT_DEVELOPER_ERROR";
			case 6: return "RESULT_ERROR";
			case 7: return "RESULT_ITEM_ALREADY_OWNED";
			case 8: return "RESULT_ITEM_NOT_OWNED";
			default: return String.valueOf(response);
		}
	}

	/**
	 * Asks Play for the details of one SKU and parses the first entry of DETAILS_LIST. It returns
	 * null when unbound, on a non-zero response, an empty list, a parse error or a remote failure.
	 */
	protected JSONObject getSkuDetails(String skuId) {
		if (!isServiceAvailable()) {
			return null;
		}

		ArrayList<String> productIDList = new ArrayList<String>();
		productIDList.add(skuId);
		Bundle skusBundle = new Bundle();
		skusBundle.putStringArrayList("ITEM_ID_LIST", productIDList);

		try {
			Bundle skuDetails = billingService.getSkuDetails(3, activity.getPackageName(),
					"inapp", skusBundle);

			int response = skuDetails.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> skuDetailsJsonList = skuDetails.getStringArrayList("DETAILS_LIST");

				for (String thisResponse : skuDetailsJsonList) {
					return new JSONObject(thisResponse);
				}
			}
		} catch (JSONException e) {
			Logger.errorWithThrowable(TAG, "Couldn't parse JSON", e);
		} catch (RemoteException e) {
			Logger.errorWithThrowable(TAG, "Error while accessing the app store", e);
		}

		return null;
	}

	@Override
	public void requestItemData(Set<String> skuIds, int responseMessage) {
		Bundle outBundle = new Bundle();
		Message msg = handler.obtainMessage(responseMessage);

		for (String skuId : skuIds) {
			outBundle.putString(skuId, getPrice(skuId));
		}

		msg.setData(outBundle);

		handler.sendMessage(msg);
	}

	@Override
	public boolean isSupported() {
		boolean result = false;

		if (isServiceAvailable()) {
			try {
				int response = billingService.isBillingSupported(3, activity.getPackageName(), "inapp");
				Logger.info(TAG, "isBillingSupported: " + describeResponse(response));
				if (response == 0) {
					result = true;
				}
			} catch (RemoteException e) {
				Logger.errorWithThrowable(TAG, "An error happened while requesting Google Play.", e);
			}
		}

		return result;
	}

	@Override
	public boolean handleActivityResult(int requestCode, Intent data) {
		boolean result = false;

		if (pendingRequests.contains(requestCode)) {
			String purchaseDataStr = data.getStringExtra("INAPP_PURCHASE_DATA");
			try {
				JSONObject purchaseDataJson = new JSONObject(purchaseDataStr);
				String productID = purchaseDataJson.getString("productId");
				String developerPayload = purchaseDataJson.getString("developerPayload");

				// Debug mode skips the payload check and consumes the test purchase so it can be
				// repeated.
				if (debugMode) {
					consumeProduct(null);
				} else {
					// In release mode the purchase must carry the payload stored for its
					// productId. A missing entry or a mismatch consumes the purchase and returns
					// false without notifying the handler.
					String originalDeveloperPayload = payloads.get(productID);
					if ((originalDeveloperPayload == null) || !originalDeveloperPayload.equals(developerPayload)) {
						Logger.warning(TAG, "Security check for payment failed. - consuming the product");
						String purchaseToken = purchaseDataJson.getString("purchaseToken");
						consumeProduct(purchaseToken);
						return false;
					}
				}

				Message msg = handler.obtainMessage(requestCode);
				Bundle outBundle = new Bundle();
				outBundle.putString(String.valueOf(requestCode), purchaseDataJson.getString("orderId"));
				msg.setData(outBundle);
				handler.sendMessage(msg);

				result = true;
			} catch (JSONException e) {
				Logger.errorWithThrowable(TAG, "Failed to parse purchase data", e);
			}
		} else {
			Logger.warning(TAG, "Unknown request code " + requestCode);
		}

		return result;
	}

	@Override
	public boolean purchase(String itemId, int responseMessage) {
		// isSupported repeats the binding check and also asks Play whether in-app billing works.
		if (isServiceAvailable() && isSupported()) {
			try {
				if (debugMode) {
					// This block is used for test purposes only
					consumeAllPreviousPurchases();
				}

				// The request code and payload are stored before the buy intent is requested, so
				// handleActivityResult can match the result. They stay stored even if no intent is
				// obtained.
				String productId = (debugMode ? "android.test.purchased" : itemId);
				String developerPayload = generatePayload();
				pendingRequests.add(responseMessage);
				payloads.put(productId, developerPayload);

				Logger.info(TAG, "Intent to purchase item " + productId);
				Bundle buyIntentBundle = billingService.getBuyIntent(3, activity.getPackageName(),
						productId, "inapp", developerPayload);

				int response = buyIntentBundle.getInt("RESPONSE_CODE");
				if (response != 0) {
					Logger.warning(TAG, "getBuyIntent returned bundle with error code " + describeResponse(response));
					return false;
				}

				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				if (pendingIntent == null) {
					Logger.warning(TAG, "pendingIntent was null");
					return false;
				}

				// The activity gets the result with responseMessage as its request code and must
				// pass it to handleActivityResult. The three zeros are the flagsMask, flagsValues
				// and extraFlags arguments.
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
						responseMessage, new Intent(),
						Integer.valueOf(0), Integer.valueOf(0),
						Integer.valueOf(0));

				return true;
			} catch (IntentSender.SendIntentException e) {
				Logger.errorWithThrowable(TAG, "An error happened while purchasing an item.", e);
			} catch (RemoteException e) {
				Logger.errorWithThrowable(TAG, "An error happened while purchasing an item.", e);
			}
		} else {
			Logger.error(TAG, "Billing is not supported");
		}

		return false;
	}

	/**
	 * Reads the price field of the SKU details and returns null when details can't be read. In
	 * debug mode every item is priced as the test product.
	 */
	public String getPrice(String itemId) {
		String price = null;

		JSONObject skuDetails = getSkuDetails(debugMode ? "android.test.purchased" : itemId);
		if (skuDetails != null) {
			try {
				price = skuDetails.getString("price");
			} catch (JSONException e) {
				Logger.errorWithThrowable(TAG, "Couldn't parse JSON", e);
			}
		}

		return price;
	}

	@Override
	public boolean registerObserver() {

		// The connection object is created once and reused for every later bind.
		if (connection == null) {
			connection = new BillingServiceConnection(this);
		}

		bound = true;
		// The explicit package targets the Play Store app. The return value only says whether the
		// bind request was accepted; the service itself arrives later through
		// BillingServiceConnection.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		return activity.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Collects owned product IDs page by page: each non-empty continuation token triggers a
	 * recursive call for the next page, whose IDs are merged into the set. It returns null if
	 * unbound or on a remote error, and an empty set on a non-zero response.
	 */
	protected HashSet<String> queryOwnedProducts(String continuationToken) {
		if (!isServiceAvailable()) {
			return null;
		}

		HashSet<String> result = new HashSet<String>();
		try {
			// Getting purchased in-app items
			Bundle ownedItems = billingService.getPurchases(3, activity.getPackageName(),
					"inapp", continuationToken);

			int responseCode = ownedItems.getInt("RESPONSE_CODE");
			if (responseCode == 0) {
				// ArrayList with purchased product IDs.
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				result.addAll(ownedSkus);

				// The continuationToken is an encoded marker.
				continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
				if ((continuationToken != null) && !continuationToken.equals("")) {
					result.addAll(queryOwnedProducts(continuationToken));
				}
			}
		} catch (RemoteException e) {
			Logger.errorWithThrowable(TAG, "Error while accessing the app store", e);
			return null;
		}

		return result;
	}

	@Override
	public void dispose() {
		// Unbinds only when a bind was requested, and resets bound so that a second dispose does
		// nothing.
		if ((connection != null) && bound) {
			activity.unbindService(connection);
		}
		bound = false;
	}

	@Override
	public void restorePurchases() {
		// Posts the set of owned product IDs, or null, to the handler under the empty key.
		postSerializable(638, queryOwnedProducts(null));
	}

	@Override
	public long getSubscriptionDaysLeft() {
		// This helper reports no subscription day count and always answers -1.
		return -1;
	}

	public boolean isServiceAvailable() {
		return (billingService != null);
	}

	/**
	 * Builds a random payload: 40 seed bytes encode to 56 Base64 characters, the last one padding.
	 * Base64.DEFAULT also appends a line break, which becomes part of the stored and compared
	 * payload.
	 */
	protected String generatePayload() {
		SecureRandom random = new SecureRandom();
		byte[] gen = random.generateSeed(40);
		return Base64.encodeToString(gen, Base64.DEFAULT);
	}
}
