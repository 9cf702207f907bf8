/*
 * Right-hand drawer menu that hosts the settings and follow-us sub-fragments, share actions,
 * purchases and license activation, plus lesson and blackboard shortcuts during exercises.
 * onCreate sets up the share helpers, the billing manager and the restore receiver. onViewCreated
 * inserts the sub-fragments and binds the views and listeners, and the first onResume fits the
 * buttons to the current screen through updateMenu. While the drawer is open it keeps Google Plus
 * connected and billing observed, and it releases both when the drawer closes. Restored purchases
 * come back on RestoreHandler.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.pelrotia.app.francais4e.ActivateLicenseActivity;
import com.pelrotia.app.francais4e.PlayerListActivity;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.StoreActivity;
import com.pelrotia.app.francais4e.WebViewActvity;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.BroadcastHelper.AppEvent;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.ads.BannerAdController;
import com.pelrotia.app.francais4e.util.billing.BillingManager;
import com.pelrotia.app.francais4e.util.social.FacebookShare;
import com.pelrotia.app.francais4e.util.social.GooglePlusShare;
import com.pelrotia.app.francais4e.util.social.TwitterShare;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.pelrotia.app.francais4e.util.dialog.ScreenshotTask;
import com.pelrotia.app.francais4e.util.license2.LicenseChecker;
import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.widget.BaseFragment;
import com.pelrotia.app.francais4e.widget.ExpandableRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.Set;

import net.simonvt.menudrawer.MenuDrawer;

public class MenuFragment extends BaseFragment implements View.OnClickListener, MenuDrawer.OnDrawerStateChangeListener {
    private static String TAG = MenuFragment.class.getName();
    
    private Button changePlayerButton;
    private Button followUsButton;
    private Button shareButton;
    private ExpandableRelativeLayout shareMenu;
    /**
     * scrollView and settingsButton have package visibility because ScrollToSettingsListener reads
     * them on each frame of the settings animation.
     */
    ScrollView scrollView;
    Button settingsButton;
    private Button removeAdsButton;
    private Button feedbackButton;
    private Button licenseButton;
    private Button restorePurchasesButton;
    private Button privacyButton;
    private Button lessonButton;
    private Button blackboardButton;
    private Button debugButton;
    
    private View shareFacebookView;
    private View shareTwitterView;
    private View shareGoogleView;

    private FacebookShare facebookShare;
    private GooglePlusShare googlePlusShare;
    
    /**
     * Both sub-fragments are created in onViewCreated. The collapse calls in the click handlers
     * and in updateMenu dereference them, so those paths need the view to exist.
     */
    private SettingsFragment settingsFragment;
    private FollowUsFragment followUsFragment;
    
    private BillingManager billingManager;
    /**
     * Records whether the open-side setup has run, so repeated open or closed states do the setup
     * and teardown only once per cycle.
     */
    private boolean menuOpen = false;
    /**
     * Set in the first onResume, so only that resume fits the menu to the current fragment by
     * itself.
     */
    private boolean initialSetupDone;
    
    /**
     * Registered in onCreate and unregistered in onDestroy for the restored-item broadcast.
     */
    private final BroadcastReceiver closeReceiver = new MenuCloseReceiver(this);
    /**
     * Passed to the billing manager in onCreate as the target for restore results.
     */
    private final RestoreHandler restoreHandler = new RestoreHandler(this);
    
    /**
     * Holds the fragment only weakly, so a queued message does not keep it alive. Messages that
     * arrive after the fragment has been collected are dropped.
     */
    private static class RestoreHandler extends Handler {
    	
    	WeakReference<MenuFragment> fragmentRef;
    	
    	public RestoreHandler(MenuFragment fragment) {
    		fragmentRef = new WeakReference<MenuFragment>(fragment);
    	}
    	
    	@Override
    	public void handleMessage(Message msg) {
    		MenuFragment fragment = fragmentRef.get();
    		if (fragment != null) {
    			// The restored items arrive as a serializable Set in the message data. After
    			// handing them to StoreController, the billing manager is disposed.
    			Bundle data = msg.getData();
    			StoreController.restorePurchases(fragment.getActivity(), (Set) data.getSerializable(""));
    	        fragment.billingManager.dispose();
    		}
    	}
    }
    
    /**
     * Must run after onCreateView, because every lookup goes through getView().
     */
    private void findViews() {
    	changePlayerButton = (Button) getView().findViewById(R.id.changePlayer);
        feedbackButton = (Button) getView().findViewById(R.id.feedback);
        followUsButton = (Button) getView().findViewById(R.id.followUs);
        shareButton = (Button) getView().findViewById(R.id.share);
        shareMenu = (ExpandableRelativeLayout) getView().findViewById(R.id.shareMenu);
        settingsButton = (Button) getView().findViewById(R.id.settings);
        licenseButton = (Button) getView().findViewById(R.id.license);
        restorePurchasesButton = (Button) getView().findViewById(R.id.restorePurchases);
        removeAdsButton = (Button) getView().findViewById(R.id.removeAdsButton);
        privacyButton = (Button) getView().findViewById(R.id.privacy);
        shareFacebookView = getView().findViewById(R.id.shareFacebook);
        shareTwitterView = getView().findViewById(R.id.shareTwitter);
        shareGoogleView = getView().findViewById(R.id.shareGoogle);
        lessonButton = (Button) getView().findViewById(R.id.lesson);
        blackboardButton = (Button) getView().findViewById(R.id.blackboard);
        debugButton = (Button) getView().findViewById(R.id.debugButton);
    }
    
    private void bindListeners() {
    	// The right drawer reports its state changes here, and those changes drive onDrawerOpened
    	// and onDrawerClosed.
    	getNavigationActivity().getRightMenuDrawer().setOnDrawerStateChangeListener(this);
        // One listener serves all of these views, and onClicked tells them apart by id. The debug
        // button is not in this list; it gets its own listener only when NetworkUtils.isDebug is
        // true.
        for (final View b : new View[] { followUsButton, shareButton, settingsButton, changePlayerButton, licenseButton, removeAdsButton, restorePurchasesButton, privacyButton, feedbackButton,
                shareFacebookView, shareTwitterView, shareGoogleView, lessonButton, blackboardButton }) {
            b.setOnClickListener(this);
        }
        if (NetworkUtils.isDebug(getActivity().getApplicationContext())) {
        	debugButton.setOnClickListener(new DebugButtonListener(this));
        }
    }

    private void handleRestorePurchases() {
        // Results of a supported restore arrive on restoreHandler. Without billing support, the
        // Play Store-not-found dialog shows instead.
        if (billingManager.isSupported()) {
            billingManager.restorePurchases();
        } else {
            Dialogs.showPlayStoreNotFoundDefault(getActivity());
        }
    }

    /**
     * Only one section is expanded at a time: toggling follow-us collapses share and settings.
     */
    private void showFollowUs() {
        followUsFragment.toggleMenu();
        shareMenu.collapse();
        settingsFragment.collapseSettingsMenu();
    }

    private void onSettingsClicked() {
        // A collapsed settings menu gets a listener that scrolls the menu to the settings button
        // as its animation runs; an expanded one is collapsed. Follow-us and share collapse in
        // both cases.
        if (!settingsFragment.isSettingsMenuExpanded()) {
            settingsFragment.setSettingsAnimatorListener(new ScrollToSettingsListener(this));
        } else {
            settingsFragment.collapseSettingsMenu();
        }
        followUsFragment.collapseMenu();
        shareMenu.collapse();
    }

    private void onShareClicked() {
        AppPreferences settings = AppPreferences.getInstance(getActivity());
        // When sharing is off in AppPreferences, the share section stays shut and a dialog
        // explains why.
        if (!settings.isShareEnabled()) {
            Dialogs.showShareDisabledDialog(getActivity());
        } else {
            shareMenu.toggle();
            followUsFragment.collapseMenu();
            settingsFragment.collapseSettingsMenu();
        }
    }
    
    private void onDrawerOpened() {
    	// Runs once per open. It connects Google Plus, starts billing observation and turns off
    	// touch on the left drawer.
    	if (!menuOpen) {
            Logger.debug(TAG, "onOpened");
            menuOpen = true;
            googlePlusShare.connect();
            billingManager.registerObserver();
            
            // disable touch on the drawer while the menu is open
            getNavigationActivity().getLeftMenuDrawer().setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
        }
    }
    
    private void onDrawerClosed() {
    	// Undoes onDrawerOpened. Left-drawer bezel touch returns only if the navigation activity
    	// allows it.
    	if (menuOpen) {
            Logger.debug(TAG, "onClosed");
            menuOpen = false;
            googlePlusShare.disconnect();
            billingManager.dispose();
            
            if (getNavigationActivity().isLeftMenuTouchEnabled()) {
                getNavigationActivity().getLeftMenuDrawer().setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
            }
        }
    }

    @Override
    public void handleKey(final KeyEvent event) {
        // Key events go only to the settings sub-fragment.
        settingsFragment.handleKey(event);
    }
    
    @Override
    public void onClicked(final View v) {
        super.onClicked(v);
        
        switch (v.getId()) {
        case R.id.changePlayer:
            // open the player list:
            getActivity().startActivity(new Intent(getActivity(), PlayerListActivity.class));
            getNavigationActivity().getRightMenuDrawer().closeMenu();
            break;
        case R.id.feedback:
            // The (View) cast passes the main layout as the single argument of the task's execute
            // call.
            new ScreenshotTask(getActivity(), getNavigationActivity()).execute((View) getActivity().findViewById(R.id.mainLayout));
            getNavigationActivity().getRightMenuDrawer().closeMenu();
            break;
        case R.id.followUs:
            showFollowUs();
            break;
        case R.id.share:
            onShareClicked();
            break;
        case R.id.settings:
            onSettingsClicked();
            break;
        case R.id.restorePurchases:
        	handleRestorePurchases();
        	break;
        case R.id.removeAdsButton:
            openStore();
            break;
        case R.id.license:
            // the license activation needs a connection:
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                startActivity(new Intent(getActivity(), ActivateLicenseActivity.class));
            } else {
                Dialogs.showConnectionErrorDialog(getActivity());
            }
            getNavigationActivity().getRightMenuDrawer().closeMenu();
            break;
        case R.id.privacy:
        	WebViewActvity.open(getActivity(), getString(R.string.privacy_policy_url));
        	break;
        case R.id.shareFacebook:
            // The Facebook post links to the other-apps URL, and its last argument is null.
            facebookShare.share(getString(R.string.facebook_feed_title), getString(R.string.facebook_feed_description), getString(R.string.otherapps_url),
                    null);
            break;
        case R.id.shareTwitter:
            // Twitter gets a single text: the message, a newline, then the other-apps URL.
            String twitterMessage = getString(R.string.twitter_feed_message) + "\n" + getString(R.string.otherapps_url);
            TwitterShare.shareText(getActivity(), twitterMessage);
            break;
        case R.id.shareGoogle:
            googlePlusShare.shareText(getString(R.string.googleplus_feed_message), getString(R.string.otherapps_url));
            break;
        case R.id.lesson:
            // Lesson and blackboard requests go out as app broadcasts for any listening screen,
            // and then the drawer closes.
            BroadcastHelper.sendBroadcast2(getActivity(), AppEvent.LESSON_ASKED);
            getNavigationActivity().getRightMenuDrawer().closeMenu();
            break;
        case R.id.blackboard:
            BroadcastHelper.sendBroadcast2(getActivity(), AppEvent.BLACKBOARD_ASKED);
            getNavigationActivity().getRightMenuDrawer().closeMenu();
            break;
        default:
            break;
        }
    }
    
    public void onFragmentChanged(final BaseFragment newFragment) {
        // Exercise screens get the reduced menu. Any other fragment, including null, fails the
        // instanceof test and gets the full menu.
        updateMenu(newFragment instanceof ExerciseFragment);
    }
    
    public void updateMenu(final boolean inExercise) {
        // First collapses every section, then sets each button's visibility. Of the buttons set
        // here, inside an exercise only lesson and, on extra-large screens, blackboard show.
        settingsFragment.collapseSettingsMenu();
        followUsFragment.collapseMenu();
        shareMenu.collapse();
        
        boolean hasLicense = LicenseController.hasLicense(getActivity());

        changePlayerButton.setVisibility(inExercise ? View.GONE : View.VISIBLE);
        // show share button only if enabled in the configuration
        shareButton.setVisibility((AppSettings.readBoolean(getActivity(), AppSettings.BoolFlag.SHARE_ENABLED) && !inExercise) ? View.VISIBLE : View.GONE);
        followUsButton.setVisibility((AppSettings.readBoolean(getActivity(), AppSettings.BoolFlag.FOLLOW_US_ENABLED) && !inExercise)
                ? View.VISIBLE
                : View.GONE);
        settingsFragment.getView().setVisibility(inExercise ? View.GONE : View.VISIBLE);
        settingsButton.setVisibility(inExercise ? View.GONE : View.VISIBLE);
        
        boolean showStoreButton = BillingManager.isInAppAvailable(getActivity()) && !inExercise;
        // Restore shows only where the store would be offered and there is something to restore or
        // ads are shown. Example: in-app billing available, not in an exercise, zero downloads but
        // ads shown gives a visible restore button.
        boolean showRestore = showStoreButton && (new DownloadDao(getActivity()).countAll() > 0 || BannerAdController.shouldShowAds(getActivity()));
        restorePurchasesButton.setVisibility(showRestore ? View.VISIBLE : View.GONE);
        
    	updateRemoveAdsButton(inExercise);
        
        // The license button shows only when neither the refreshed license status nor
        // LicenseController reports a license. Because of short-circuit evaluation, the refresh is
        // skipped during an exercise.
        final boolean licenseButtonVisible = !inExercise && !LicenseChecker.refreshLicenseStatus(getActivity()) && !hasLicense;
        licenseButton.setVisibility(licenseButtonVisible ? View.VISIBLE : View.GONE);
        privacyButton.setVisibility(inExercise ? View.GONE : View.VISIBLE);
        
        lessonButton.setVisibility(inExercise ? View.VISIBLE : View.GONE);
        
        lessonButton.setVisibility(inExercise ? View.VISIBLE : View.GONE);
        
        // The blackboard shortcut also requires an extra-large screen.
        blackboardButton.setVisibility(inExercise && ScreenUtils.isXLargeScreen() ? View.VISIBLE : View.GONE);
    }
    
    protected void openStore() {
        // Without a connection, an error dialog shows and the drawer stays open.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Dialogs.showConnectionErrorDialog(getActivity());
        } else {
            StoreActivity.launchWithAdsOption(getActivity(), true);
            getNavigationActivity().getRightMenuDrawer().closeMenu();
        }
    }

	protected void updateRemoveAdsButton(final boolean inExercise) {
		// Shown only outside an exercise, while ads are shown and in-app billing is available.
		// MenuCloseReceiver calls this with false to check again after a restore.
		boolean showRemoveAdsButton = !inExercise && BannerAdController.shouldShowAds(getActivity()) && BillingManager.isInAppAvailable(getActivity());
        removeAdsButton.setVisibility(showRemoveAdsButton ? View.VISIBLE : View.GONE);
	}
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // These helpers are created before any view exists. facebookShare gets each lifecycle
        // callback below, while Google Plus connects only while the drawer is open.
        facebookShare = new FacebookShare(getActivity());
        facebookShare.onCreate(savedInstanceState);
        googlePlusShare = new GooglePlusShare(getActivity());

        // The billing manager reports restored purchases to restoreHandler.
        billingManager = BillingManager.create(getActivity(), restoreHandler);
        
        // Pairs with the unregister call in onDestroy.
        BroadcastHelper.registerReceiver2(getActivity(), AppEvent.PURCHASED_ITEM_RESTORED, closeReceiver);
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu, container, false);
    }
    
    @Override
    public void onDestroy() {
    	BroadcastHelper.unregisterReceiver2(getActivity(), closeReceiver);
    	
        facebookShare.onDestroy();
        // Disposing here also releases billing if the drawer was still open when the fragment
        // ends.
        billingManager.dispose();
        
        super.onDestroy();
    }
    
    @Override
    public void onDrawerSlide(final float openRatio, final int offsetPixels) {
        // we do not care, just do nothing
    }
    
    @Override
    public void onDrawerStateChange(final int oldState, final int newState) {
        // While TutorialFragment.shown is set, open and close states are ignored, so menuOpen
        // keeps its value. Dragging and opening only broadcast DRAWER_OPENING.
        switch (newState) {
        case MenuDrawer.STATE_CLOSED:
            // do not listen to drawer close event if the tutorial is being shown
            if (!TutorialFragment.shown) {
                onDrawerClosed();
            }
            break;
        case MenuDrawer.STATE_CLOSING:
            // do nothing, we are closing
            break;
        case MenuDrawer.STATE_OPEN:
            if (!TutorialFragment.shown) {
                onDrawerOpened();
            }
            break;
        case MenuDrawer.STATE_DRAGGING:
        case MenuDrawer.STATE_OPENING:
            // the drawer starts moving:
            BroadcastHelper.sendBroadcast2(getActivity(), AppEvent.DRAWER_OPENING);
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        facebookShare.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        facebookShare.onResume();
        
        // set up the menu once for the current fragment
        if (!initialSetupDone) {
        	// The current fragment is taken from the navigation activity. Resumes after the first
        	// one leave the menu as it is.
        	onFragmentChanged(getNavigationActivity().getCurrentFragment());
        	initialSetupDone = true;
        }
    }
    
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        facebookShare.onSaveInstanceState(outState);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        facebookShare.onStop();
    }
    
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The root of the menu layout must be a ScrollView for this cast to work.
        scrollView = (ScrollView) view;

        // Each call replaces whatever sat in the two containers. Fragment commits run
        // asynchronously, so the sub-fragments' views appear only after this method returns.
        settingsFragment = new SettingsFragment();
        getFragmentManager().beginTransaction().replace(R.id.settingsLayout, settingsFragment).commit();

        followUsFragment = new FollowUsFragment();
        getFragmentManager().beginTransaction().replace(R.id.followUsLayout, followUsFragment).commit();

        findViews();
        bindListeners();
        
        // The debug button is hidden unless NetworkUtils.isDebug is true, which is the same
        // condition that binds its listener.
        debugButton.setVisibility(NetworkUtils.isDebug(getActivity().getApplicationContext()) ? View.VISIBLE : View.GONE);
    }
    
}
