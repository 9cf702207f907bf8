/*
 * Restores purchases off the UI thread and then reports the outcome. doInBackground runs on a
 * worker thread: it unlocks the full version when the product ids include its SKU, then enables
 * the contents with those ids. onPostExecute runs on the UI thread and either broadcasts a restore
 * event or shows a confirmation dialog, depending on showDialog.
 */
package com.pelrotia.app.francais4e.database;

import android.app.Activity;
import android.os.AsyncTask;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.billing.BillingManager;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;

import java.util.Set;

final class RestorePurchasesTask extends AsyncTask<Object, Object, Boolean> {
//region Fields

	final Set productIds;
	final Activity activity;
	final boolean showDialog;
//endregion Fields

//region Constructors

	RestorePurchasesTask(Set productIds, Activity activity, boolean showDialog) {
		this.productIds = productIds;
		this.activity = activity;
		this.showDialog = showDialog;
	}
//endregion Constructors

//region Installation
	protected Boolean restoreInBackground(Object... params) {
		if (productIds.contains(BillingManager.getFullVersionSku()))
			BillingManager.unlockFullVersion(activity);

		ContentManager.enableContentsById(productIds, activity);
		// The background step has no failing path, so it always returns true.
		return true;
	}

	protected void showRestoreResult(Boolean success) {
		if (!showDialog) {
			// Without a dialog, listeners learn of the restore only through this broadcast.
			BroadcastHelper.sendBroadcast2(activity, BroadcastHelper.AppEvent.PURCHASED_ITEM_RESTORED);
		}
		else {
			Dialogs.showRestorePurchaseDialog(activity, R.string.restore_in_app_purchase_success, new RestoreClickListener(this));
		}
	}
//endregion Installation

//region Task

	@Override protected Boolean doInBackground(Object... pObjects) {
		return restoreInBackground(pObjects);
	}

	@Override protected void onPostExecute(Boolean result) {
		showRestoreResult(result);
	}
//endregion Task
}
