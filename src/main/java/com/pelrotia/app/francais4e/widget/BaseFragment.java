/*
 * Base fragment that logs each lifecycle step and lets subclasses add an ItoochImageView at the
 * bottom left by overriding getImageMode. The image is created in onViewCreated. Its timers are
 * scheduled in onResume, cancelled in onSaveInstanceState, and reset by the key and touch events
 * the host passes to handleKey and handleTouch. Clicks reach the final onClick, which forwards
 * them to the overridable onClicked only while Application.isAllowedNow() holds and the fragment
 * is resumed. The fragment also opens the feedback screen after a screenshot, opens the store
 * after a network check, and shows the license renewal dialog once the license has lapsed.
 */
package com.pelrotia.app.francais4e.widget;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrotia.app.francais4e.Application;
import com.pelrotia.app.francais4e.FeedbackActivity;
import com.pelrotia.app.francais4e.NavigationActivity;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.StoreActivity;
import com.pelrotia.app.francais4e.dao.PlayerDao;
import com.pelrotia.app.francais4e.exercise.LicenseController;
import com.pelrotia.app.francais4e.model.GameProgress;
import com.pelrotia.app.francais4e.util.AnalyticsTracker;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.SoundPlayer;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;
import com.pelrotia.app.francais4e.util.dialog.ScreenshotTask;
import com.pelrotia.app.francais4e.util.license2.LicenseChecker;

/**
 * A base fragment with a debug logger and typical life cycle methods to override in sub-classes
 */

public abstract class BaseFragment extends Fragment implements View.OnClickListener, ScreenshotTask.ScreenshotCallback {

    /**
     * Stays null unless getImageMode returns something other than NONE, so every use of it is
     * guarded by a null check.
     */
    public ItoochImageView imageView;
    /**
     * True only from the end of onResume until onPause, and onClick drops clicks while it is
     * false.
     */
    private boolean resumed;

    /**
     * Null means no screen view is sent to analytics on resume.
     */
    private String pendingText;

    /**
     * Can be overridden to return the mode of the image shown at the bottom left of the view
     * @return The {@link ItoochImageView.DisplayMode} of the image or {@link ItoochImageView.DisplayMode#NONE} if no image is shown
     */
    protected ItoochImageView.DisplayMode getImageMode() {
        // With NONE, onViewCreated adds no image and imageView stays null, so the key, touch and
        // timer calls do nothing.
        return ItoochImageView.DisplayMode.NONE;
    }

