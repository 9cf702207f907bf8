/*
 * Click handler that posts to a feed through the result fragment's billing helper. It passes a
 * title, a description and a link read from string resources, plus the URL given at construction.
 */
package com.pelrotia.app.francais4e.exercise;

import android.view.View;

import com.pelrotia.app.francais4e.R;

class FacebookShareListener implements View.OnClickListener {
    final ResultFragment host;
    final String shareUrl;

    FacebookShareListener(final ResultFragment fragment, final String url){
        this.host = fragment;
        this.shareUrl = url;
    }
    @Override
    public void onClick(View view) {
        // The strings are read at click time through the fragment, so the fragment must still be
        // attached to its activity.
        this.host.billingHelper.share(
                this.host.getString(R.string.facebook_feed_title),
                this.host.getString(R.string.facebook_feed_description),
                this.host.getString(R.string.otherapps_url),
                this.shareUrl
        );
    }
}
