/*
 * Overlay tutorial with three steps: swipe for the options menu (0), swipe for the lesson menu
 * (1), and a final ready screen (2). showStep sets, for each step, the message, which drawer
 * accepts bezel swipes, the hint handles and the navigation buttons. "Show me" blocks touches,
 * opens the step's drawer itself and then listens to it. Once the drawer is open,
 * TutorialOpenRunnable runs 750 ms later. Once it is closed, the normal drawer listeners are
 * restored and touches are allowed again. Closing restores the left drawer size saved in
 * onViewCreated and removes the fragment.
 */
package com.pelrotia.app.francais4e.exercise;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.pelrotia.app.francais4e.widget.BaseFragment;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * Tutorial view
 */
public class TutorialFragment extends BaseFragment
        implements View.OnClickListener, MenuDrawer.OnDrawerStateChangeListener {

    /**
     * True while the tutorial view exists and reset in onDestroy. Being static, it is shared by
     * all instances and can be read without one.
     */
    public static boolean shown = false;

    private View nextButton;
    private View previousButton;
    private View showMeButton;

    private ImageView rightHandle;
    private ImageView leftHandle;

    private TextView messageText;
    private View readyLayout;
    private View stepLayout;

    private View readyButton;
    private View rewindButton;

    /**
     * Current step, 0 to 2. It is package-private because TutorialOpenRunnable reads it.
     */
    int currentStep;

    /**
     * Left drawer size from before the tutorial widened it; closeTutorial restores it.
     */
    private int menuSize = 0;

    private TutorialListener listener;

    /**
     * Set by dismiss, so that onDestroy leaves the stored tutorial flag unchanged.
     */
    private boolean dismissed = false;

    /**
     * Out-of-range steps are ignored, so "previous" from 0 or "next" from 2 does nothing. Step 2
     * has no case in the switch and keeps the last message; both drawers get TOUCH_MODE_NONE.
     */
    void showStep(int step) {
        if (step < 0 || step > 2) {
            return; //illegal step
        }

        currentStep = step;

        switch (step) {
            case 0:
                messageText.setText(R.string.swipe_to_see_options);
                break;
            case 1:
                messageText.setText(R.string.swipe_to_see_lesson);
                break;
        }

        getNavigationActivity().getLeftMenuDrawer().setTouchMode(step == 1 ? MenuDrawer.TOUCH_MODE_BEZEL : MenuDrawer.TOUCH_MODE_NONE);
        getNavigationActivity().getRightMenuDrawer().setTouchMode(step == 0 ? MenuDrawer.TOUCH_MODE_BEZEL : MenuDrawer.TOUCH_MODE_NONE);

        leftHandle.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
        rightHandle.setVisibility(step == 0 ? View.VISIBLE : View.GONE);

        nextButton.setVisibility(step == 2 ? View.GONE : View.VISIBLE);
        readyLayout.setVisibility(step == 2 ? View.VISIBLE : View.GONE);
        stepLayout.setVisibility(step == 2 ? View.GONE : View.VISIBLE);

        previousButton.setVisibility(step == 0 || step == 2 ? View.GONE : View.VISIBLE);
    }

    private void bindClicks() {
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        showMeButton.setOnClickListener(this);
        readyButton.setOnClickListener(this);
        rewindButton.setOnClickListener(this);
    }

    /**
     * Called when a drawer finishes closing. It shows the current step again, lets touches
     * through, and hands drawer events back to the fragments in the lesson and menu frames. Those
     * fragments must implement OnDrawerStateChangeListener, or the casts fail.
     */
    private void attachDrawerListeners() {
        showStep(currentStep);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        getNavigationActivity().getLeftMenuDrawer().setOnDrawerStateChangeListener((MenuDrawer.OnDrawerStateChangeListener)
                                            getFragmentManager().findFragmentById(R.id.lesson_frame));
        getNavigationActivity().getRightMenuDrawer().setOnDrawerStateChangeListener((MenuDrawer.OnDrawerStateChangeListener)
                                            getFragmentManager().findFragmentById(R.id.menu_frame));
    }

    /**
     * Hides the controls and makes the window ignore touches while the tutorial opens a drawer
     * itself. This fragment then listens to that drawer, so onDrawerStateChange continues the
     * sequence.
     */
    private void startTutorial() {
        nextButton.setVisibility(View.GONE);
        previousButton.setVisibility(View.GONE);
        stepLayout.setVisibility(View.GONE);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        switch (currentStep) {
            case 0:
                getNavigationActivity().toggleRightMenu();
                getNavigationActivity().getRightMenuDrawer().setOnDrawerStateChangeListener(this);
                break;
            case 1:
                BroadcastHelper.sendBroadcast2(getActivity(), BroadcastHelper.AppEvent.LESSON_ASKED);
                getNavigationActivity().getLeftMenuDrawer().setOnDrawerStateChangeListener(this);
                break;
        }
    }

    /**
     * Notifies the listener, restores the saved left drawer size and removes this fragment.
     * Removal leads to onDestroy, which clears the tutorial flag unless dismiss was used.
     */
    private void closeTutorial() {
        if (listener != null) {
            listener.onTutorialClosed();
        }

        getNavigationActivity().getLeftMenuDrawer().setMenuSize(menuSize);

        getFragmentManager().beginTransaction().remove(this).commit();
    }

    private void scheduleOpen() {
        // The Handler is bound to the calling thread's looper and runs the runnable after 750 ms.
        new Handler().postDelayed(new TutorialOpenRunnable(this), 750);
    }

    @Override
    public void onClicked(View view) {
        super.onClicked(view);
        switch (view.getId()) {
            case R.id.showMe:
                startTutorial();
                break;
            case R.id.ready:
                closeTutorial();
                break;
            case R.id.rewind:
                showStep(0);
                break;
            case R.id.previous:
                showStep(currentStep - 1);
                break;
            case R.id.next:
                showStep(currentStep + 1);
                break;
        }
    }

    public void setListener(TutorialListener listener) {
        this.listener = listener;
    }

    public void dismiss() {
        dismissed = true;
        closeTutorial();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tutorial, container, false);
    }

    @Override
    public void onDestroy() {
        shown = false;
        // shown is always reset, but the stored flag is cleared only when the fragment is
        // destroyed without dismiss.
        if (!dismissed) { //If tutorial was dismissed, keep the tutorial flag as it is
            AppPreferences.getInstance(getActivity()).setHasTutorial(false);
        }
        super.onDestroy();
    }

    @Override
    public void onDrawerSlide(float openRatio, int offsetPixels) { }

    @Override
    public void onDrawerStateChange(int oldState, int newState) {
        // Only the closed and open states trigger anything; other states are ignored.
        switch (newState) {
            case MenuDrawer.STATE_CLOSED:
                attachDrawerListeners();
                break;
            case MenuDrawer.STATE_OPEN:
                scheduleOpen();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shown = true;

        nextButton = view.findViewById(R.id.next);
        previousButton = view.findViewById(R.id.previous);
        showMeButton = view.findViewById(R.id.showMe);

        messageText = (TextView)view.findViewById(R.id.message);

        readyLayout = view.findViewById(R.id.readyLayout);
        stepLayout = view.findViewById(R.id.stepLayout);

        readyButton = view.findViewById(R.id.ready);
        rewindButton = view.findViewById(R.id.rewind);

        rightHandle = (ImageView) view.findViewById(R.id.rightHandle);
        leftHandle = (ImageView) view.findViewById(R.id.leftHandle);

        // A listener must be set before the view is created to receive onTutorialShown.
        if (listener != null) {
            listener.onTutorialShown();
        }

        showStep(0);
        bindClicks();

        // Saves the left drawer size before it may be widened. On extra-large screens it becomes
        // two thirds of the screen width; for example, a width of 1200 px gives 792.
        menuSize = getNavigationActivity().getLeftMenuDrawer().getMenuSize();

        if (ScreenUtils.isXLargeScreen()) {
            getNavigationActivity().getLeftMenuDrawer().setMenuSize((int) (ScreenUtils.getScreenSize(getActivity()).x * 0.66));
        }
    }

    public interface TutorialListener {
        void onTutorialShown();
        void onTutorialClosed();
    }
}
