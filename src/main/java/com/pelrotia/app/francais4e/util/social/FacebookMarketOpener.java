/*
 * Runnable handed to the Facebook-required dialog. It opens the app market page for the Facebook
 * app, using the market URI prefix resource followed by the package name.
 */
package com.pelrotia.app.francais4e.util.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelrotia.app.francais4e.R;

class FacebookMarketOpener implements Runnable {
    final FacebookShare facebookShare;
    final Context context;

    FacebookMarketOpener(FacebookShare facebookShare, Context context) {
        this.facebookShare = facebookShare;
        this.context = context;
    }

    @Override
    public void run() {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.uri_app_market) + "com.facebook.katana")));
    }
}
