package com.pelrotia.app.francais4e;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.dao.PageDao;
import com.pelrotia.app.francais4e.exercise.BaseSplashFragment;
import com.pelrotia.app.francais4e.exercise.ChapterListFragment;
import com.pelrotia.app.francais4e.exercise.ExerciseFragment;
import com.pelrotia.app.francais4e.exercise.MenuFragment;
import com.pelrotia.app.francais4e.exercise.ResultFragment;
import com.pelrotia.app.francais4e.exercise.ThemeListFragment;
import com.pelrotia.app.francais4e.exercise.TutorialFragment;
import com.pelrotia.app.francais4e.model.Chapter;
import com.pelrotia.app.francais4e.notifications.NotificationScheduler;
import com.pelrotia.app.francais4e.util.AnalyticsTracker;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.ads.BannerAdController;
import com.pelrotia.app.francais4e.util.update.DownloadManager2;
import com.pelrotia.app.francais4e.util.json.JsonConfigImporter;
import com.pelrotia.app.francais4e.util.license2.ContestClient;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.pelrotia.app.francais4e.widget.BaseFragment;
import com.pelrotia.app.francais4e.widget.BaseFragmentActivity;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

/**
 * The main activity, which will handle the navigation between fragments.
 */
public class NavigationActivity extends BaseFragmentActivity {

    private static final String TAG = NavigationActivity.class.getName();

    private AppPreferences preferences = null;

    /**
     * The right menu drawer
     */
    private MenuDrawer rightMenuDrawer;

    /**
     * The left menu drawer
     */
    private MenuDrawer leftMenuDrawer;

    /**
     * The fragment shown in the right menu
     */
    private MenuFragment menuFragment;

    /**
     * The handle shown when the drawers can be opened
     */
    private View drawerHandle;

    /**
     * Helper to create the first fragment to display.
     * @return The splash screen fragment
     */
    protected BaseFragment getDefaultFragment() {
        return BaseSplashFragment.createSplashScreen();
    }

    /**
     * The three receivers are built once per activity instance, so the same objects can be
     * registered in onStart and unregistered in onStop.
     */
    private final BroadcastReceiver connectivityReceiver = new NavigationTtsReceiver(this);
    private final BroadcastReceiver campaignDeletedReceiver = new CampaignDeleteReceiver(this);
    private final BroadcastReceiver campaignUpdateReceiver = new NavigationReceiver(this);

    /**
     * Display the fragment with the default animations.
     * @param fragment the new fragment to display
     */
    public void showFragment(BaseFragment fragment) {
        showFragmentWithAnimations(fragment, R.animator.zoom_appear, R.animator.zoom_disappear);
    }

    /**
     * Display the new fragment and use the following animation.
     * @param fragment the new fragment to display
     * @param enter enter animation of the new fragment
     * @param exit exit animation of the old fragment
     */
    public void showFragmentWithAnimations(BaseFragment fragment, int enter, int exit){
        showFragmentWithOptions(fragment,enter, exit, false);

    }

    /**
     * Display the new fragment.
     * @param fragment the new fragment to display
     */
    public void showFragmentEnter(BaseFragment fragment){
        showFragmentWithAnimations(fragment, R.animator.zoom_appear, 0);
    }

    /**
     * Display the new fragment.
     * @param fragment the new fragment to display
     */
    public void showFragmentExit(BaseFragment fragment){
        showFragmentWithAnimations(fragment, 0, R.animator.zoom_disappear);
    }

    /**
     * Display the new fragment and use the following animation.
     * @param fragment the new fragment to display
     * @param enter enter animation of the new fragment
     * @param exit exit animation of the old fragment
     * @param menuVisible when true, the menu is not told about the new fragment
     */
    public void showFragmentWithOptions(BaseFragment fragment,int enter, int exit,
                                      boolean menuVisible){
        Logger.info(TAG, "showFragment " + fragment.toString());
        // The transaction is committed asynchronously, so getCurrentFragment() may still return
        // the previous fragment until it runs; the drawer update below uses the passed fragment
        // for that reason.
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(enter, exit)
                .replace(R.id.mainLayout, fragment)
                .commit();
        // Result and splash screens hide the drawer handle and disable both drawers; every other
        // fragment shows them.
        boolean isNoMenuFragment = (fragment instanceof ResultFragment) ||
                                 (fragment instanceof BaseSplashFragment);
        boolean isVisible = !isNoMenuFragment;
        updateDrawers(isVisible, fragment);
        // The menu selection is skipped either when the caller asks for it or when the drawers are
        // hidden, so the menu never marks a result or splash screen.
        if (!menuVisible && isVisible) {
            menuFragment.onFragmentChanged(fragment);
        }
    }

