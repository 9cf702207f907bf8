/*
 * Home screen that lists the chapters of the current course. Header buttons lead to the player,
 * scores, power-ups, the gift game and the options menu. onCreate loads the course, the player
 * data and the power-up flag, and registers two broadcast receivers that onDestroy unregisters.
 * onViewCreated binds the views and listeners. Each onResume redraws the header, the chapter list
 * and the gift and power-up icons, then runs checkLicense. The receivers call refreshGift and
 * refreshThemes back when coins change or data is reset. create chooses the exit or library
 * subclass from the single-content mode setting.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrotia.app.francais4e.CoinsRefillActivity;
import com.pelrotia.app.francais4e.GameActivity;
import com.pelrotia.app.francais4e.GameComeBackActivity;
import com.pelrotia.app.francais4e.NoticePopupActivity;
import com.pelrotia.app.francais4e.ParentMailActivity;
import com.pelrotia.app.francais4e.PlayerListActivity;
import com.pelrotia.app.francais4e.PowerUpsActivity;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.ScorePopupActivity;
import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.dao.PageDao;
import com.pelrotia.app.francais4e.dao.PlayerDao;
import com.pelrotia.app.francais4e.dao.SessionDao;
import com.pelrotia.app.francais4e.model.Chapter;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.model.GameProgress;
import com.pelrotia.app.francais4e.model.Promotion;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.SoundPlayer;
import com.pelrotia.app.francais4e.util.powerups.CoinUtils;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;
import com.pelrotia.app.francais4e.util.dialog.FontManager;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.pelrotia.app.francais4e.util.license2.ContestClient;
import com.pelrotia.app.francais4e.util.license2.LoginManager;
import com.pelrotia.app.francais4e.widget.BaseFragment;
import com.pelrotia.app.francais4e.widget.ItoochImageView;
import com.pelrotia.app.francais4e.widget.ThemeCellView;

import java.util.ArrayList;
import java.util.List;

/**
 * This class defines common methods for library and exit scenarios.
 */
