/*
 * Base login screen with a two-step submit. The first press fades in the user and password fields
 * and slides the button down; later presses check the input and the network before asking the
 * LoginManager to log in. The manager is created and observed in onAttach, and its result comes
 * back through update. update restores the form and either shows a message or moves on to the
 * screen the subclass supplies through createOtherLoginFragment. Views are bound in
 * onActivityCreated, and the fade-in runnables read userField and passwordField directly.
 */
package com.pelrotia.app.francais4e.exercise;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.WebViewActvity;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;
import com.pelrotia.app.francais4e.util.license2.LoginManager;
import com.pelrotia.app.francais4e.widget.BaseFragment;

import java.util.Observable;
import java.util.Observer;

public abstract class LoginFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener, Observer {
	/**
	 * Intent extra key under which the page URL is passed to the web view activity.
	 */
	private final static String URL_EXTRA = "WEB_PAGE_URL";
	
	protected EditText userField;
	protected EditText passwordField;
	protected Button submitButton;
	protected Button discoveryButton;
	protected View spinner;
	protected LoginManager loginManager;
	protected View lostPasswordView;
	
	/**
	 * Handler created together with the fragment; it posts the staggered field fade-ins.
	 */
	private final Handler handler = new Handler();
	/**
	 * Set to true on the first submit and never reset in this class, so every later submit tries a
	 * login instead of replaying the animation.
	 */
	private boolean animationStarted = false;

	private void openWebPage(final String webPageUrl) {
		Intent intent = new Intent(getActivity(), WebViewActvity.class);
		intent.putExtra(URL_EXTRA, webPageUrl);
		startActivity(intent);
	}
	
	/**
	 * Turning off focusability together with clickability keeps the fields from taking focus or
	 * opening the keyboard while a login runs.
	 */
	private void setInputsEnabled(final boolean enabled) {
		submitButton.setClickable(enabled);
		discoveryButton.setClickable(enabled);
		lostPasswordView.setClickable(enabled);
		userField.setFocusable(enabled);
		passwordField.setFocusable(enabled);
		userField.setFocusableInTouchMode(enabled);
		passwordField.setFocusableInTouchMode(enabled);
	}
	
	/**
	 * The touch must lie strictly inside the view's on-screen rectangle. Raw coordinates are used
	 * because getLocationOnScreen also reports screen coordinates. Example: a 300x50 view at (100,
	 * 200) accepts a touch at (150, 220) but not one exactly on its edge at x = 100.
	 */
	private boolean isInsideView(final MotionEvent event, final View view) {
		final int[] coordinates = new int[2];
		view.getLocationOnScreen(coordinates);
		return event.getRawX() > coordinates[0]
				&& event.getRawY() > coordinates[1]
				&& event.getRawX() < coordinates[0] + view.getWidth()
				&& event.getRawY() < coordinates[1] + view.getHeight();
	}

	/**
	 * In single content mode the screen after login is the theme list; otherwise it is the content
	 * list.
	 */
	public static BaseFragment createLoginFragment() {
		return AppSettings.isSingleContentMode() ? new AlternateLoginFragment() : new StandardLoginFragment();
	}
	
