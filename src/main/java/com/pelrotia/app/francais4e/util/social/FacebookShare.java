package com.pelrotia.app.francais4e.util.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.WebViewActvity;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Wraps Facebook sharing for one activity. If publish permission is missing, the share is held in
 * pendingShare until the session callback reports an opened session.
 */
public class FacebookShare {
	final private Activity activity;
	private final PendingShare pendingShare = new PendingShare();
	private static String logTag = FacebookShare.class.getName();
	private final UiLifecycleHelper lifecycleHelper;
	private static final List<String> publishPermissions = Arrays.asList("publish_actions");
	private boolean permissionRequested = false;
	private boolean shareWhenReady = false;


	/**
	 * Called when there is a change in the state of the Facebook session.
	 */
	private final Session.StatusCallback statusCallback = 
			new FacebookStatusCallback(this);



	/**
	 * Class used to dispatch Facebook sharing.
	 * @param activity
	 */
	public FacebookShare(Activity activity) {
		this.activity = activity;
		pendingShare.action = ShareState.NONE;
		// The helper receives statusCallback, so statusCallback must be initialized before this
		// line. Field initializers run before the constructor body, which guarantees that.
		lifecycleHelper = new UiLifecycleHelper(activity, statusCallback);
	}

	/**
	 * Opens the Facebook page in the Facebook app, falling back to a web view.
	 * @param context
	 */
	public static void openFacebookPage(final Context context) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			Dialogs.showConnectionErrorDialog(context);
		} else {
			try {
				String facebookURL = context.getString(R.string.facebook_page);
				Uri uri = Uri.parse(facebookURL);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setPackage("com.facebook.katana");
				context.startActivity(intent);
			} catch (Exception e) {
				Logger.errorWithThrowable(logTag, "Activity not found", e);
				WebViewActvity.open(context, context.getString(R.string.facebook_url));
			}
		}
	}


	/**
	 * Session callback. A cancelled or refused login drops any pending share, so it is not
	 * replayed on a later state change.
	 */
	void onSessionStateChanged(Session session, SessionState sessionState, Exception exception) {

		if(pendingShare.action != ShareState.NONE) {
			if(exception instanceof FacebookOperationCanceledException ||
					exception instanceof FacebookAuthorizationException) {
				pendingShare.action = ShareState.NONE;

			} 
		}

		List<String> permissions = session.getPermissions();
		for (String string : permissions) {
			Logger.info(logTag, "Permission " + string);
		}
		// permissionRequested limits the request to one attempt per cycle. Without it, the
		// callback fired by the request would ask again each time.
		if (!containsAllPermissions(publishPermissions, permissions) && !permissionRequested && isSessionOpen()) {
			// We need to get new permissions, then complete the share in onSessionStateChanged
			permissionRequested = true;
			session.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, publishPermissions));
		} else {
			// Resetting the flag lets a later share trigger a fresh permission request.
			permissionRequested = false;
			// Handle any pending action once the session is open.
			if ((sessionState == SessionState.OPENED_TOKEN_UPDATED) ||
				(sessionState == SessionState.OPENED)) {
				handlePendingShare();
			}
		}
	}

	/**
	 * Returns true for an empty subset.
	 */
	private boolean containsAllPermissions(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * FB Share will use Facebook Native SDK to send a publication.
	 * 
	 * @param name
	 * @param description
	 * @param link
	 * @param picture
	 * @param caption
	 * @return
	 */
	private FacebookDialog.ShareDialogBuilder buildShareDialog(String name, String description, String link, String picture, String caption) {
		return (FacebookDialog.ShareDialogBuilder)
				new FacebookDialog.ShareDialogBuilder(activity)
				.setName(name)
				.setDescription(description)
				.setPicture(picture)
				.setLink(link)
				.setCaption(caption);
	}

	/**
	 * Returns false and shows a dialog offering the market page when the Facebook app is absent,
	 * so callers need not show their own message.
	 */
	private boolean isFacebookInstalled(final Context context) {
		boolean facebookIsNotInstalled = false;
		try {
			context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.warning(logTag, "Error while opening Facebook app");
			facebookIsNotInstalled = true;
			Dialogs.showFacebookRequiredDialog(context, new FacebookMarketOpener(this, context));
		}
		return !facebookIsNotInstalled;
	}



	/**
	 * Close all current FB sessions and clear their token
	 */
	private void clearSession() {
		Session session = Session.getActiveSession();
		if (session != null) {
			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
		} else {
			// When there is no active session, a blank one is installed and then closed so that
			// any cached token is cleared as well.
			session = new Session(activity);
			Session.setActiveSession(session);
			session.closeAndClearTokenInformation();
		}
	}

	/**
	 * Handle the pending share action Share.Reset it back to none
	 */
	private void handlePendingShare() {
		// The action is cleared before sharing, so a callback fired during the share cannot replay
		// it.
		final ShareState action = pendingShare.action;
		pendingShare.action = ShareState.NONE;
		if (action.equals(ShareState.SHARE)) {
			shareWithCaption(pendingShare.name,pendingShare.description,pendingShare.link,pendingShare.picture, pendingShare.caption);
		}
	}

	/**
	 * Check if the FB session is open and logged In
	 * @return boolean True the FB session is open and logged in
	 */
	private boolean isSessionOpen() {
		Session session = Session.getActiveSession();
		return (session != null && session.isOpened());
	}




	/** LIFE CYCLE FB **/
	public void onResume() {
		lifecycleHelper.onResume();
		// Installs a session bound to this app's Facebook id when none exists. Other methods read
		// the active session and rely on it being present after onResume.
		if (Session.getActiveSession() == null) {
			final Session session = new Session.Builder(activity)
			.setApplicationId(activity.getString(R.string.facebook_app_id))
			.build();
			Session.setActiveSession(session);
		}

		AppEventsLogger.activateApp(activity);
	}

	/**
	 * Assumes onResume has already set an active session; otherwise this throws
	 * NullPointerException.
	 */
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
		Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
	}


	public void onCreate(Bundle bundle) {
		lifecycleHelper.onCreate(bundle);
	}

	/**
	 * Method used by other activities to be dispatched in Facebook share treatment.
	 *
	 * @param name Name of the Facebook share
	 * @param description Description of the share
	 * @param link website to users when the user will be clicking on the share in his wall facebook.
	 */
	public void share(String name, String description, String link, String picture) {
		shareWithCaption(name, description, link, picture, null);
	}

	/**
	 * shareWhenReady is never set to true in this class, so the dialog path is the one taken; the
	 * permission branches only run if that flag changes.
	 */
	public void shareWithCaption(String name, String description, String link, String picture, String caption) {
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			Dialogs.showConnectionErrorDialog(activity);
		} else {
			try {
				if (isFacebookInstalled(activity)) {
					if (!isSessionOpen() && shareWhenReady) {
						pendingShare.action = ShareState.SHARE;
						pendingShare.name = name;
						pendingShare.description = description;
						pendingShare.link = link;
						pendingShare.picture = picture;
						pendingShare.caption = caption;
						authorizeForPublish();
					} else {
						Session session = Session.getActiveSession();
						if (!shareWhenReady || containsAllPermissions(publishPermissions, session.getPermissions())) {
							FacebookDialog shareDialog = buildShareDialog(name, description, link, picture, caption).build();
							lifecycleHelper.trackPendingDialogCall(shareDialog.present());
						} else {
							pendingShare.action = ShareState.SHARE;
							pendingShare.name = name;
							pendingShare.description = description;
							pendingShare.link = link;
							pendingShare.picture = picture;
							pendingShare.caption = caption;
							onSessionStateChanged(session, session.getState(), null);
						}
					}
				}
			} catch (Exception e) {
				Logger.warning(logTag, "Error while sharing on Facebook");
			}
		}
	}

	public void onStop() {
		lifecycleHelper.onStop();
	}

	public void onSaveInstanceState(Bundle bundle) {
		lifecycleHelper.onSaveInstanceState(bundle);
	}

	public void onPause() {
		lifecycleHelper.onPause();
	}

	public void onDestroy() {
		lifecycleHelper.onDestroy();
		clearSession();
	}

	public void authorizeForPublish() {
		Session session = Session.getActiveSession();

		if (session != null && !session.isOpened() && !session.isClosed()) {
			session.openForPublish(new Session.OpenRequest(activity)
			.setPermissions(publishPermissions)
			.setCallback(statusCallback));
		} else {
			Session.openActiveSession(activity, true, statusCallback);
		}
	}


	/**
	 * Only NONE and SHARE are used in this class.
	 */
	enum ShareState {
		NONE,
		SHARE,
		SHARE_WITH_WEBVIEW
	}

	private class PendingShare {
		ShareState action;
		String name;
		String description;
		String link;
		String picture;
		String caption;
	}
}