    public void handleKey(KeyEvent event) {
        if (imageView != null) {
            // Only key-up resets the timers, so a held key that repeats its down events resets
            // them once, on release.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                imageView.resetTimers();
            }
        }
    }

    protected void onClicked(final View buttonView) {
        // Runs only after onClick's gate, so the click sound plays only for clicks that are
        // accepted.
        SoundPlayer.playSound(getActivity(), R.raw.click);
    }

    protected void showPlayerName(TextView v) {
        PlayerDao dao = new PlayerDao(getActivity());
        // The greeting puts the name on its own line; the host activity's layout must contain a
        // menuPlayerName TextView.
        GameProgress currentPlayer = dao.getCurrentPlayer();
        v.setText(getResources().getString(R.string.hello)  + "\n" + currentPlayer.getName());
        ((TextView)getActivity().findViewById(R.id.menuPlayerName)).setText(currentPlayer.getName());
    }

    public boolean handleTouch(final MotionEvent pEvent) {
        if (imageView != null) {
            imageView.resetTimers();
        }
        // Always reports the touch as handled, whether or not there is an image to reset.
        return true;
    }

    @Override
    public String onSaved(String screenshot) {
        // Open the feedback screen with the screenshot
        FeedbackActivity.startWithScreenshot(getActivity(), screenshot);
        // Returns the same screenshot path it received, after starting the feedback screen with
        // it.
        return screenshot;
    }

    protected void setPendingText(String text) {
        // Only stored here; the next onResume reads it, and it is never cleared, so it is sent
        // again on every later resume.
        pendingText = text;
    }

    /**
     * Empty hook that subclasses can override.
     */
    public void onRefresh() {

    }

    /**
     * Called by the activity when back is pressed while this fragment is shown and no drawer is
     * open; it does nothing unless the fragment handles back.
     */
    public void onBackPressed() {
    }

    // --- Life cycle ---

    @Override
	public void onActivityCreated(final Bundle pSavedInstanceState) {
		super.onActivityCreated(pSavedInstanceState);
		if (pSavedInstanceState != null) {
			Logger.info(getLogTag(), "onSaveInstanceState pSavedInstanceState");
		} else {
			Logger.info(getLogTag(), "onSaveInstanceState");
		}
	}

    @Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		Logger.info(getLogTag(), "onAttach");
	}

	@Override
	public final void onClick(final View buttonView) {
        // Clicks that arrive before onResume finishes, or after onPause, are ignored; subclasses
        // handle clicks in onClicked because this method is final.
        if (Application.isAllowedNow() && resumed) {
            onClicked(buttonView);
        }
	}

	@Override
	public void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		Logger.info(getLogTag(), "onActivityCreated");
	}

    @Override
	public void onDestroy() {
		super.onDestroy();
		Logger.info(getLogTag(), "onDestroy");
	}

    @Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.info(getLogTag(), "onDestroyView");
	}

    @Override
	public void onDetach() {
		super.onDetach();
		Logger.info(getLogTag(), "onDetach");
	}

	@Override
	public void onPause() {
		super.onPause();
        // Cleared first, so clicks delivered while paused are dropped.
        resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.info(getLogTag(), "onResume");

		if (pendingText != null) {
			AnalyticsTracker.sendScreenView(getActivity(), pendingText);
		}

        // Timers are scheduled on every resume but cancelled in onSaveInstanceState, not in
        // onPause.
        if (imageView != null)
            imageView.scheduleTimers();

        // Set last, so clicks are accepted only after the analytics and timer work is done.
        this.resumed = true;
	}

	@Override
	public void onSaveInstanceState(final Bundle pOutState) {
		super.onSaveInstanceState(pOutState);
		if (pOutState != null) {
			Logger.info(getLogTag(), "onSaveInstanceState pOutState");
		} else {
			Logger.info(getLogTag(), "onSaveInstanceState");
		}

        if (imageView != null)
            imageView.cancelTimers();
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.info(getLogTag(), "onStart");
	}

    @Override
    public void onStop() {
        super.onStop();

        Logger.info(getLogTag(), "onStop");
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.info(getLogTag(), "onViewCreated");

        // getImageMode is called twice, so a subclass should return the same value each time.
        if (getImageMode() != ItoochImageView.DisplayMode.NONE) {
            imageView = new ItoochImageView(getActivity());
            imageView.setMode(getImageMode());
            // The parent rules below only take effect when the fragment's root view is a
            // RelativeLayout; the cast when adding the view needs the root to be at least a
            // ViewGroup.
            final RelativeLayout.LayoutParams watermarkParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            ((ViewGroup)view).addView(imageView, watermarkParams);
        }
    }

	protected String getLogTag() {
	    // Uses the full runtime class name, so each subclass logs under its own tag.
	    return getClass().getName();
	}

	public NavigationActivity getNavigationActivity() {
	    // Valid only while the fragment is hosted by a NavigationActivity; any other host makes
	    // the cast fail.
	    return (NavigationActivity)super.getActivity();
	}

    /**
     * Opens the store screen, or shows a dialog instead when the check fails
     */
    protected void openStore() {
        // Only connectivity is checked here; when it passes, the store is launched directly.
        if (NetworkUtils.isNetworkAvailable(getActivity()) == false) {
            Dialogs.showConnectionErrorDialog(getActivity());
        } else {
            StoreActivity.launch(getActivity());
        }
    }

    /**
     * Shows the license renewal dialog when the license has lapsed
     */
    protected void checkLicenseExpired() {
        // do nothing if the user has a license
        if (LicenseController.hasLicense(getActivity()))
            return;

        // if the license has lapsed
        if (LicenseChecker.isLicenseLapsed(getActivity())) {
            // A license code kept in secure preferences is shown in the dialog once and then
            // erased. For example, the first call shows license_app_expired_code with the code,
            // and a second call finds null and shows plain license_app_expired.
            final AppPreferences settings = AppPreferences.getInstance(getActivity());
            String message = null;
            final String licenseKey = settings.getSecure(AppPreferences.SecureKey.LICENSE_CODE, null);
            if (licenseKey == null) {
                message = getString(R.string.license_app_expired);
            } else {
                message = getString(R.string.license_app_expired_code, licenseKey);
                settings.setSecure(AppPreferences.SecureKey.LICENSE_CODE, null);
            }
            // The listener keeps this fragment so it can start the activation screen or show a
            // connection error when a button is tapped.
            Dialogs.showLicenseRenewDialog(getActivity(), message, new LicenseDialogListener(this));
        }
    }
}
