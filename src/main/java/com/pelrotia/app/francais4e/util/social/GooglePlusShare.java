/*
 * Opens Google+ pages and shares text or JPEG images through Google+ intents for one activity. The
 * static page openers check the network and try the Google+ app by package. If starting it throws,
 * they fall back to an in-app web view. The share methods build a PlusShare intent and check that
 * some activity resolves it; otherwise they show a dialog whose Runnable opens the market page. A
 * GoogleApiClient with the Plus API and login scope is built in the constructor; connect and
 * disconnect just pass through to it.
 */
package com.pelrotia.app.francais4e.util.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.WebViewActvity;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;

import java.util.List;

public class GooglePlusShare implements GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener {
	private static final String logTag = GooglePlusShare.class.getName();
	private final GoogleApiClient apiClient;
	/**
	 * Package-visible so that the fallback Runnables can start market intents from it.
	 */
	final Activity activity;


	/**
	 * Used to do the Google+ Share For Android
	 * Share content is created
	 * using the Google+ native integration
	 * @param activity
	 */
	public GooglePlusShare(final Activity activity) {
		this.activity = activity;
		apiClient = new GoogleApiClient.Builder(this.activity)
		.addApi(Plus.API)
		.addScope(Plus.SCOPE_PLUS_LOGIN)
		.build();
	}

	/**
	 * Opens the Google+ page in the Google+ app, falling back to a web view.
	 * @param context
	 */
	public static void openGooglePlusPage(final Context context) {
		final String googlePlusUrl = context.getString(R.string.googleplus_url);
		openPlusUrl(context, googlePlusUrl);

	}

	/**
	 * Shared by the page opener and the beta-group opener. setPackage restricts the view intent to
	 * the Google+ app, so when that app is absent startActivity throws and the same URL opens in
	 * the web view instead.
	 */
	private static void openPlusUrl(final Context context, final String googlePlusUrl) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			Dialogs.showConnectionErrorDialog(context);
		} else {
			try{

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(googlePlusUrl));
				intent.setPackage("com.google.android.apps.plus");
				context.startActivity(intent);
			} catch (final Exception ex) {
				Logger.errorWithThrowable(logTag, "Activity not found", ex);
				WebViewActvity.open(context, googlePlusUrl);
			}
		}
	}

	/**
	 * Opens the beta testers' Google+ group.
	 * @param context
	 */
	public static void openBetaGroup(final Context context) {
		final String pageUrl = context.getString(R.string.beta_testor_group);
		openPlusUrl(context, pageUrl);
	}

	public void connect() {
		apiClient.connect();
	}


	public void shareText(final String textContent, final String contentUrl) {
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			Dialogs.showConnectionErrorDialog(activity);
		} else {
			final Intent shareIntent = new PlusShare.Builder(activity)
			.setType("text/plain")
			.setText(textContent)
			.setContentUrl(Uri.parse(contentUrl))
			.getIntent();
			final PackageManager pm = activity.getPackageManager();
			// Resolving first avoids the exception startActivityForResult throws when nothing
			// handles the intent. An empty list means there is no share target, so the install
			// dialog is shown instead.
			final List<ResolveInfo> contacts = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
			if(contacts.size() > 0) {
				// This request code comes back to the activity's onActivityResult with the share
				// result.
				activity.startActivityForResult(shareIntent, 23908);
			} else {
				Dialogs.showGooglePlusRequiredDialog(activity, new GooglePlusLinkFallback(this));
			}
		}
	}


	public void disconnect() {
		apiClient.disconnect();
	}

	public void shareImage(final String textContent, final String picturePath) {
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			Dialogs.showConnectionErrorDialog(activity);
		} else {
			final Intent shareIntent = new PlusShare.Builder(activity)
			.setType("image/jpeg")
			.setText(textContent)
			.setStream(Uri.parse("file://" + picturePath))
			.getIntent();

			final PackageManager pm = activity.getPackageManager();
			final List<ResolveInfo> contacts = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
			if(contacts.size() > 0) {
				activity.startActivityForResult(shareIntent, 23908);
			} else {
				Dialogs.showGooglePlusRequiredDialog(activity, new GooglePlusImageFallback(this));
			}
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	public void onConnected(Bundle bundle) {

	}

	@Override
	public void onConnectionSuspended(int i) {

	}
}
