/*
 * Collects a license code in a single-field popup and hands it to a LicenseChecker, which this
 * activity observes. saveInput starts activation only when the code is non-empty and a network is
 * reachable; otherwise it shows an internet dialog. update then reacts to whatever the checker
 * passes to its observers, and closes the popup on a plain success.
 */
package com.pelrotia.app.francais4e;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;
import com.pelrotia.app.francais4e.util.license2.LicenseChecker;
import com.pelrotia.app.francais4e.widget.SingleFieldPopupActivity;

import java.util.Observable;
import java.util.Observer;

public class ActivateLicenseActivity extends SingleFieldPopupActivity implements Observer {

    private LicenseChecker licenseManager;

    @Override
    protected void setupContent() {
        saveButton.setText(R.string.activate);
        summaryView.setText(this.getString(R.string.enter_your_license));
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.enterLicenseCodeSize));
    }

    @Override
    protected boolean saveInput(String input) {
        // An empty code does nothing. False is returned on every path, and the outcome arrives
        // later through update instead.
        if (input.isEmpty() == false) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                licenseManager.activateLicense(input);
            } else {
                Dialogs.showLicenseInternetDialog(this);
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle arg0) {
        setPageTitle(getResources().getString(R.string.activate_license_activity));
        super.onCreate(arg0);

        licenseManager = new LicenseChecker(getApplicationContext());
        licenseManager.addObserver(this);

        TextView more = (TextView) findViewById(R.id.extraText);
        more.setText(this.getString(R.string.more_informations));
        more.setOnClickListener(new LicenseLinkClickListener(this));
    }

    @Override
    public void update(Observable observable, Object data) {
        // Outcomes are told apart by the notification value. Null means activated (toast, then
        // finish), a StringBuilder carries text for the school-activated dialog, and any other
        // object goes to the license error dialog.
        if (data != null && data instanceof StringBuilder == false) {
            Dialogs.showLicenseError(this, data);
        } else if (data == null) {
            Toast.makeText(this, getString(R.string.license_activated), Toast.LENGTH_SHORT).show();
            finish();
        } else if (data instanceof StringBuilder) {
            Dialogs.showSchoolActivatedDialog(this, data.toString(), new FinishClickListener(this));
        }
    }

}
