/*
 * Shows the chapters of one chosen Chapter, with each row marked available or locked by
 * CampaignSelector, and sends every unlock control to the store. On ordinary screens the chapters
 * form one table, and on extra-large screens they form columns of four. newInstance sets the
 * chapter, and onCreate then stores its content folder and subscribes to data events.
 * onViewCreated binds the views and starts the banner, and onResume rebuilds the list and
 * re-checks the banner each time. The banner controller is shared by updateAdsLayout, handleTouch
 * and the lifecycle callbacks, and it is dropped for good once ads are no longer wanted.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.BroadcastReceiver;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.StoreActivity;
import com.pelrotia.app.francais4e.database.CampaignSelector;
import com.pelrotia.app.francais4e.database.ContentManager;
import com.pelrotia.app.francais4e.model.Category;
import com.pelrotia.app.francais4e.model.Chapter;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.SoundPlayer;
import com.pelrotia.app.francais4e.util.ads.BannerAdController;
import com.pelrotia.app.francais4e.util.billing.BillingManager;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;
import com.pelrotia.app.francais4e.util.dialog.FontManager;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.pelrotia.app.francais4e.widget.AdBannerHolder;
import com.pelrotia.app.francais4e.widget.BaseFragment;
import com.pelrotia.app.francais4e.widget.ChapterRow;
import com.pelrotia.app.francais4e.widget.ExpandableBannerLinearLayout;
import com.pelrotia.app.francais4e.widget.ImageViewColorFilter;
import com.pelrotia.app.francais4e.widget.ItoochImageView;

import java.util.List;

/**
 * Presents list of exercices to choose, with a back button to return to themes.
 * We display the chapter title, and allow for option to unlock all content
 */
