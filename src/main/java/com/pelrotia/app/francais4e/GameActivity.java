/*
 * Hosts a chain of modal game fragments in one popup. onCreate binds the views, then picks the
 * first fragment from the stored power-up session, the contest state and a saved flag. showScreen
 * sizes the popup, swaps the fragment into mainLayout and relabels the action button. Pressing the
 * action button asks the current fragment to confirm; if it agrees, the fragment it creates next
 * is shown, and a null next fragment goes to back handling.
 */
package com.pelrotia.app.francais4e;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pelrotia.app.francais4e.dao.SessionDao;
import com.pelrotia.app.francais4e.exercise.GameModalFragment;
import com.pelrotia.app.francais4e.exercise.RewardFragment;
import com.pelrotia.app.francais4e.exercise.ScratchFragment;
import com.pelrotia.app.francais4e.exercise.StartUpFragment;
import com.pelrotia.app.francais4e.exercise.TermsOfServiceFragment;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.AppPreferences.FlagKey;
import com.pelrotia.app.francais4e.util.license2.ContestClient;
import com.pelrotia.app.francais4e.widget.BaseFragmentActivity;

public class GameActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static boolean canStart = true;

    private ViewGroup popupLayout;
    private Button actionButton;

    private RelativeLayout mainLayout;

    private GameModalFragment currentScreen;

    /**
     * A stored power-up session takes priority over the flag: with one, the contest state chooses
     * reward or start-up; without one, a set POWER_UP_EMAIL flag (default false) leads to the
     * scratch screen, otherwise to terms of service.
     */
    private void loadInitialScreen() {
        SessionDao sessionDao = new SessionDao(this);

        if (sessionDao.findPowerUpSession() != null) {
            if (ContestClient.isContestActive(this)) {
                showScreen(new RewardFragment());
            } else {
                showScreen(new StartUpFragment());
            }
            return;
        }

        if (AppPreferences.getInstance(this).getFlag(FlagKey.POWER_UP_EMAIL, false)) {
            showScreen(new ScratchFragment());
        } else {
            showScreen(new TermsOfServiceFragment());
        }
    }

    private void bindViews() {
        popupLayout = (RelativeLayout) findViewById(R.id.rlPopup);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        actionButton = (Button)findViewById(R.id.action);
    }

    public void showScreen(GameModalFragment screen) {
        // A null screen ends the chain, but it closes the activity only if the current screen is
        // cancelable, so it may do nothing.
        if (screen == null) {
            onBackPressed();
            return;
        }

        currentScreen = screen;

        popupLayout.getLayoutParams().height = screen.getModalHeight(getResources());
        popupLayout.getLayoutParams().width = screen.getModalWidth(getResources());

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.replace(R.id.mainLayout, screen);
        transaction.commit();

        // Runs the replace now rather than on a later pass, so the new fragment is in place before
        // gravity and label are set.
        getFragmentManager().executePendingTransactions();

        mainLayout.setGravity(screen.getGravity());

        actionButton.setText(screen.getConfirmLabel());
    }

    /**
     * When the activity finishes, authorize the start of a new activity.
     */
    @Override
    public void finish() {
        super.finish();
        canStart = true;
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while no screen is shown or while the shown one refuses cancelling.
        if (currentScreen != null && currentScreen.isCancelable()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);

        bindViews();

        View[] clickableViews = new View[]{
                findViewById(R.id.close),
                actionButton
        };
        for (View view : clickableViews) {
            view.setOnClickListener(this);
        }

        // Must come after bindViews, since showScreen writes to popupLayout, mainLayout and
        // actionButton.
        loadInitialScreen();
    }

    @Override
    public void onSingleClick(View view) {
        super.onSingleClick(view);

        switch(view.getId()) {
            case R.id.close:
                onBackPressed();
                break;
            case R.id.action:
                if (currentScreen != null && currentScreen.onConfirm()) {
                    showScreen(currentScreen.createNextModal());
                }
                break;
        }
    }
}
