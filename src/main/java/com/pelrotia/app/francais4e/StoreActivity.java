/*
 * Store screen that hands purchase work to a StoreController: RemoveAdsStore when it is launched
 * with the NO_ADS extra, and StoreController.create() otherwise. A static canLaunch refuses new
 * launches from onCreate until finish, and finish broadcasts STORE_CLOSED. The controller is
 * initialised in onCreate, checks purchases on every resume, receives activity results and is
 * released in onDestroy.
 */
package com.pelrotia.app.francais4e;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelrotia.app.francais4e.exercise.RemoveAdsStore;
import com.pelrotia.app.francais4e.exercise.StoreController;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.BroadcastHelper.AppEvent;
import com.pelrotia.app.francais4e.widget.BaseActivity;

public class StoreActivity extends BaseActivity {

	/**
	 * Cleared in onCreate and reset in finish; launches are refused only between those two points.
	 */
	private static boolean canLaunch = true;
	private StoreController storeController;

	public static void launch(Context context) {
		StoreActivity.launchWithAdsOption(context, false);
	}

	public static void launchWithAdsOption(Context context, boolean noAds) {
		if (canLaunch) {
			Intent intent = new Intent(context, StoreActivity.class);
			// The extra chooses the controller in onCreate; the plain launch passes false.
			intent.putExtra("NO_ADS", noAds);
			context.startActivity(intent);
			if (context instanceof Activity) {
				((Activity) context).overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
			}
		}
	}

	@Override
	public void finish() {
		canLaunch = true;
		// Every close, including back, resets the gate and broadcasts STORE_CLOSED before the base
		// finish.
		BroadcastHelper.sendBroadcast2(this, AppEvent.STORE_CLOSED);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go straight to the controller, and the base implementation is not called.
		storeController.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setPageTitle(getResources().getString(R.string.store_activity));
		canLaunch = false;
		super.onCreate(savedInstanceState);
		// A missing intent, missing extras or a missing key all count as false, which selects the
		// general store.
		boolean noAds = getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("NO_ADS");

		storeController = noAds ? new RemoveAdsStore() : StoreController.create();
		storeController.init(this);
	}

	@Override
	public void onDestroy() {
		storeController.release();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a purchase finished in another screen is picked up on return.
		storeController.checkPurchase();
	}
}
