/*
 * Score popup that loads the stored player's progress for the current content and shows the level,
 * the points (taken from attempts) and a belt image. Extra-large screens also show the belt text
 * and the number of levels to the next belt. The static newBeltAchieved is set by launch and
 * cleared in onDestroy, and it switches the texts and the share message to new-belt wording.
 * facebookShare is created in onCreate, and each lifecycle callback forwards to it, so onCreate
 * must run before any of them.
 */
package com.pelrotia.app.francais4e;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotia.app.francais4e.dao.UserProgressDao;
import com.pelrotia.app.francais4e.model.Session2;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.AppSettings.BoolFlag;
import com.pelrotia.app.francais4e.util.AppSettings.StringKey;
import com.pelrotia.app.francais4e.util.BeltUtils;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.social.FacebookShare;
import com.pelrotia.app.francais4e.util.dialog.FontManager;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.pelrotia.app.francais4e.widget.AutoResizeTextView;
import com.pelrotia.app.francais4e.widget.BaseActivity;
import com.pelrotia.app.francais4e.widget.TitleButton;

import java.text.MessageFormat;

public class ScorePopupActivity extends BaseActivity implements View.OnClickListener {

	private TextView pointsText;
	private TitleButton shareButton;
	private FacebookShare facebookShare;
	private AutoResizeTextView beltText;
	private TextView levelText;
	private int points;
	private String beltName;
	/**
	 * Static and shared by every instance: it is true from launch until an instance is destroyed.
	 */
	private static boolean newBeltAchieved = false;

	/**
	 * Called only on extra-large screens, with the player level. It shows the unlocked-belt text
	 * or the plain belt name, plus a pluralised count of levels to the next belt. That count line
	 * is hidden when BeltUtils returns -1.
	 */
	private void showBelt(int beltResourceId) {
		beltText = (AutoResizeTextView) findViewById(R.id.textViewScoreBelt);
		TextView nextBeltText = (TextView) findViewById(R.id.textViewScoreNextBeltIn);

		if (newBeltAchieved) {
			beltText.setText(BeltUtils.getUnlockedBeltText(beltResourceId, this));
		} else {
			beltText.setText(BeltUtils.getBeltStringId(beltResourceId));
		}
		beltText.setTypeface(FontManager.getDefaultTypeface());

		int level = BeltUtils.getLevelsToNextBelt(beltResourceId);
		if (level != -1) {
			// The count is both the plural selector and the format argument. For example, 3 picks
			// the plural form for 3 and inserts 3.
			nextBeltText.setText(getResources().getQuantityString(R.plurals.level_before_next_belt, level, level));
			nextBeltText.setTypeface(FontManager.getDefaultTypeface());
			nextBeltText.setVisibility(View.VISIBLE);
		} else {
			nextBeltText.setVisibility(View.INVISIBLE);
		}
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, ScorePopupActivity.class);
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
		}
		// Set right after startActivity, before the popup builds its views.
		newBeltAchieved = true;
	}

	/**
	 * New-belt shares format share_new_belt with MessageFormat using the belt and app name.
	 * Otherwise share_score is formatted with the belt, points and app name. The feed link is
	 * otherapps_url and the fourth argument is empty.
	 */
	private void shareScore() {
		String applicationName = AppSettings.readString(this, StringKey.APPLICATION_NAME);

		String text;
		if (newBeltAchieved) {
			String format = getResources().getString(R.string.share_new_belt);
			text = MessageFormat.format(format, beltName, applicationName);
		} else {
			text = getString(R.string.share_score, beltName, points, applicationName);
		}

		String name = getString(R.string.facebook_feed_title);
		String description = getString(R.string.facebook_feed_description);
		String link = getString(R.string.otherapps_url);

		facebookShare.shareWithCaption(name, description, link, "", text);
	}

	@Override
	protected void bindCloseButton() {
		super.bindCloseButton();
		shareButton = (TitleButton) findViewById(R.id.imageButtonShareFacebook);
		shareButton.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setPageTitle(getResources().getString(R.string.score_popup_activity));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_popup);

		bindCloseButton();

		this.levelText = (TextView) findViewById(R.id.textViewScoreLevel);
		this.pointsText = (TextView) findViewById(R.id.textViewScorePoints);

		facebookShare = new FacebookShare(this);
		// Passing savedInstanceState lets the share helper restore its own state.
		facebookShare.onCreate(savedInstanceState);

		long playerId = AppPreferences.getInstance(this).getLongValue("player_id");
		String contentUid = AppPreferences.getInstance(this).getContentUid();
		UserProgressDao userProgressDao = new UserProgressDao(this);
		// Find-or-create means a first visit still returns a session, so the level and attempts
		// below are available.
		Session2 userProgress = userProgressDao.findOrCreateProgress(playerId, contentUid);

		int level = userProgress.getLevel();
		beltName = BeltUtils.getBeltName(level, this);

		int itoochImage = BeltUtils.getItoochScoreImageId(level);
		points = userProgress.getAttempts();

		// At level 1 the share button keeps its layout default. Above level 1 it shows only when
		// both the app flag and the user preference allow sharing.
		if (level > 1) {
			shareButton.setVisibility(AppSettings.readBoolean(this, BoolFlag.SHARE_ENABLED)
					&& AppPreferences.getInstance(this).isShareEnabled() ? View.VISIBLE : View.GONE);
		}

		String score = NetworkUtils.formatNumber(points);

		String tmp;
		// Below extra-large, the number and the word go on two lines; extra-large keeps them on
		// one line separated by a space.
		if (!ScreenUtils.isXLargeScreen()) {
			tmp = score + System.getProperty("line.separator");
		} else {
			tmp = score + " ";
		}
		StringBuilder pointsString = new StringBuilder().append(tmp)
				.append(getResources().getQuantityString(R.plurals.point, points).replace("%d ", ""));

		pointsText.setText(pointsString.toString().toUpperCase(AppSettings.getLocale()));

		String levelInfo = getResources().getString(R.string.level) + " " + level;
		levelText.setText(levelInfo);
		ImageView Itoochbelt = (ImageView) findViewById(R.id.imageViewItoochBelt);
		Itoochbelt.setImageResource(itoochImage);

		if (ScreenUtils.isXLargeScreen()) {
			showBelt(level);
		} else {
			// On smaller screens a new belt replaces the whole points text with the unlocked-belt
			// message.
			if (newBeltAchieved) {
				pointsText.setText(BeltUtils.getUnlockedBeltText(level, this));
			}
		}

	}

	@Override
	public void onDestroy() {
		if (facebookShare != null) {
			facebookShare.onDestroy();
		}
		super.onDestroy();
		// Clearing the flag after destruction means a later open that does not go through launch
		// shows the plain belt wording.
		newBeltAchieved = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Every lifecycle step is forwarded to facebookShare; these calls assume onCreate has
		// already created it.
		facebookShare.onPause();
	}

	@Override
	protected void onResume() {
		// Typefaces are reapplied on each resume, before super.onResume, and font padding is
		// removed from the points text.
		levelText.setTypeface(FontManager.getDefaultTypeface());
		pointsText.setTypeface(FontManager.getDefaultTypeface());
		pointsText.setIncludeFontPadding(false);
		facebookShare.onResume();
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		facebookShare.onSaveInstanceState(outState);
	}

	@Override
	public void onSingleClick(View view) {
		super.onSingleClick(view);
		if (view.getId() == R.id.imageButtonShareFacebook) {
			shareScore();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		facebookShare.onStop();
	}
}