public abstract class ThemeListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Course overview list
     */
    protected LinearLayout themeListLayout;

    /**
     * Course name
     */
    protected TextView chapterTitle;

    /**
     * Current player name
     */
    protected TextView playerNameText;


    /**
     * Library button. ThemeListExitFragment hides it, while ThemeListLibraryFragment binds it to
     * open the content list. It is not in the listener array in onViewCreated, so only the
     * subclasses attach a listener to it.
     */
    protected View libraryButton;
    /**
     * Options button
     */
    protected View optionsButton;

    /**
     * Button to open scores
     */
    protected View scoreButton;

	/**
	 * Button to open power-ups
	 */
	protected ImageButton powerUpsButton;

    /**
     * Gift button
     */
    protected ImageButton giftButton;
    /**
     * TextView for text over gift icon
     */
    protected TextView badgeText;
	/**
	 * Whether power-ups are enabled
	 */
	protected boolean powerUpsEnabled;

    /**
     * Shared preferences
     */
    protected AppPreferences preferences;

    /**
     * Current course
     */
    protected Content course;

    /**
     * Player data access
     */
    protected PlayerDao playerState;

    /**
     * Login manager, null when no provider is available
     */
    protected LoginManager licenseChecker;

    /**
     * Open passed activity class
     *
     * @param activityClass to open
     */
    private void openActivity(Class<?> activityClass) {
        // overridePendingTransition is called right after startActivity so that the zoom animation
        // applies to that start.
        Intent intent = new Intent(getActivity(), activityClass);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
    }

    public static BaseFragment create() {
        // Single-content mode yields the exit variant; otherwise the library variant.
        return AppSettings.isSingleContentMode() ? new ThemeListExitFragment() : new ThemeListLibraryFragment();
    }

    @Override
    protected ItoochImageView.DisplayMode getImageMode() {
        return ItoochImageView.DisplayMode.ONLY_WAIT;
    }

    @Override
    public void onClicked(View view) {
        super.onClicked(view);
        // The player name opens the logout confirmation when a login provider exists, and the
        // player list otherwise. The gift button opens the game if the player can continue or a
        // contest is active. Otherwise it opens the refill screen when mistakes remain, and the
        // come-back screen when none do.
        switch (view.getId()) {
            case R.id.playerName:
                if (licenseChecker != null) {
                    openLibrary();
                } else {
                    openActivity(PlayerListActivity.class);
                }
                break;
            case R.id.powerUps:
                openActivity(PowerUpsActivity.class);
                break;
            case R.id.imageButtonScore:
                openActivity(ScorePopupActivity.class);
                break;
            case R.id.giftButton:
                GameProgress gameProgress = playerState.getCurrentPlayer();
                if (gameProgress.canContinue() || ContestClient.isContestActive(getActivity())) {
                    openActivity(GameActivity.class);
                } else {
                    if (gameProgress.hasMistakesLeft()) {
                        openActivity(CoinsRefillActivity.class);
                    } else {
                        openActivity(GameComeBackActivity.class);
                    }
                }
                break;
            case R.id.imageButtonOptions:
                getNavigationActivity().toggleRightMenu();
                break;
        }
    }

    /**
     * Show license renew dialog and clear the course URLs when the current course license has expired.
     */
    protected void checkLicense() {
        if (course.isUpToDate()) {
            // The dialog's button is handled by LicenseDialogListener, which opens activation or
            // shows a connection error.
            Dialogs.showLicenseRenewDialog(getActivity(),
                    getString(R.string.content_license_expired, course.getSecureUpdateUrl()),
                    new LicenseDialogListener(this));
            // Both URLs are cleared on the in-memory course and then written back through
            // DownloadDao.update.
            course.setSecureUpdateUrl(null);
            course.setSecureUrl(null);
            DownloadDao downloadDao = new DownloadDao(getActivity());
            downloadDao.update(course);
        }
    }

    /**
     * Refresh gift icon
     */
    protected void refreshGift() {
        // Does nothing without a current player or with power-ups disabled; onViewCreated hides
        // the gift button in that case. The icon is the alert version during a contest, the normal
        // one when the player can continue, and gray otherwise. The badge shows only when attempts
        // remain and no contest is active; for example, an active contest hides it even with
        // attempts left.
        GameProgress state = playerState.getCurrentPlayer();
        if (state == null || !powerUpsEnabled) {
            return;
        }
        boolean isContestActive = ContestClient.isContestActive(getActivity());
        int giftRes = isContestActive ? R.drawable.button_gift_alert :
                (state.canContinue() ? R.drawable.button_gift : R.drawable.button_gift_gray);
        giftButton.setImageResource(giftRes);

        //Set text over image
        badgeText.setVisibility(state.hasAttempts() && !isContestActive ? View.VISIBLE : View.GONE);
        badgeText.setText(state.getAttemptsText());
    }

	/**
	 * Refresh power-ups icon
	 */
	protected void refreshPowerUps() {
		// Same guards as refreshGift; the icon switches on hasPowerUps.
		GameProgress state = playerState.getCurrentPlayer();
		if (state == null || !powerUpsEnabled) {
			return;
		}

		powerUpsButton.setImageResource(state.hasPowerUps() ?
                R.drawable.button_home_power : R.drawable.button_home_power_none);
	}

    /**
     * Load chapters and populate course content
     */
    protected void refreshThemes() {
        // Old cells are removed before new ones are added, so repeated calls from onResume and the
        // reset receiver do not duplicate rows. One ThemeCellView is added per chapter, in
        // loadThemes order.
        List<Chapter> chapters = loadThemes();
        themeListLayout.removeAllViews();
        ThemeCellView themeCell;
        for(Chapter aChapter : chapters) {
            themeCell = ThemeCellView.create(getActivity(), aChapter);
            themeListLayout.addView(themeCell);
        }
    }

    /**
     * Load chapters
     *
     * @return
     *      list of chapters to display
     */
    protected List<Chapter> loadThemes() {
        // When a finished active session exists, its chapters come first, looked up with the
        // session title as the content id, and the course chapters are appended to that list. For
        // example, 2 session chapters and 5 course chapters give 7, with the session's first.
        PageDao pageDao = new PageDao(getActivity());
        List<Chapter> chapters = pageDao.listByContent(course.getUid());

        SessionDao sessionDao = new SessionDao(getActivity());
        Promotion activeSession = sessionDao.findFinishedActive();
        if (activeSession != null) {
            List<Chapter> activeSessionChapters = pageDao.listByContent(activeSession.getTitle());
            activeSessionChapters.addAll(chapters);
            return activeSessionChapters;
        } else {
            return chapters;
        }
    }

    /**
     * Reset course and player name fonts
     */
    protected void resetHeader() {
        // The list exists only to hand the two header labels to FontManager, and it is cleared
        // once the typeface is applied.
        ArrayList<View> views = new ArrayList<View>();
        views.add(chapterTitle);
        views.add(playerNameText);

        FontManager fontManager = new FontManager(views);
        fontManager.applyTypeface();

        views.clear();
    }

    /**
     * Ask the login manager to confirm logout
     */
    protected void openLibrary() {
        new LoginManager(getActivity()).confirmLogout();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // course and powerUpsEnabled are loaded here, before onViewCreated reads them. The
        // receivers stay registered until onDestroy, not just while the screen is visible.
        super.onCreate(savedInstanceState);

        setPendingText(getString(R.string.theme_list_activity));
        preferences = AppPreferences.getInstance(getActivity());

        DownloadDao downloadDao = new DownloadDao(getActivity());
        course = downloadDao.findCurrent();

        playerState = new PlayerDao(getActivity());
		powerUpsEnabled = AppSettings.readBoolean(getActivity(), AppSettings.BoolFlag.POWER_UPS_ENABLED);


        BroadcastHelper.registerReceiver2(getActivity(), BroadcastHelper.AppEvent.DATA_RESETTED, dataResetReceiver);
        BroadcastHelper.registerReceiver2(getActivity(), BroadcastHelper.AppEvent.COINS_UPDATED, coinsUpdatedReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_theme_list, container, false);
    }

    @Override
    public void onDestroy() {
        BroadcastHelper.unregisterReceiver2(getActivity(), dataResetReceiver);
        BroadcastHelper.unregisterReceiver2(getActivity(), coinsUpdatedReceiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references once the view is gone; the chapter cells are removed before
        // the layout reference is cleared.
        libraryButton = null;
        optionsButton = null;
        scoreButton = null;
        chapterTitle = null;
        playerNameText = null;
        themeListLayout.removeAllViews();
        themeListLayout = null;
    }

    @Override
    public void onResume() {
        // On every return to the screen: play the sound, apply the daily coin bonus, and then
        // redraw the name, header, list, gift and power-up icons. checkLicense runs last.
        super.onResume();

        SoundPlayer.playSound(getActivity(), R.raw.tableaufast);
        CoinUtils.applyDailyBonus(getActivity());
        showPlayerName(playerNameText);
        resetHeader();
        refreshThemes();
        refreshGift();
        refreshPowerUps();
        onRefresh();
        checkLicense();
    }

    @Override
    public void onStart() {
        super.onStart();

        // validateLicense is called only when isLicenseValid holds, while checkLicenseExpired runs
        // either way. The parent-mail and notice popups are then passed to their show helpers.
        LicenseController licenseController = new LicenseController(getActivity());
        if (licenseController.isLicenseValid()) {
            licenseController.validateLicense();
        }
        checkLicenseExpired();

        ParentMailActivity.show(getActivity());
        NoticePopupActivity.show(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        playerNameText = (TextView)getView().findViewById(R.id.playerName);
        themeListLayout = (LinearLayout)getView().findViewById(R.id.ListTheme);
        chapterTitle = (TextView)getView().findViewById(R.id.textViewChapterTitle);
        libraryButton = getView().findViewById(R.id.libraryButton);
        optionsButton = getView().findViewById(R.id.imageButtonOptions);
        scoreButton = getView().findViewById(R.id.imageButtonScore);
        giftButton = (ImageButton)getView().findViewById(R.id.giftButton);
        badgeText = (TextView)getView().findViewById(R.id.pastille);
        powerUpsButton = (ImageButton)getView().findViewById(R.id.powerUps);

        // On screens wider than 480 px, the list gets a left padding of pxToDp(40) and a top
        // padding of 20.
        if (ScreenUtils.getScreenSize(getActivity()).x > 480) {
            themeListLayout.setPadding(ScreenUtils.pxToDp(40), 20, 0, 0);
        }

        // Header views whose click listener is this fragment.
        View[] views = new View[]{optionsButton, scoreButton,
				playerNameText, giftButton, powerUpsButton};

        for (View view1 : views) {
            view1.setOnClickListener(this);
        }

        // Without power-ups, the gift, badge and power-up buttons are hidden. On small screens the
        // options button then gets a 40 dp left margin.
        if (!powerUpsEnabled) {
            giftButton.setVisibility(View.GONE);
            badgeText.setVisibility(View.GONE);
            powerUpsButton.setVisibility(View.GONE);
            if (ScreenUtils.isSmallScreen()) {
                ((RelativeLayout.LayoutParams)optionsButton.getLayoutParams()).leftMargin = ScreenUtils.dpToPx(40);
            }
        }

        //Set current course name
        chapterTitle.setText(course.getName());

        // licenseChecker is non-null only when a login provider exists; onClicked uses it to
        // choose logout over the player list.
        licenseChecker = LoginManager.hasProvider(getActivity()) ? new LoginManager(getActivity()) : null;
    }


    /**
     * Created with the fragment and final, so onCreate and onDestroy register and unregister the
     * same instances.
     */
    private final BroadcastReceiver dataResetReceiver = new DataResetReceiver(this);
    private final BroadcastReceiver coinsUpdatedReceiver = new CoinsUpdatedReceiver(this);
}