    /**
     * Retrieves a page by its unique id and displays its chapter list
     * @param pageUniqueId the unique id of the page
     */
    public void showPageByKey(String pageUniqueId){
        PageDao pageDao = new PageDao(this);
        Chapter page = pageDao.findByUniqueId(pageUniqueId);
        showFragmentExit(ChapterListFragment.newInstance(page));
    }

    /**
     * Enable or disable drawers according to value passed in parameter
     * @param drawerHandleVisible a boolean to hide the drawer
     * @param fragment to find out if left drawer is allowed
     */
    private void updateDrawers(boolean drawerHandleVisible, BaseFragment fragment) {
        // The left drawer can be swiped open only while the handle is visible and an exercise is
        // on screen; any other fragment leaves it with no touch mode.
        this.drawerHandleVisible = drawerHandleVisible;
        leftMenuTouchEnabled = drawerHandleVisible &&
                fragment instanceof ExerciseFragment;
        drawerHandle.setVisibility(this.drawerHandleVisible ? View.VISIBLE : View.GONE);
        rightMenuDrawer.setTouchMode(this.drawerHandleVisible ? MenuDrawer.TOUCH_MODE_BEZEL : MenuDrawer.TOUCH_MODE_NONE);
        leftMenuDrawer.setTouchMode(leftMenuTouchEnabled ? MenuDrawer.TOUCH_MODE_BEZEL : MenuDrawer.TOUCH_MODE_NONE);
    }

    public void setDrawerEnabled(boolean enabled) {
        // Reuses the fragment already in the main layout, which may be null before the first
        // transaction has run.
        updateDrawers(enabled, getCurrentFragment());
    }

    @Override
    public String onSaved(String s) {
        // Throws if no fragment is in the main layout yet; the string is returned unchanged to the
        // caller.
        getCurrentFragment().onSaved(s);
        return s;
    }

    public MenuDrawer getRightMenuDrawer() { return rightMenuDrawer; }

    public MenuDrawer getLeftMenuDrawer() { return leftMenuDrawer; }

    /*
    Boolean to specify if touching the left menu is available
     */
    private boolean leftMenuTouchEnabled;

