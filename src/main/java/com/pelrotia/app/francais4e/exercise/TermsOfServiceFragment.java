/*
 * Terms-of-service variant of the email form. It links to the terms URL string resource, shows the
 * contest title and hides the email send section.
 */
package com.pelrotia.app.francais4e.exercise;

import android.os.Bundle;
import android.view.View;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.AppPreferences;

public class TermsOfServiceFragment extends EmailFormFragment {
    @Override
    public boolean onConfirm() {
        // The POWER_UP_EMAIL flag is set only after the base form confirms, meaning the email is
        // valid, the terms are checked and a network is available.
        if (super.onConfirm()) {
            preferences.setFlag(AppPreferences.FlagKey.POWER_UP_EMAIL, true);
            return true;
        }

        return false;
    }

    @Override
    protected int getAcceptTextRes() {
        return R.string.read_and_accept_tos;
    }

    @Override
    protected int getRulesTitleRes() {
        return R.string.terms_of_service;
    }

    @Override
    protected String getRulesUrl() {
        return getString(R.string.terms_of_service_url);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getView().findViewById(R.id.contestTitle).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.emailSend).setVisibility(View.GONE);
    }
}
