/*
 * Runnable passed to the Google+-required dialog when no activity accepts a text share. It opens
 * the Google+ market page through the share's activity, the same target as the image fallback.
 */
package com.pelrotia.app.francais4e.util.social;

import android.content.Intent;
import android.net.Uri;

import com.pelrotia.app.francais4e.R;

class GooglePlusLinkFallback implements Runnable {
    final GooglePlusShare googlePlusShare;

    GooglePlusLinkFallback(GooglePlusShare googlePlusShare) {
        this.googlePlusShare = googlePlusShare;
    }

    @Override
    public void run() {
        googlePlusShare.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlusShare.activity.getString(R.string.uri_app_market) + "com.google.android.apps.plus")));
    }
}
