/*
 * Screen listing the time, switch and joker power-ups, each as a PowerUpView added in that order
 * to the list container. On the first resume that finds the power-ups flag unset, it shows the
 * power-ups dialog and sets the flag, so later resumes skip the dialog.
 */
package com.pelrotia.app.francais4e;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.powerups.PowerUpManager;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;
import com.pelrotia.app.francais4e.widget.BaseActivity;
import com.pelrotia.app.francais4e.widget.PowerUpView;

public class PowerUpsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String title = getString(R.string.power_ups_activity);
        setPageTitle(title);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_ups);

        ViewGroup list = (ViewGroup) findViewById(R.id.list);

        // Each view is bound to one PowerUp value before it is added; rows appear in the order
        // they are added.
        PowerUpView timePowerUpView = new PowerUpView(this);
        timePowerUpView.bindPower(PowerUpManager.PowerUp.TIME);
        list.addView(timePowerUpView);

        PowerUpView switchPowerUpView = new PowerUpView(this);
        switchPowerUpView.bindPower(PowerUpManager.PowerUp.SWITCH);
        list.addView(switchPowerUpView);

        PowerUpView jokerPowerUpView = new PowerUpView(this);
        jokerPowerUpView.bindPower(PowerUpManager.PowerUp.JOKER);
        list.addView(jokerPowerUpView);

        bindCloseButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppPreferences preferences = AppPreferences.getInstance(this);
        boolean powerupsPopupShown = preferences.getFlag(AppPreferences.FlagKey.POWER_UPS_POPUP, false);
        if (!powerupsPopupShown) {
            Dialogs.showPowerUpsDialog(this);
            // The flag is set as soon as the dialog is shown, so later resumes of this or any new
            // instance read it as true and skip the dialog.
            preferences.setFlag(AppPreferences.FlagKey.POWER_UPS_POPUP, true);
        }
    }
}
