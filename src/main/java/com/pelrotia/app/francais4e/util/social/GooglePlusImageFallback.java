/*
 * Runnable passed to the Google+-required dialog when no activity accepts an image share. It opens
 * the market page for the Google+ app through the share's activity.
 */
package com.pelrotia.app.francais4e.util.social;

import android.content.Intent;
import android.net.Uri;

import com.pelrotia.app.francais4e.R;

class GooglePlusImageFallback implements Runnable {
    final GooglePlusShare googlePlusShare;

    GooglePlusImageFallback(GooglePlusShare googlePlusShare) {
        this.googlePlusShare = googlePlusShare;
    }

    @Override
    public void run() {
        googlePlusShare.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlusShare.activity.getString(R.string.uri_app_market) + "com.google.android.apps.plus")));
    }
}
