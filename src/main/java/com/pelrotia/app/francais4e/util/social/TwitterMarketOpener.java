/*
 * Runnable given to the Twitter-required dialog. It opens the market page for the Twitter app,
 * using the market URI prefix resource plus the package name.
 */
package com.pelrotia.app.francais4e.util.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelrotia.app.francais4e.R;

final class TwitterMarketOpener implements Runnable {
    final Context context;

    TwitterMarketOpener(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.uri_app_market) + "com.twitter.android")));
    }
}
