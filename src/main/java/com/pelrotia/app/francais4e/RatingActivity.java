/*
 * Rating prompt gated by canShowRating and by a static canShow flag that launch closes and finish
 * reopens. Accept first starts the store rating intent. When that returns, a user without a
 * subscription sees an app grid, and everyone else sees a thanks panel that records the current
 * content. In the app-grid state, accept sends a license request email, and on return the main
 * panel shows an email-sent message. Because returns may not deliver a result, each started
 * request code is kept in pendingRequest, and onResume replays it through onActivityResult.
 */
package com.pelrotia.app.francais4e;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.dao.NoteDao;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.util.AnalyticsTracker;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.AppPreferences.ContentKey;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;
import com.pelrotia.app.francais4e.util.dialog.FontManager;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.pelrotia.app.francais4e.widget.AppListAdapter;
import com.pelrotia.app.francais4e.widget.BaseActivity;

public class RatingActivity extends BaseActivity implements View.OnClickListener {

	private static final String CLASS_NAME = RatingActivity.class.getName();

	/**
	 * Process-wide gate shared by all instances. launch clears it after starting the screen and
	 * finish sets it back, so further launches are refused while the prompt is open.
	 */
	private static boolean canShow = true;
	private View mainLayout;
	private View selectAppLayout;
	private TextView titleText;
	private TextView messageText;
	private TextView summaryText;
	private View starsView;
	private GridView appGrid;
	private View buttonLayout;
	/**
	 * Request code of the activity started last, or 0 when nothing is waiting. onResume replays it
	 * so the screen moves on even when no result callback arrives.
	 */
	private int pendingRequest = 0;

	/**
	 * Set once the rating intent has returned. While it is still false, finish logs a denial
	 * event.
	 */
	private boolean accepted = false;

