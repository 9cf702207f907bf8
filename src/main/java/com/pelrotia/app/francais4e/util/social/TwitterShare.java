/*
 * Opens the Twitter page and shares text, optionally with an image, through the Twitter app. Both
 * paths first check the network and show a connection error dialog when it is down. Sharing finds
 * all activities that accept a plain-text send and starts the first one whose class is in a
 * Twitter package. When none matches, or a step before that start throws, it shows an install
 * dialog with a market Runnable.
 */
package com.pelrotia.app.francais4e.util.social;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.WebViewActvity;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;

import java.util.List;

public class TwitterShare {
	private static String logTag = TwitterShare.class.getName();
	/**
	 * Generic method to open Twitter page instead of sharing using Twitter application
	 * @param context
	 */
	public static void openTwitterPage(final Context context) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			Dialogs.showConnectionErrorDialog(context);
		} else {
			// The intent is limited to the Twitter app. If that app is absent, startActivity
			// throws and the same URL opens in the web view.
			try{
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.twitter_url)));
				intent.setPackage("com.twitter.android");
				context.startActivity(intent);
			} catch (final Exception ex) {
				Logger.errorWithThrowable(logTag, "Activity not found", ex);
				WebViewActvity.open(context, context.getString(R.string.twitter_url));
			}
		}
	}
	public static void shareText(final Context context, final String text) {
		shareTextWithImage(context, text, null);
	}
	 public static void shareTextWithImage(final Context context, final String text, final String picturePath){
		if (!NetworkUtils.isNetworkAvailable(context)) {
			Dialogs.showConnectionErrorDialog(context);
		} else {
			// Stays true unless a Twitter activity was actually started, so both the no-match case
			// and an exception show the install dialog.
			boolean twitterIsMissing = true;
			try {
			       final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			       intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			       intent.setType("text/plain");
			       final List<ResolveInfo> info = context.getPackageManager().queryIntentActivities(intent, 0);
			       for (ResolveInfo resolveInfo:info) {
			           final ActivityInfo activity = resolveInfo.activityInfo;
			           // Matches on the activity class name, not the package name. The break below
			           // makes the first match win.
			           if (activity.name.startsWith("com.twitter")) {
			        	   final ComponentName name = new ComponentName(activity.packageName, activity.name);
			               final Intent shareIntent = new Intent(Intent.ACTION_SEND);
			               shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			               shareIntent.setComponent(name);
			               shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			               if (picturePath != null) {
			            	   shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + picturePath));
			               }
			               context.startActivity(shareIntent);
			               twitterIsMissing = false;
			               break;
			           }
			       }
			      
			       
			     } catch(Exception e) {
			       Logger.warning(logTag, "Error while opening Twitter app");
			      }
			 if (twitterIsMissing) {
				 Dialogs.showTwitterRequiredDialog(context, new TwitterMarketOpener(context));
			 }
		}
		
	}
}
