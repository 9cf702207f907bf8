/*
 * Click listener that builds a share text from the given score, the total points shown on screen
 * and the app name. It adds the other-apps link on a new line and shares the text with the belt
 * image.
 */
package com.pelrotia.app.francais4e.exercise;

import android.view.View;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.social.TwitterShare;

class TwitterShareListener implements View.OnClickListener {
    final ResultFragment host;
    final String score;
    TwitterShareListener(final ResultFragment thisFragment, final String text) {
        this.host = thisFragment;
        this.score = text;
    }
    @Override
    public void onClick(View view) {
        // The total is read from its text view at click time, so it matches whatever the screen
        // shows then.
        String imageText = this.host.getString(R.string.twitter_share_score, score, this.host.totalPointsView.getText(), this.host.getString(R.string.application_name)) + "\n" + host.getString(R.string.otherapps_url);
        TwitterShare.shareTextWithImage(this.host.getActivity(), imageText, this.host.beltImagePath);
    }
}