	public static boolean isRatingEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.rating_popup);
	}

	/**
	 * Stores the current content uid under CONTENT_RACOLED, then switches the character image and
	 * texts to the thanks state and hides the buttons.
	 */
	private void showThanks() {
		AppPreferences prefs = AppPreferences.getInstance(this);
		prefs.setContent(ContentKey.CONTENT_RACOLED, prefs.getContentUid());

		((ImageView) findViewById(R.id.itooch)).setImageResource(R.drawable.ic_review_feedback_character);
		titleText.setText(getString(R.string.request_result_thanks));
		messageText.setText(getString(R.string.rating_message_chapters_unlocked));
		// On small screens the stars are removed from the layout; elsewhere they stay invisible
		// but keep their space.
		starsView.setVisibility(ScreenUtils.isSmallScreen() ? View.GONE : View.INVISIBLE);
		buttonLayout.setVisibility(View.GONE);
	}

	/**
	 * The prompt is allowed only when ad banners are off, the rating_popup resource is true, the
	 * static gate is open, the rating is not consumed, and NoteDao counts exactly one long note.
	 */
	public static boolean canShowRating(Context context) {
		boolean isAccessible = false;

		if (!AppSettings.isAdsBannerEnabled()) {
			String ratingConsumed = AppPreferences.getInstance(context).getRatingConsumed("undefined");
			// consumed is false only when the stored value is "undefined", which is the default
			// when nothing is stored. For "undefined", !false && true gives true, so consumed is
			// false. For "consumed", or any other value, the condition is false, so consumed is
			// true.
			boolean consumed = !ratingConsumed.equals("consumed") && ratingConsumed.equals("undefined") ? false
					: true;
			NoteDao noteDao = new NoteDao(context);
			// With zero or two long notes the count check fails, so the prompt is not shown.
			isAccessible = isRatingEnabled(context) && canShow && !consumed && 1 == noteDao.countLongNotes();
		}
		return isAccessible;
	}

	public static void launch(Context context) {
		if (canShowRating(context)) {
			Intent intent = new Intent(context, RatingActivity.class);
			context.startActivity(intent);
			if (context instanceof Activity) {
				((Activity) context).overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
			}
			// Closing the gate after startActivity stops later calls from stacking a second prompt
			// until finish reopens it.
			canShow = false;
		}
	}

	/**
	 * If NetworkUtils returns no rate intent, nothing is logged or started and the screen stays as
	 * it is.
	 */
	private void requestRating() {
		Intent intent = NetworkUtils.getRateIntent(this);
		if (intent != null) {
			AnalyticsTracker.sendButtonEvent(this, "Rating racolage", "Rating racolage Accepted");
			startActivityForResult(intent, 2938097);
			// Kept so that onResume can replay this step when the user comes back.
			pendingRequest = 2938097;
		}
	}

	/**
	 * The visibility check means the grid and adapter are set up only once. It hides the main
	 * panel, shows the grid, and relabels the accept button.
	 */
	private void showAppSelection() {
		if (selectAppLayout.getVisibility() != View.VISIBLE) {
			selectAppLayout.setVisibility(View.VISIBLE);
			mainLayout.setVisibility(View.GONE);
			titleText.setText(getString(R.string.request_result_thanks));
			((Button) findViewById(R.id.rating_accept)).setText(R.string.yes);
			AppListAdapter appListAdapter = new AppListAdapter(this, getResources().getStringArray(R.array.applications));
			appGrid.setAdapter(appListAdapter);
		}
	}

	/**
	 * Reads a static field of AppListAdapter, so the choice is shared by all adapter instances. A
	 * negative value means no app is selected.
	 */
	private int getSelectedApp() {
		return AppListAdapter.selectedIndex;
	}

	/**
	 * With no selection, a dialog asks the user to pick an app. Otherwise a mailto intent is built
	 * whose subject is the chosen app name and whose body is the license body string formatted
	 * with that name.
	 */
	private void sendLicenseEmail() {
		int app = getSelectedApp();
		if (app < 0) {
			Dialogs.showNoApplicationDialog(this);
		} else {
			String[] apps = getResources().getStringArray(R.array.applications);
			String appName = apps[app];
			Uri uri = Uri.parse("mailto:" + getString(R.string.license_code_email) + "?subject=" + appName + "&body="
					+ getString(R.string.license_code_email_body, appName));
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(uri);
			startActivityForResult(intent, 72762);
			pendingRequest = 72762;
		}
	}

	/**
	 * Acts only while the main panel is hidden, that is, after the app grid replaced it. It reuses
	 * the main panel for the email-sent message, with title, stars, buttons and grid hidden.
	 */
	private void showEmailSent() {
		if (mainLayout.getVisibility() != View.VISIBLE) {
			messageText.setText(R.string.email_sent);
			titleText.setVisibility(View.GONE);
			starsView.setVisibility(View.INVISIBLE);
			buttonLayout.setVisibility(View.GONE);
			selectAppLayout.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void bindCloseButton() {
		super.bindCloseButton();
		findViewById(R.id.rating_accept).setOnClickListener(this);
		findViewById(R.id.rating_deny).setOnClickListener(this);
	}

	/**
	 * Every way of closing reopens the launch gate and marks the rating consumed, so canShowRating
	 * refuses it from then on.
	 */
	@Override
	public void finish() {
		super.finish();
		canShow = true;
		AppPreferences.getInstance(this).setRatingConsumed("consumed");

		if (!accepted) {
			AnalyticsTracker.sendButtonEvent(this, "Rating racolage", "Rating racolage Denied");
		}
	}

	/**
	 * Only the request code decides the next state; resultCode and data are ignored. This is what
	 * lets onResume call it with RESULT_CANCELED and null.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2938097:
			accepted = true;
			DownloadDao downloadDao = new DownloadDao(this);
			Content content = downloadDao.findCurrent();
			// subscribed is true for the full version, or when there is no usable download item
			// and the current content is not accessible. Subscribed users get the thanks panel,
			// and all others get the app grid.
			boolean subscribed = AppSettings.isFullVersion() || (!downloadDao.hasUsableItem() && !content.isAccessible());
			if (!subscribed) {
				showAppSelection();
			} else {
				showThanks();
			}
			break;
		case 72762:
			showEmailSent();
		default:
		}
		// Clearing the code stops onResume from replaying the same step again.
		pendingRequest = 0;
	}

	@Override
	public void onBackPressed() {
		// Back goes through finish so the gate reset, the consumed flag and the denial event still
		// happen.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setPageTitle(getResources().getString(R.string.rating_activity));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rating);

		// Must come after setContentView, because it looks up the accept and deny buttons in the
		// inflated layout.
		bindCloseButton();

		this.titleText = (TextView) findViewById(R.id.title);
		this.messageText = (TextView) findViewById(R.id.message);
		this.summaryText = (TextView) findViewById(R.id.summary);
		this.appGrid = (GridView) findViewById(R.id.list);
		this.mainLayout = findViewById(R.id.mainLayout);
		this.selectAppLayout = findViewById(R.id.selectAppLayout);
		this.starsView = findViewById(R.id.stars);
		buttonLayout = findViewById(R.id.buttonLayout);
	}

	@Override
	public void onResume() {
		super.onResume();
		messageText.setTypeface(FontManager.getDefaultTypeface());
		titleText.setTypeface(FontManager.getDefaultTypeface());
		summaryText.setTypeface(FontManager.getDefaultTypeface());

		// Handle the request still pending when the launched activity returns
		if (pendingRequest != 0) {
			onActivityResult(pendingRequest, Activity.RESULT_CANCELED, null);
		}
	}

	@Override
	public void onSingleClick(View view) {
		super.onSingleClick(view);
		switch (view.getId()) {
		case R.id.rating_deny:
			finish();
			break;
		case R.id.rating_accept:
			if (mainLayout.getVisibility() == View.VISIBLE) {
				requestRating();
			} else {
				sendLicenseEmail();
			}
			break;
		}
	}
}
