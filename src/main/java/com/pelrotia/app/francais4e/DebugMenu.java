/*
 * Builds and shows a debug dialog in which each button gets a small listener object that calls
 * back into one package-private method here, and those methods change stored data directly through
 * the DAOs, AppPreferences or PowerUpManager. The constructor inflates the debug_menu layout,
 * wires the buttons and shows the dialog, so creating a DebugMenu is enough to display it. After
 * changing Category data or the player's coin state, the methods send a DATA_RESETTED or
 * COINS_UPDATED broadcast; level, version, license and rating changes send none. Besides the
 * Context, forceJackpot touches static state on PowerUpManager.
 */
package com.pelrotia.app.francais4e;

import static com.pelrotia.app.francais4e.util.BroadcastHelper.AppEvent.COINS_UPDATED;
import static com.pelrotia.app.francais4e.util.BroadcastHelper.AppEvent.DATA_RESETTED;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.dao.LessonDao;
import com.pelrotia.app.francais4e.dao.NoteDao;
import com.pelrotia.app.francais4e.dao.PlayerDao;
import com.pelrotia.app.francais4e.dao.UserProgressDao;
import com.pelrotia.app.francais4e.model.Category;
import com.pelrotia.app.francais4e.model.Chapter;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.model.GameProgress;
import com.pelrotia.app.francais4e.model.Session2;
import com.pelrotia.app.francais4e.model.UserResult;
import com.pelrotia.app.francais4e.dao.PageDao;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.AppPreferences.SecureKey;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.powerups.PowerUpManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DebugMenu {

	/**
	 * Passed to every DAO, preference and power-up call; it is package-private so the listeners,
	 * such as AddCoinsClickListener, can read it through the menu.
	 */
	final Context context; 
	
	private final AlertDialog dialog;
	
	/**
	 * The layout is inflated with a null parent because the AlertDialog gets the view through
	 * setView and provides its own container; the lint suppression covers that warning.
	 */
	@SuppressLint("InflateParams")
	public DebugMenu(final Context activity) {
		super();
		this.context = activity;
		final View menuView = LayoutInflater.from(activity).inflate(R.layout.debug_menu, null);
		// The positive button shows the platform Cancel label and, through DismissClickListener,
		// only closes the dialog.
		dialog = new AlertDialog.Builder(activity).setTitle("Debug Menu")
			.setView(menuView)
			.setPositiveButton(android.R.string.cancel, new DismissClickListener(this))
			.create()
		;
		// Buttons are wired on the inflated view before show(), so every button already has its
		// listener when the dialog appears.
		bindButtons(menuView);
		dialog.show();
	}
	
	/**
	 * Each call builds a new PowerUpManager and applies one SWITCH power-up, so repeated clicks
	 * apply it again.
	 */
	final void addSwitchPowerup() {
		new PowerUpManager(context).applyPowerUp(PowerUpManager.PowerUp.SWITCH); 
	}

	/**
	 * Maps each button id to a listener holding this menu; some ids differ from the action they
	 * trigger, e.g. button_debug_edit_chapter runs corruptEntries and
	 * button_debug_force_content_update runs decrementProgress.
	 */
	private void bindButtons(final View menuView) {
		menuView.findViewById(R.id.button_debug_edit_chapter).setOnClickListener(new CorruptEntriesClickListener(this));
		menuView.findViewById(R.id.button_debug_force_content_update).setOnClickListener(new DecrementProgressClickListener(this));
		menuView.findViewById(R.id.button_debug_rating).setOnClickListener(new ResetRatingClickListener(this));
		menuView.findViewById(R.id.button_debug_scores).setOnClickListener(new GenerateScoresClickListener(this));
		menuView.findViewById(R.id.button_debug_lock_content).setOnClickListener(new ToggleLocksClickListener(this));
		menuView.findViewById(R.id.button_debug_add_level).setOnClickListener(new AddLevelClickListener(this));
		menuView.findViewById(R.id.button_debug_outdate_license).setOnClickListener(new OutdateLicenseClickListener(this));
		menuView.findViewById(R.id.button_debug_add_coins).setOnClickListener(new AddCoinsClickListener(this));
		menuView.findViewById(R.id.button_debug_reset_used_coins).setOnClickListener(new ResetUsedCoinsClickListener(this));
		menuView.findViewById(R.id.button_add_powerup_joker).setOnClickListener(new AddJokerClickListener(this));
		menuView.findViewById(R.id.button_add_powerup_switch).setOnClickListener(new AddSwitchClickListener(this));
		menuView.findViewById(R.id.button_add_powerup_time).setOnClickListener(new AddTimeClickListener(this));
		menuView.findViewById(R.id.button_force_jackpot).setOnClickListener(new ForceJackpotClickListener(this));		
	}
	
	final void addTimePowerup() {
		new PowerUpManager(context).applyPowerUp(PowerUpManager.PowerUp.TIME);
	}
	
	final void addJokerPowerup() {
		new PowerUpManager(context).applyPowerUp(PowerUpManager.PowerUp.JOKER); 
	}
	
	/**
	 * The player is saved before COINS_UPDATED is broadcast, so receivers that reload the player
	 * read the cleared mistakes.
	 */
	final void resetUsedCoins() {
		PlayerDao playerDao = new PlayerDao(context);
		GameProgress player = playerDao.getCurrentPlayer();
		player.resetMistakes();
		playerDao.update(player);
		BroadcastHelper.sendBroadcast2(context, COINS_UPDATED);
	}
	
	/**
	 * Raises the current player's progress level for the current content by one, e.g. 4 becomes 5;
	 * findOrCreateProgress creates the record first if none exists. No broadcast is sent.
	 */
	final void addLevel() {
		final DownloadDao downloadDao = new DownloadDao(context);  
		final PlayerDao playerDao = new PlayerDao(context);
		final Content content = downloadDao.findCurrent();
		final GameProgress player = playerDao.getCurrentPlayer();
		final UserProgressDao userProgressDao = new UserProgressDao(context);
		final Session2 uProgress = userProgressDao.findOrCreateProgress(player.getPlayerId(), content.getUid());
		uProgress.setLevel(uProgress.getLevel()+1);
		userProgressDao.update(uProgress);
	}
	
	final void outdateLicense() {
		final AppPreferences appPreferences = AppPreferences.getInstance(context);
		appPreferences.setSecure(SecureKey.LICENSE_EXPIRATION, null);
	}
	
	/**
	 * Flips the locked flag of every Category one at a time, so a second call restores the
	 * original states; DATA_RESETTED is sent once, after all updates.
	 */
	final void toggleLocks() {
		final LessonDao dao = new LessonDao(context);
		for(Category category : dao.listAll()) {
			category.setLocked(!category.isLocked());
			dao.update(category);
		}
		BroadcastHelper.sendBroadcast2(context, DATA_RESETTED);
	}
	
	/**
	 * Gives the current player random progress, with a level from 1 to 20 and attempts from 0 to
	 * 9999, then builds one result per Category under each Chapter and writes them in a single
	 * insertMany call.
	 */
	final void generateScores() {
		final Random random = new Random();
		final LessonDao lessonDao = new LessonDao(context);
		final PageDao themeDao = new PageDao(context);
		final NoteDao resultDao = new NoteDao(context);
		final UserProgressDao userProgressDao = new UserProgressDao(context);
		final DownloadDao downloadDao = new DownloadDao(context);
		final PlayerDao playerDao = new PlayerDao(context);
		final Content content = downloadDao.findCurrent();
		final GameProgress player = playerDao.getCurrentPlayer();
		final Session2 uProgress = userProgressDao.findOrCreateProgress(player.getPlayerId(), content.getUid());
		uProgress.setLevel(1+random.nextInt(20));
		uProgress.setAttempts(random.nextInt(10000));
		userProgressDao.update(uProgress);
		final List<UserResult> results = new ArrayList<>();
		// Old results for the player are deleted before the new list is inserted, so each run
		// leaves only the generated set.
		resultDao.deleteByUser(player.getPlayerId());
		for(Chapter chapter : themeDao.listAll()) {
			List<Category> lessons = lessonDao.listByParent(chapter.getThumbnailUrl());
			for(Category lesson : lessons) {
				UserResult result = new UserResult();
				result.setTime(player.getPlayerId());
				result.setLabel(chapter.getThumbnailUrl());
				result.setName(lesson.getImageName()); 
				int score = random.nextInt(100);
				// The 0 to 99 draw maps to steps: under 10 gives 0, 10 to 19 gives 3, 20 to 29
				// gives 7, 30 to 49 gives 10, 50 to 64 gives 13, 65 to 79 gives 17, and the rest
				// give 20; e.g. 57 gives 13.
				result.setScore(score < 10 ? 0  : (score < 20 ? 3 : (score < 30 ? 7 : (score < 50 ? 10 : (score < 65 ? 13 :(score < 80 ? 17 : 20))))));
				results.add(result);
			}
		}
		resultDao.insertMany(results);
		BroadcastHelper.sendBroadcast2(context, DATA_RESETTED);
	}
	
	/**
	 * Lowers the version of every stored Content by 1.0, e.g. 3.0 becomes 2.0; nothing is
	 * broadcast.
	 */
	final void decrementProgress() {
		final DownloadDao downloadDao = new DownloadDao(context);
		for (Content content : downloadDao.listAll()) {
			content.setVersion(content.getVersion()-1.0F);
			downloadDao.update(content);
		}
	}
	
	final void resetRating() {
		final AppPreferences appPreferences= AppPreferences.getInstance(context);
		appPreferences.setRatingConsumed("undefined");
	}
	
	/**
	 * Each call adds another prefix, e.g. Verbs becomes 42Verbs and then 4242Verbs; DATA_RESETTED
	 * is sent once, after all updates.
	 */
	final void corruptEntries() {
		final LessonDao dao = new LessonDao(context);
		for(Category category : dao.listAll()) {
			category.setName("42"+ category.getName());
			dao.update(category);
		}
		BroadcastHelper.sendBroadcast2(context, DATA_RESETTED);
	}
	
	/**
	 * The flag is static, so it is set for PowerUpManager as a whole and is not tied to this menu
	 * or its context.
	 */
	final void forceJackpot() {
		PowerUpManager.jackpotPending = true;
	}
	
}
