/*
 * OK button of the small-screen warning: it starts initialisation anyway with the saved state, so
 * a narrow screen only delays startup until the user confirms.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.DialogInterface;
import android.os.Bundle;

class ScreenMismatchClickListener implements DialogInterface.OnClickListener {
        final BaseSplashFragment fragment;
        final Bundle savedInstanceState;

        ScreenMismatchClickListener(BaseSplashFragment baseSplashFragment, Bundle bundle) {
            this.fragment = baseSplashFragment;
            this.savedInstanceState = bundle;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            fragment.startInit(this.savedInstanceState);
        }
    }