public class ChapterListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set only by newInstance; when it is null, onCreate and onViewCreated skip all their setup.
     */
    protected Chapter chapter;
    protected TableLayout chapterTable;
    protected View scrollView;
    /**
     * Holds one TableLayout per grid column on extra-large screens.
     */
    protected LinearLayout tableLayout;
    protected TextView summary;
    protected ImageViewColorFilter backButton; 
    /**
     * Assigned only on extra-large screens, which is also the only case where populateChapterGrid
     * runs and touches these views.
     */
    protected ImageViewColorFilter unlockAllButton; 
    protected TextView unlockAllText;

    /**
     * Null when no banner is shown or after updateAdsLayout has torn it down; every use checks for
     * null first.
     */
    protected AdBannerHolder adsController;
    protected ExpandableBannerLinearLayout adsLayout;

    /**
     * A fifth chapter starts a new column, which is a separate TableLayout added to tableLayout.
     */
    protected final int maxColumns = 4; // how many chapters each grid column holds
    
    public ChapterListFragment() {} // default constructor needed
        
    /**
     * Chooses the concrete class from an AppSettings flag; newInstance casts the result to
     * ChapterListFragment, so LicenseCheckFragment has to extend it.
     */
    private static BaseFragment createFragment() {
        if(AppSettings.isAmazonMode()) {
            return new LicenseCheckFragment();
        } else {
            return new ChapterListFragment();
        }
    }

    /**
     * The chapter goes into a plain field, not the fragment arguments, so it is present only on
     * instances built here.
     */
    public static BaseFragment newInstance(Chapter chapter) {
        ChapterListFragment fragment = (ChapterListFragment) createFragment();
        fragment.chapter = chapter;

        return fragment;
    }

    /**
     * One receiver instance serves all four events registered in onCreate, so onDestroy can
     * unregister it with a single call.
     */
    private final BroadcastReceiver dataReceiver = new NetworkChangeReceiver(this);

    /**
     * Reserves room under the scroll view for the banner. While ads are wanted, the bottom margin
     * equals bannerChapterFullHeight. Once shouldShowAds turns false, the banner is paused,
     * destroyed and hidden, and the margin is reset to 0. After that adsController stays null, so
     * later calls leave the margin as it is, and only onViewCreated creates a new banner.
     */
    final void updateAdsLayout() {
        RelativeLayout.LayoutParams scrollLayoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();

        if (adsController != null) {
            if (!BannerAdController.shouldShowAds(getActivity())) {
                adsController.pause();
                adsController.destroy();
                adsController = null;

                adsLayout.setVisibility(View.GONE);
                scrollLayoutParams.bottomMargin = 0;
            } else {
                adsLayout.setVisibility(View.VISIBLE);
                scrollLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.bannerChapterFullHeight);
            }
        }

        // Reassigning the params makes the changed margin take effect.
        scrollView.setLayoutParams(scrollLayoutParams);
    }

    @Override
    protected ItoochImageView.DisplayMode getImageMode() {
        return ItoochImageView.DisplayMode.ONLY_WAIT;
    }

    /**
     * The back button returns home. Every other view using this fragment as listener opens the
     * store: the unlock row, its image, and the large-screen unlock button and text.
     */
    @Override
    public void onClicked(View v) {
        super.onClicked(v);
        if (backButton == v) {
            onBackPressed();
        } else {
            // any of the unlock controls
            openStoreOrUnlock();
        }
    }

    /*
     * Create unlock button row
     */
    protected void addUnlockRow(TableLayout table) {
        // The row is inflated without a parent, so its layout params come from the addView call
        // below.
        LayoutInflater inflater = LayoutInflater.from(getActivity().getBaseContext());
        final TableRow row = (TableRow) inflater.inflate(R.layout.unlock_chapters, null);

        TextView title = (TextView) row.findViewById(R.id.chapterTitle);
        ImageViewColorFilter unlockImageView = (ImageViewColorFilter) row.findViewById(R.id.imageViewUnlock);

        Typeface font = FontManager.getDefaultTypeface();

        title.setTypeface(font);
        // The wording follows AppSettings.isFullVersion, the same choice onViewCreated makes for
        // the large-screen unlock text.
        if(AppSettings.isFullVersion()) {
            title.setText(R.string.get_full_version);
        } else {
            title.setText(R.string.unlock_all_chapters);
        }

        // unlock image view
        row.setOnClickListener(this);
        // Both the row and its image reach onClicked, which sends them to openStoreOrUnlock.
        unlockImageView.setOnClickListener(this);

        Point screenSize = ScreenUtils.getScreenSize(getActivity());

        // Screens at most 480 pixels wide, as ScreenUtils reports them, get the row shrunk to 90
        // percent; a width of 480 is shrunk, 481 is not.
        if (screenSize.x <= 480) {
            row.setScaleX(0.9f);
            row.setScaleY(0.9f);
        }

        table.addView(row, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
    }

    /**
     * Acts only while a banner exists and is expanded. A touch outside its bounds collapses it and
     * returns false, a touch inside that hits a child returns true, and any other inside touch
     * returns false. With no expanded banner it returns true. The bounds are exclusive, so a touch
     * exactly on an edge counts as outside.
     */
    @Override
    public boolean handleTouch(MotionEvent motionEvent) {
        super.handleTouch(motionEvent);

        if (adsController != null && adsLayout.isExpanded()) {
            final int x = Math.round(motionEvent.getX());
            final int y = Math.round(motionEvent.getY());

            if (!(x > adsLayout.getLeft() && x < adsLayout.getRight() && y > adsLayout.getTop() && y < adsLayout.getBottom())) {
                adsLayout.toggle();
            } else {
                if(adsLayout.hitsChild(motionEvent)) {
                    // Inform that motion event intercepted only when it hit the child.
                    return true;
                }
            }
            return false;
        }

        return true;
    }

    /*
     * Display either a table, or grid of values, depending on screen size
     */
    public void refreshChapterList() {
        /* If device is large enough, populate chapter grid */
        if (ScreenUtils.isXLargeScreen()) {
            // The same screen test in onViewCreated decides whether the unlock views that the grid
            // uses are bound.
            populateChapterGrid();
        } else {
            populateChapterTable();
        }
    }

    /*
     * Complete the list of exercises allowed for exercise view
     */
    protected void populateChapterTable() {
        // add is true while an unlock row may still be inserted; it starts false when in-app
        // purchase is unavailable, so then no row is added.
        boolean add = BillingManager.isInAppAvailable(getActivity());
        // Both builders take chapters from ContentManager by the chapter's thumbnail URL and clear
        // old rows first, so rebuilding on each resume does not duplicate rows.
        List<Category> exercises = ContentManager.listChapters(getActivity(), chapter.getThumbnailUrl());
        chapterTable.removeAllViews();
        CampaignSelector selector = CampaignSelector.create(getActivity());
        for (Category exercise : exercises) {
            final boolean allow = selector.isAvailable(exercise);

            // At most one unlock row is placed, just before the first locked chapter whose level
            // is not 1. For levels 1 (open), 1 (locked), 2 (locked), 3 (locked), it goes before
            // the level-2 chapter.
            if (add && (!allow) && (exercise.getLevel() != 1)) { // add unlock button
                addUnlockRow(chapterTable);
                add = false;
            }

            // table row
            ChapterRow row = ChapterRow.create(getActivity(), exercise, allow);
            chapterTable.addView(row, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
        }
    }

    /*
     * Complete the list of exercises allowed for exercise view
     */
    protected void populateChapterGrid() {
        List<Category> exercises = ContentManager.listChapters(getActivity(), chapter.getThumbnailUrl());
        if (tableLayout.getChildCount() != 0) {
            tableLayout.removeAllViews();
        }

        // The first column exists before the loop so the first chapter has somewhere to go.
        TableLayout currentTableLayout = new TableLayout(getActivity());
        currentTableLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        tableLayout.addView(currentTableLayout);

        boolean hasLocked = false;
        int column = 0;
        CampaignSelector selector = CampaignSelector.create(getActivity());
        for (Category exercise : exercises) {
            final boolean allow = selector.isAvailable(exercise);
            // Records whether any chapter is locked, which decides below whether the unlock
            // controls stay visible.
            hasLocked = hasLocked || !allow;

            // table row
            final ChapterRow row = ChapterRow.create(getActivity(), exercise, allow);
            currentTableLayout
                    .addView(row, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

            // After every fourth chapter a fresh column is started; nine chapters give columns of
            // 4, 4 and 1.
            if (++column == maxColumns) {
                column = 0;
                currentTableLayout = new TableLayout(getActivity());
                currentTableLayout
                        .setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                tableLayout.addView(currentTableLayout);
            }
        }

        // With no locked chapter the unlock button and text are hidden, and nothing in this method
        // shows them again.
        if (!hasLocked) {
            unlockAllButton.setVisibility(View.GONE);
            unlockAllText.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when in-app purchase is unavailable. Otherwise it shows a connection error
     * dialog when there is no network, and opens StoreActivity when there is one.
     */
    public void openStoreOrUnlock() {
        if (BillingManager.isInAppAvailable(getActivity())) { 
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                Dialogs.showConnectionErrorDialog(getActivity(), null);
            } else {
                StoreActivity.launch(getActivity());
            }
        }
    }

    @Override
    public void onBackPressed() {
        getNavigationActivity().showHome();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup runs only for instances made by newInstance.
        if (chapter != null) {
            // save content folder
            AppPreferences appPrefs = AppPreferences.getInstance(getActivity());
            // The chapter subtitle becomes the content folder that LessonFragment.loadLesson later
            // reads to build lesson file paths.
            appPrefs.setContentDir(chapter.getSubtitle());
            setPendingText(getString(R.string.chapter_list_activity));

            BroadcastHelper.registerReceiver2(getActivity(), BroadcastHelper.AppEvent.DATA_RESETTED, dataReceiver);
            BroadcastHelper.registerReceiver2(getActivity(), BroadcastHelper.AppEvent.NOTATION_CHANGED, dataReceiver);
            BroadcastHelper.registerReceiver2(getActivity(), BroadcastHelper.AppEvent.PURCHASED_ITEM_RESTORED, dataReceiver);
            BroadcastHelper.registerReceiver2(getActivity(), BroadcastHelper.AppEvent.ON_GOING_CAMPAIGN_DELETED, dataReceiver);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_chapter_list, container, false);
    }

    @Override
    public void onDestroy() {
        // The banner is released here too, covering the case where ads were still wanted and
        // updateAdsLayout never destroyed it.
        if (adsController != null) {
            adsController.destroy();
        }

        if (dataReceiver != null) {
            BroadcastHelper.unregisterReceiver2(getActivity(), dataReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume resumes the banner after the list is rebuilt.
        if (adsController != null) {
            adsController.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The sound plays every time the screen comes to the front, not only on first display.
        SoundPlayer.playSound(getActivity(), R.raw.tableaufast);

        summary.setTypeface(FontManager.getDefaultTypeface());
        // Rebuilding here picks up changed availability from CampaignSelector and a changed
        // shouldShowAds result each time the screen returns.
        refreshChapterList();
        updateAdsLayout();

        // The null check is needed because unlockAllText is bound only on extra-large screens.
        if (unlockAllText != null) {
            unlockAllText.setTypeface(FontManager.getDefaultTypeface());
        }

        if (adsController != null) {
            adsController.resume();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        if (chapter != null) { // Content is newly set
            chapterTable = (TableLayout) getView().findViewById(R.id.chapterTable); 
            scrollView = getView().findViewById(R.id.scrollView);
            tableLayout = (LinearLayout) getView().findViewById(R.id.tableLayout); 
            summary = (TextView) getView().findViewById(R.id.summary);
            backButton = (ImageViewColorFilter) getView().findViewById(R.id.imageButtonBack);
            backButton.setOnClickListener(this);
            summary.setText(chapter.getTitle());

            // The large-screen layout has its own unlock button and text. Without in-app purchase
            // they are hidden; otherwise they call onClicked like the table's unlock row.
            if (ScreenUtils.isXLargeScreen()) {
                unlockAllButton = (ImageViewColorFilter) getView().findViewById(R.id.imageViewUnlockAllChapters); 
                unlockAllText = (TextView) getView().findViewById(R.id.textViewUnlockAllChapters);
                if (!BillingManager.isInAppAvailable(getActivity())) {
                    unlockAllButton.setVisibility(View.GONE);
                    unlockAllText.setVisibility(View.GONE);
                } else {
                    unlockAllButton.setOnClickListener(this);
                    unlockAllText.setOnClickListener(this);
                    
                    if(AppSettings.isFullVersion()) {
                        unlockAllText.setText(R.string.get_full_version);
                    } else {
                        unlockAllText.setText(R.string.unlock_all_chapters);
                    }
                }
            }

            adsLayout = (ExpandableBannerLinearLayout) getView().findViewById(R.id.adsLayout);
            // updateAdsLayout runs at once, so the margin matches the banner before the first
            // resume.
            adsController = BannerAdController.showBanner(getActivity(), adsLayout);
            updateAdsLayout();
        }
    }

}
