/*
 * Builds the list cell for one chapter: the constructor loads the active player, inflates
 * theme_cell into itself, and then populate fills it. populate shows the title, the count of
 * results scoring above 10 out of the lesson count, the count of scores of 20, and a medal picked
 * from the completion percent. It then applies fonts, a click handler and the quiz badge. A click
 * that Application.isAllowedNow permits opens the chapter list, and records a campaign event if
 * the badge is shown.
 */
package com.pelrotia.app.francais4e.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrotia.app.francais4e.Application;
import com.pelrotia.app.francais4e.NavigationActivity;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.database.ContentManager;
import com.pelrotia.app.francais4e.dao.LessonDao;
import com.pelrotia.app.francais4e.dao.NoteDao;
import com.pelrotia.app.francais4e.dao.SessionDao;
import com.pelrotia.app.francais4e.exercise.ChapterListFragment;
import com.pelrotia.app.francais4e.model.Chapter;
import com.pelrotia.app.francais4e.model.Promotion;
import com.pelrotia.app.francais4e.model.UserResult;
import com.pelrotia.app.francais4e.util.AnalyticsTracker;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.SoundPlayer;
import com.pelrotia.app.francais4e.util.dialog.FontManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class ThemeCellView extends RelativeLayout {

	private static final String TAG = ThemeCellView.class.getName();

	private final Chapter theme;

	private ResourceTextView quizBadge;
	/**
	 * Active player from SessionDao; may be null, which updateQuizBadge checks.
	 */
	private final Promotion currentPlayer;

	private ThemeCellView(Context context, Chapter theme) {
		super(context);
		this.theme = theme;
		currentPlayer = new SessionDao(getContext()).findActive();
		// Inflation must come before populate, which finds every child view by id.
		inflate(getContext(), R.layout.theme_cell, this);

		populate();
	}

	/**
	 * Maps a percent to a medal: 0 gives medal_0, up to 10 gives medal_10, and up to 25, 35 and 50
	 * give the matching medal. From 51 to 64 it stays medal_50, 65 to 74 gives medal_65, 75 to 89
	 * medal_75, 90 to 99 medal_90, and 100 or more medal_100. For example, 70 gives medal_65.
	 */
	private int medalResource(int ratio) {
		int range = R.drawable.theme_medal_50;
		if (ratio == 0) {
			range = R.drawable.theme_medal_0;
		} else if (ratio <= 10) {
			range = R.drawable.theme_medal_10;
		} else if (ratio <= 25) {
			range = R.drawable.theme_medal_25;
		} else if (ratio <= 35) {
			range = R.drawable.theme_medal_35;
		} else if (ratio <= 50) {
			range = R.drawable.theme_medal_50;
		} else if (ratio < 65) {
			range = R.drawable.theme_medal_50;
		} else if (ratio < 75) {
			range = R.drawable.theme_medal_65;
		} else if (ratio < 90) {
			range = R.drawable.theme_medal_75;
		} else if (ratio < 100) {
			range = R.drawable.theme_medal_90;
		} else {
			range = R.drawable.theme_medal_100;
		}
		return range;
	}

	public static ThemeCellView create(Context context, Chapter theme) {
		return new ThemeCellView(context, theme);
	}

	private void populate() {
		int goodReplies20 = 0;
		AppPreferences prefs = AppPreferences.getInstance(getContext());
		TextView title = (TextView) findViewById(R.id.themeTitle);
		title.setText(theme.getTitle());

		int totalLessons = new LessonDao(getContext()).listByTheme(theme).size();

		// Results are read for the player id stored in preferences, not for currentPlayer.
		List<UserResult> results = new NoteDao(getContext()).listByThemeAndUser(prefs.getLongValue("player_id"), theme);
		int goodReplies10 = 0;
		if (results != null && !results.isEmpty()) {
			for (UserResult result : results) {
				// A score of 20 counts in both tallies: scores 8, 12 and 20 give 2 above 10 and 1
				// perfect.
				if (result.getScore() > 10) {
					goodReplies10++;
				}
				if (result.getScore() == 20) {
					goodReplies20++;
				}
			}
		}

		TextView chaptersCount = (TextView) findViewById(R.id.chaptersCount);
		chaptersCount.setText(goodReplies10 + "/" + totalLessons);

		TextView starCount = (TextView) findViewById(R.id.textViewStarCount);
		starCount.setText(Integer.toString(goodReplies20));

		ImageView themeImage = (ImageView) findViewById(R.id.imageButtonTheme);
		// Completion is looked up by the theme's thumbnail URL.
		int ratio = ContentManager.getCompletionPercent(getContext(), theme.getThumbnailUrl());
		themeImage.setImageResource(medalResource(ratio));

		setCustomFont(this);
		attachClickListener();
		// Sets quizBadge, which onThemeClicked reads on every click.
		updateQuizBadge();

	}

	private void onThemeClicked(View view) {
		SoundPlayer.playSound(getContext(), R.raw.click);
		((NavigationActivity) getContext()).showFragmentEnter(ChapterListFragment.newInstance(theme));
		if (quizBadge.getVisibility() == VISIBLE) {
			AnalyticsTracker.sendCampaignEvent(getContext(), currentPlayer, "Special quiz");
		}
	}

	private void attachClickListener() {
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (Application.isAllowedNow()) {
					onThemeClicked(view);
				}
			}
		};

		this.setOnClickListener(listener);
	}

	private void updateQuizBadge() {
		// The badge shows only when a player is active and the theme's subtitle equals that
		// player's title.
		boolean defiCampaign = currentPlayer != null && theme.getSubtitle().equals(currentPlayer.getTitle());
		quizBadge = (ResourceTextView) findViewById(R.id.quizBrand);
		quizBadge.setVisibility(defiCampaign ? VISIBLE : GONE);
		if (defiCampaign) {
			quizBadge.setTextResId(R.string.quiz_inedit);
		}
	}

	private void setCustomFont(View view) {
		List<View> textFields = new ArrayList<View>();
		textFields.add(view.findViewById(R.id.themeTitle));
		textFields.add(view.findViewById(R.id.chaptersCount));
		textFields.add(view.findViewById(R.id.textViewStarCount));

		new FontManager(textFields).applyTypeface();
	}

}
