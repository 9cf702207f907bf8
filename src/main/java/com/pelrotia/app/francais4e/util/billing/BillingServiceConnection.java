/*
 * Bridges the Android service binding to InAppBillingHelper. When the system connects or drops the
 * billing service, it sets or clears the owner's billingService field, which every billing call
 * checks through isServiceAvailable.
 */
package com.pelrotia.app.francais4e.util.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.pelrotia.app.francais4e.util.Logger;

class BillingServiceConnection implements ServiceConnection {
	final InAppBillingHelper owner;

	BillingServiceConnection(InAppBillingHelper owner) {
		this.owner = owner;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		owner.billingService = IInAppBillingService.Stub.asInterface(service);
		Logger.info(InAppBillingHelper.TAG, "InApp service available");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Clearing the field makes later billing calls return early until a new connection
		// arrives.
		owner.billingService = null;
		Logger.info(InAppBillingHelper.TAG, "InApp service unavailable");
	}
}