	private void handleSubmit() {
		if (!animationStarted) {
			animationStarted = true;
			
			// Both fade-in runnables share this one animation. It goes from transparent to opaque
			// over 500 ms and keeps its final state.
			final Animation alphaAnimation = new AlphaAnimation(0, 1);
			alphaAnimation.setDuration(500);
			alphaAnimation.setFillAfter(true);
			alphaAnimation.setInterpolator(new DecelerateInterpolator());
			
			// The slide distance is the room the two hidden fields will take: each field's top
			// margin plus its measured height. Example: margins of 20 and 10 px with heights of 60
			// px give a slide of 150 px.
			final RelativeLayout.LayoutParams userLayoutParams = (RelativeLayout.LayoutParams) userField.getLayoutParams();
			float y = userLayoutParams.topMargin + userField.getMeasuredHeight();
			final RelativeLayout.LayoutParams passwordLayoutParams = (RelativeLayout.LayoutParams) passwordField.getLayoutParams();
			y += passwordLayoutParams.topMargin + passwordField.getMeasuredHeight();
			
			// slide down the login button and lost password link
			submitButton.animate().setDuration(750).translationY(y);
			// fade in the lost password link
			lostPasswordView.animate().setDuration(750).translationY(y).alpha(1);
			// The link becomes clickable only here, because onActivityCreated disables it while it
			// is transparent.
			lostPasswordView.setClickable(true);
			
			// The user field starts fading 125 ms after the press and the password field 500 ms
			// after that, so they appear one after the other while the button slides.
			handler.postDelayed(new FadeInUserFieldRunnable(this, alphaAnimation), 125);
			handler.postDelayed(new FadeInPasswordFieldRunnable(this, alphaAnimation), 625);
		} else {
			final String user = userField.getText().toString().trim();
			final String password = passwordField.getText().toString().trim();
			
			// Whitespace-only input counts as empty, because both values are trimmed before the
			// length check. Passing the message to update re-enables the form and shows the
			// message in an alert.
			if (user.trim().length() == 0 || password.trim().length() == 0) {
				// if user or password field is empty, ask for the missing credentials
				update(null, getResources().getString(R.string.enter_login));
			} else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
				// No login is attempted without a network; only the connection error dialog shows.
				Dialogs.showConnectionErrorDialog(getActivity());
			} else {
				// The spinner and the disabled form are shown only when login returns true; update
				// puts the form back when the manager notifies.
				if (loginManager.login(user, password)) {
					// show the progress of the running login
					spinner.setVisibility(View.VISIBLE);
					submitButton.setAlpha(0.5f);
					setInputsEnabled(false);
				}
			}
		}
	}
	
	@Override
	public void onClicked(final View view) {
		super.onClicked(view);
		
		final int id = view.getId();
		// The submit button is handled without blocking touches. The other buttons first block
		// every touch on the window, and onResume clears that flag when the user comes back.
		if (id == submitButton.getId()) {
			handleSubmit();
		} else {
			// block touches while the web page is being opened
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			
			if (id == discoveryButton.getId()) {
				openWebPage(loginManager.getDescriptionUrl());
			} else if (id == lostPasswordView.getId()) {
				openWebPage(loginManager.getLostPasswordUrl());
			}
		}
	}

	@Override
	public boolean handleTouch(final MotionEvent event) {
		// A touch anywhere except on the focused text field hides the soft keyboard. Every touch
		// is reported as handled.
		final View view = getActivity().getCurrentFocus();
		if (view != null && !(view instanceof EditText && isInsideView(event, view))) {
				InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		return true;
	}

	/**
	 * Shows the screen the subclass provides. update calls this once the manager reports a valid
	 * player.
	 */
	protected void switchLoginFragment() {
		getNavigationActivity().showFragment(createOtherLoginFragment());
	}
	
	/**
	 * Each subclass names the screen shown after a successful login.
	 */
	protected abstract BaseFragment createOtherLoginFragment();
	
	@Override
	public void onBackPressed() {
		// the back button in the login view sends the app to the background
		getActivity().moveTaskToBack(true);
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		// Views are looked up here because getView() only returns the layout once onCreateView has
		// returned.
		super.onActivityCreated(savedInstanceState);
		userField = (EditText) getView().findViewById(R.id.user);
		passwordField = (EditText) getView().findViewById(R.id.password);
		submitButton = (Button) getView().findViewById(R.id.submit);
		discoveryButton = (Button) getView().findViewById(R.id.discovery);
		spinner = getView().findViewById(R.id.spinner);
		lostPasswordView = getView().findViewById(R.id.lostPassword);
		
		submitButton.setOnClickListener(this);
		discoveryButton.setOnClickListener(this);
		passwordField.setOnEditorActionListener(this);
		
		// When a lost-password URL exists, the link starts transparent and unclickable, and the
		// first submit reveals it. An empty URL removes the link from the layout.
		if (loginManager.getLostPasswordUrl().length() > 0) {
			lostPasswordView.setOnClickListener(this);
			lostPasswordView.setClickable(false);
			lostPasswordView.setAlpha(0);
		} else {
			// disable the link if no URL is set
			lostPasswordView.setVisibility(View.GONE);
		}
		
		// data restore:
		userField.setText(loginManager.getUser());
		// The fields are prefilled with the credentials the manager holds, so the fields hold them
		// once they are revealed.
		passwordField.setText(loginManager.getPassword());
		
		// turn off the keyboard suggestions
		userField.setInputType(userField.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		passwordField.setInputType(passwordField.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		// use the default font
		userField.setTypeface(Typeface.DEFAULT);
		passwordField.setTypeface(Typeface.DEFAULT);
		
		// the fields stay hidden until the first submit fades them in
		userField.setVisibility(View.INVISIBLE);
		passwordField.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// A manager is built on each attach and registered before any view exists. onDestroy
		// removes the observer and unregisters the manager, so the two methods must stay paired.
		loginManager = new LoginManager(activity);
		loginManager.addObserver(this);
		loginManager.register();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPendingText(getString(R.string.login_activity));
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_login, container, false);
	}

	@Override
	public void onDestroy() {
		loginManager.deleteObserver(this);
		loginManager.unregister();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// The listeners are detached together with the view, so the discarded view hierarchy no
		// longer points back to this fragment.
		submitButton.setOnClickListener(null);
		discoveryButton.setOnClickListener(null);
		passwordField.setOnEditorActionListener(null);
		lostPasswordView.setOnClickListener(null);
		super.onDestroyView();
	}

	@Override
	public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
		// The Done action on the password keyboard submits just like the button and then returns
		// false; any other action returns true.
		boolean handled = true;
		
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			handleSubmit();
			handled = false;
		}
		
		return handled;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Undoes the touch block that onClicked sets before a web page opens.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	@Override
	public void update(final Observable observable, final Object data) {
		// restore the form after the login attempt
		setInputsEnabled(true);
		submitButton.setAlpha(1);
		spinner.setVisibility(View.GONE);
		
		// A non-null value means something must be shown: a String is shown as it is, and any
		// other object shows the generic internet error text. Null with a valid player moves on;
		// null without a valid player only restores the form.
		if (data != null) {
			// display the message to the user:
			new AlertDialog.Builder(getActivity())
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(data instanceof String ? (String) data : getResources().getString(R.string.internet_error))
			.setPositiveButton(R.string.yes, null)
			.setCancelable(false)
			.show();
		} else if (loginManager.hasValidPlayer()) {
			// continue to the next screen
			switchLoginFragment();
		}
	}
}
