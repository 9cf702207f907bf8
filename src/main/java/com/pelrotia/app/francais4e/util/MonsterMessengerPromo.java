/*
 * Checks whether the messenger app with the package id named in the code is installed, then either
 * launches it or opens its store page. Each of these clicks is logged as a campaign event through
 * ItoochCampaign under the fixed category "Pop up monster messenger".
 */
package com.pelrotia.app.francais4e.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class MonsterMessengerPromo {

	private static void logPopupEvent(Context context, String action) {
        ItoochCampaign.sendCampaignEvent(context, "Pop up monster messenger", action);
	}

	public static boolean isMessengerInstalled(Context context) {
		PackageManager pckManager = context.getPackageManager();
		boolean appInstalled;
		try {
		    // Installation is tested by asking PackageManager for the package info;
		    // NameNotFoundException means the app is not installed.
		    pckManager.getPackageInfo("com.pelrotia.messenger", PackageManager.GET_ACTIVITIES);
		    appInstalled =true;
		} catch (PackageManager.NameNotFoundException e) {
		    appInstalled =false;
		}
		return appInstalled;
	}

	public static void openOrInstallMessenger(Context context) {
		if (isMessengerInstalled(context)) {
			openMessenger(context);
		} else {
			installMessenger(context);
		}		
	}
	
	private static void openMessenger(Context context) {
		logPopupEvent(context, "Clicks on pop up MM open");
		PackageManager manager = context.getPackageManager();
        // The launch intent comes from the package manager for the installed package.
        Intent i = manager.getLaunchIntentForPackage("com.pelrotia.messenger");
        context.startActivity(i);
	}

	private static void installMessenger(Context context) {
		logPopupEvent(context, "Clicks on pop up MM install");
    	try {
    		// First tries the store app through the market scheme, with referrer parameters giving
    		// source and medium. If no activity handles that, ActivityNotFoundException leads to
    		// the web store page with the same parameters.
    		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"com.pelrotia.messenger"
    		+"&referrer=utm_source%3Ditooch%26utm_medium%3Dapp-android")));
    	} catch (ActivityNotFoundException anfe) {
    	    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+"com.pelrotia.messenger"
        		+"&referrer=utm_source%3Ditooch%26utm_medium%3Dapp-android")));
    	}
	}

}