    public boolean isLeftMenuTouchEnabled() { return leftMenuTouchEnabled; }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any throwable from a fragment is swallowed so that key handling always reaches the
        // default dispatch below.
        try {
            BaseFragment current = getCurrentFragment();
            if (current != null) {
                current.handleKey(event);
            }
            menuFragment.handleKey(event);
        } catch (Throwable t) {
            // Failures while forwarding the key event are ignored
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On up or cancel, the current fragment may stop the event from being dispatched
        if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                event.getAction() == MotionEvent.ACTION_UP) {

            try {
                BaseFragment current = getCurrentFragment();
                // With no current fragment the event counts as consumed and dispatch goes on
                // normally.
                boolean consumed = true;
                if (current != null) {
                    consumed = current.handleTouch(event);
                }
                // A fragment returning false on up or cancel stops the whole window from receiving
                // that event.
                if (!consumed) {
                    return false;
                }
            } catch (Throwable t) {
                // Failures while forwarding the touch event are ignored
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /*
    Boolean to specify if the drawer handle is currently visible and lets you open it
     */
    private boolean drawerHandleVisible;

    public boolean isDrawerHandleVisible() { return drawerHandleVisible; }

    /**
     * Toggle the right menu if the left menu is not visible
     */
    public void toggleRightMenu() {
        // Only one drawer is open at a time: the right menu does not toggle while the left one is
        // showing.
        if (!leftMenuDrawer.isMenuVisible()) {
            rightMenuDrawer.toggleMenu();
        }
    }

    public View getDrawerHandle() { return drawerHandle; }

    public void showHome() {
        showFragmentExit(ThemeListFragment.create());
    }

    public BaseFragment getCurrentFragment() {
        return (BaseFragment)getFragmentManager().findFragmentById(R.id.mainLayout);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, right before left, and only reaches the fragment when
        // both are closed.
        if (rightMenuDrawer.isMenuVisible()) {
            // The right menu is opened, close it.
            rightMenuDrawer.toggleMenu();
        } else if (leftMenuDrawer.isMenuVisible()) {
            leftMenuDrawer.toggleMenu();
        } else {
            BaseFragment fragment = getCurrentFragment();
            if (fragment != null){
                fragment.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs before the layout is set up; for a URL notification the activity finishes and opens
        // the browser, but the rest of onCreate still runs.
        handleNotificationIntent();
        setupLayout(savedInstanceState);
        AppSettings.loadSettings(getApplicationContext());
        preferences = AppPreferences.getInstance(getApplicationContext());

        // Both flags read false on a fresh install, so a first start runs initDefaults and never
        // the purchase check; an existing install without the migration flag checks purchases
        // once.
        boolean firstStart = !preferences.getFlag(
                AppPreferences.FlagKey.FIRST_STARTUP, false);
        boolean migration = !preferences.getFlag(
                AppPreferences.FlagKey.MIGRATION_3_0, false);
        if (firstStart) {
            initDefaults();
        } else if (migration) {
            BannerAdController.checkPurchases(getApplicationContext());
        }
        // Both flags are set on every start, so each branch above runs at most once per install.
        preferences.setFlag(AppPreferences.FlagKey.FIRST_STARTUP, true);
        preferences.setFlag(AppPreferences.FlagKey.MIGRATION_3_0, true);
        checkVersionUpgrade();
        showPendingNotification();
        // Called only for its side effect of creating the shared instance early.
        DownloadManager2.getInstance(getApplicationContext());
        setupDataObserver();
        // Passes true so the menu fragment is not told about the splash screen, which would be
        // skipped anyway as the drawers stay hidden for it.
        showFragmentWithOptions(getDefaultFragment(), R.animator.zoom_appear,
                R.animator.zoom_disappear, true);
    }

    private void handleNotificationIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String notificationTag = intent.getStringExtra("NOTIFICATION_TAG");
            // A null URL extra reaches Uri.parse unchanged.
            if (notificationTag != null && notificationTag.equals("NOTIFICATION_TAG_OPEN_URL")) {
                this.finish();
                String receivedUrl = intent.getStringExtra("NOTIFICATION_RECEIVED_URL");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(receivedUrl));
                startActivity(browserIntent);
                AnalyticsTracker.sendNotificationEvent(getApplicationContext(), "URL opened");
            } else if (notificationTag != null && notificationTag.equals("NOTIFICATION_TAG_OPEN_APP")) {
                AnalyticsTracker.sendNotificationEvent(getApplicationContext(), "App opened");
            }
        }
    }

    private void setupDataObserver() {
        dataObservable = new ContestClient(this);
        dataObservable.addObserver(new CoinsObserver(this));
    }

    private void showPendingNotification() {
        // Scheduling needs both a configured topic and a network at start; otherwise nothing is
        // scheduled until the next start.
        if (AppSettings.hasTopicArn() && NetworkUtils.isNetworkAvailable(this)) {
            NotificationScheduler pending = new NotificationScheduler(this);
            pending.schedule();
        }
    }

    private void initDefaults() {
        preferences.setFlag(AppPreferences.FlagKey.SCIENTIFIC_CALCULATOR,
                getResources().getBoolean(R.bool.scientific_calculator));
        JsonConfigImporter.importFromStream(getResources().openRawResource(R.raw.json), this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After a restore, a leftover tutorial is dismissed and any exercise overlay is removed,
        // so neither reappears on top of the restored screen.
        Fragment tutoFragment = getFragmentManager().findFragmentById(R.id.tutorialLayout);
        if (tutoFragment != null)
            ((TutorialFragment) tutoFragment).dismiss();
        Fragment exFragment = getFragmentManager().findFragmentById(R.id.exercice_overlay);
        if (exFragment != null)
            getFragmentManager()
                    .beginTransaction()
                    .remove(exFragment)
                    .commit();
    }

    /**
     * Helper to init the drawer handle and both menu drawers.
     */
    private void setupLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_navigation);

        rightMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND,
                Position.RIGHT, MenuDrawer.MENU_DRAG_WINDOW);
        rightMenuDrawer.setMenuView(R.layout.menu_frame);
        rightMenuDrawer.setMenuSize(getResources().getDimensionPixelSize(R.dimen.slidingMenuWidth));
        rightMenuDrawer.setDropShadow(R.drawable.drawer_shadow_right);
        int menuShadowSize = getResources().getDimensionPixelSize(R.dimen.slidingMenuShadow);
        rightMenuDrawer.setDropShadowSize(menuShadowSize);

        leftMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT,
                MenuDrawer.MENU_DRAG_WINDOW);
        leftMenuDrawer.setMenuView(R.layout.lesson_frame);

        // The left drawer covers the whole screen width less 40 dp, e.g. 1080 px minus 120 px at
        // 3x density gives 960 px.
        int menuSize = ScreenUtils.getScreenSize(this).x - ScreenUtils.dpToPx(40);
        leftMenuDrawer.setMenuSize(menuSize);
        leftMenuDrawer.setDropShadow(R.drawable.drawer_shadow_left);
        leftMenuDrawer.setDropShadowSize(menuShadowSize);
        leftMenuDrawer.setMaxAnimationDuration(1000);

        // The menu fragment is created here, before any showFragment call, since
        // showFragmentWithOptions and dispatchKeyEvent use it.
        menuFragment = new MenuFragment();
        getFragmentManager().beginTransaction().replace(R.id.menu_frame, menuFragment).commit();
        drawerHandle = findViewById(R.id.drawerHandle);
    }

    /**
     * Reimports the bundled json data when full size downloads exist and the stored content
     * version is older.
     */
    private void reloadDataIfUpgraded(int version) {
        // Clear the stored GCM registration id
        preferences.setContent(AppPreferences.ContentKey.GCM_REGISTRATION_ID, "");
        DownloadDao dao = new DownloadDao(NavigationActivity.this);
        // A missing stored version reads as the default, so the bundled data is reimported only
        // when full size downloads exist and the stored version is lower.
        boolean hasBetterContent = preferences.getIntOrDefault("OBB_VERSION") < version;
        boolean shouldDeleteDownloads = hasBetterContent && dao.hasFullSizeDownloads();

        if (shouldDeleteDownloads) {
            JsonConfigImporter.importFromStream(getResources().openRawResource(R.raw.json), this);
            // The version is stored only after a reimport, so without full size downloads the
            // check repeats on the next upgrade.
            preferences.setInt("OBB_VERSION", version);
        }
    }

    /**
     * Comparing current version code with installed version
     */
    private void checkVersionUpgrade() {
        try {
            int version = getPackageManager()
                    .getPackageInfo(getPackageName(), 0)
                    .versionCode;
            // Starts at 0 on a fresh install, so the first start is treated as an upgrade.
            long installedVersion = preferences.getLong("ilfaitfroidaujourdhui", 0L);
            if (installedVersion != version) {
                preferences.setLong("ilfaitfroidaujourdhui", (long) version);
                reloadDataIfUpgraded(version);
            }
        } catch (PackageManager.NameNotFoundException err) {
            Logger.warning(TAG, "Cannot find own package! MAYDAY!");
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean b;
        // The menu key opens the right drawer only when no tutorial is shown and the handle is
        // visible; otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_MENU &&
                !TutorialFragment.shown &&
                isDrawerHandleVisible()) {
            toggleRightMenu();
            b = true;
        }
        // Do not forget to call parent implementation
        else {
            b = super.onKeyUp(keyCode, event);
        }
        return b;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Dynamically register the connectivity receiver
        // To handle connectivity changes
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered in onStart and removed in onStop, so the receivers never outlive the visible
        // activity.
        registerReceiver(connectivityReceiver, intentFilter);
        BroadcastHelper.registerReceiver2(this, BroadcastHelper.AppEvent.ON_GOING_CAMPAIGN_DELETED, campaignDeletedReceiver);
        BroadcastHelper.registerReceiver2(this, BroadcastHelper.AppEvent.ON_GOING_CAMPAIGN_UPDATE_AVAILABLE, campaignUpdateReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregister our receivers
        unregisterReceiver(connectivityReceiver);
        BroadcastHelper.unregisterReceiver2(this, campaignDeletedReceiver);
        BroadcastHelper.unregisterReceiver2(this, campaignUpdateReceiver);
    }

    ContestClient dataObservable;
}
