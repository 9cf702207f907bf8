/*
 * Activates a license from an incoming intent and reports the result with a toast or a dialog. A
 * "code" extra wins and stops further checks. Otherwise the intent's data URI is parsed as a query
 * string, and the first parameter named "code" is used. A LicenseChecker is created for each
 * activation with this activity as its observer, and update detaches and drops it on the first
 * notification.
 */
package com.pelrotia.app.francais4e;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.pelrotia.app.francais4e.util.dialog.Dialogs;
import com.pelrotia.app.francais4e.util.license2.LicenseChecker;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DeepLinkingActivity extends NavigationActivity implements Observer {

    private LicenseChecker licenseManager;

    /**
     * Parses getIntent().getData() as UTF-8 query parameters. On a URISyntaxException it returns
     * null, which onCreate treats as no code.
     */
    private List<NameValuePair> parseUriParams(Uri data) {
        List<NameValuePair> values = null;
        try {
            values = URLEncodedUtils.parse(new URI(getIntent().getData().toString()), "UTF-8");
        } catch (URISyntaxException e) {
        }
        return values;
    }

    private void activateLicense(String code) {
        licenseManager = new LicenseChecker(this);
        licenseManager.addObserver(this);
        licenseManager.activateLicense(code);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                String code = getIntent().getExtras().getString("code");
                if (code != null) {
                    activateLicense(code);
                    return;
                }
            }

            if (getIntent().getData() != null) {
                List<NameValuePair> values = parseUriParams(getIntent().getData());
                if (values != null) {
                    // For a query such as lang=fr&code=1234, the loop activates 1234 and stops at
                    // that first match.
                    for (NameValuePair pair : values) {
                        if (pair.getName().equals("code")) {
                            activateLicense(pair.getValue());
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        licenseManager.deleteObserver(this);
        licenseManager = null;

        // Same three outcomes as ActivateLicenseActivity, but this screen never finishes itself
        // and the school dialog gets no click listener.
        if (data != null && data instanceof StringBuilder == false) {
            Dialogs.showLicenseError(this, data);
        } else if (data == null) {
            Toast.makeText(this, getString(R.string.license_activated), Toast.LENGTH_SHORT).show();
        } else if (data instanceof StringBuilder) {
            Dialogs.showSchoolActivatedDialog(this, data.toString(), null);
        }
    }
}
