/*
 * Offers the user a coin for either rating the app in the store or sharing to Facebook once per
 * day. onCreate picks the step from the WIN_COINS_RATING flag: before rating, only the rate layout
 * shows; after it, the share button appears when sharing is enabled and not yet done today. Both
 * actions leave the screen, and onResume detects the return through the returnedFromStore and
 * shareRequested flags. It then grants a coin, shows a thank-you view and records the action. The
 * FacebookShare helper receives lifecycle and activity-result calls only when it was created.
 */
package com.pelrotia.app.francais4e;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelrotia.app.francais4e.dao.ItemDao;
import com.pelrotia.app.francais4e.dao.SessionDao;
import com.pelrotia.app.francais4e.model.Advertiser;
import com.pelrotia.app.francais4e.model.Promotion;
import com.pelrotia.app.francais4e.util.AnalyticsTracker;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.pelrotia.app.francais4e.util.powerups.CoinUtils;
import com.pelrotia.app.francais4e.util.social.FacebookShare;
import com.pelrotia.app.francais4e.widget.BaseFragmentActivity;

import java.text.MessageFormat;
import java.util.Calendar;

@SuppressWarnings("nls")
public class CoinsRefillActivity extends BaseFragmentActivity implements View.OnClickListener {

    // Facebook sharing
    private boolean       shareRequested = false;
    /**
     * Null unless the app was already rated and a share is allowed today, so every use below
     * checks for null.
     */
    private FacebookShare facebookShare;

    // Rating view (first step)
    private AppPreferences preferences;
    private View           rateButton;
    /**
     * Set when the store rating intent is started; onResume consumes it and counts the rating as
     * done.
     */
    private boolean        returnedFromStore;
    /**
     * Campaign found when sharing started; onAppShared reuses it to report the share for that
     * campaign.
     */
    private Promotion      power;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coins_refill);

        View facebook = findViewById(R.id.facebook);
        rateButton = findViewById(R.id.rate);

        // The Facebook button is not in this list; it gets a listener only when sharing is
        // offered.
        View[] views = new View[] { findViewById(R.id.close), rateButton };
        for (View v : views) {
            v.setOnClickListener(this);
        }

        preferences = AppPreferences.getInstance(this);

        // Check if user already rated the app
        boolean rated = preferences.getFlag(AppPreferences.FlagKey.WIN_COINS_RATING, false);
        showRateLayout(!rated);

        if (rated) {
            // Facebook share window. Hide button if sharing is disabled or was already done today.
            facebookShare = AppPreferences.getInstance(this).isShareEnabled() && canShareToday() ? new FacebookShare(this) : null;
            View shareView = findViewById(R.id.shareFacebook);
            if (facebookShare != null) {
                facebookShare.onCreate(savedInstanceState);
                facebook.setOnClickListener(this);
                shareView.setVisibility(View.VISIBLE);
            } else {
                shareView.setVisibility(View.GONE);
                // Without the share block, the popup is shrunk to the shorter no-share height.
                findViewById(R.id.rlPopup).getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.coinsNoShareHeight);
            }
        }
    }

    /**
     * Shows the explicit rate menu.
     * 
     * @param rating
     *        When true, shows the explicit star rating menu.
     */
    private void showRateLayout(boolean rating) {
        // The page name tells the rating step apart from the refill step.
        setPageName(rating ? "Card Rate" : "Card Refill");
        rateButton.setVisibility(rating ? View.VISIBLE : View.GONE);
        findViewById(R.id.firstLayout).setVisibility(rating ? View.VISIBLE : View.GONE);
        findViewById(R.id.secondLayout).setVisibility(rating ? View.GONE : View.VISIBLE);
        if (rating) {
            // Set size
            ViewGroup.LayoutParams lp = findViewById(R.id.rlPopup).getLayoutParams();
            lp.height = getResources().getDimensionPixelSize(R.dimen.coinsRateHeight);
            lp.width = getResources().getDimensionPixelSize(R.dimen.coinsRateWidth);

            if (ScreenUtils.isXLargeScreen()) {
                // Let the content wrap on extra large screens
                findViewById(R.id.contentLayout).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
    }

    /**
     * @return True if user did not share today.
     */
    private boolean canShareToday() {
        // Only a day of the year is stored. A share on day 45 blocks day 45 but allows day 46, and
        // day 45 of the next year also matches.
        int diff = preferences.getIntOrDefault("E*75!jbR$j%Y2M4J");
        Calendar today = Calendar.getInstance();
        return diff != today.get(Calendar.DAY_OF_YEAR);
    }

    private void shareTryWin() {
        // A power-up session decides the share text. With one, the message names its target URL
        // and advertiser; without one, fixed generic texts and a fixed image are used.
        power = new SessionDao(this).findPowerUpSession();
        String imgUrl = getString(R.string.play_store_application_url);
        // Set before sharing, so onResume grants the reward when this activity comes back to the
        // front.
        shareRequested = true;
        if (power != null) {
            ItemDao itemDao = new ItemDao(this);
            Advertiser ad = itemDao.get(power.getAdCampaignId());
            // The target URL is passed as format argument 0 and the advertiser name as argument 1.
            String message = MessageFormat.format(getString(R.string.facebook_share_try_win_title), power.getTargetUrl(), ad.getName());
            String description = MessageFormat.format(getString(R.string.facebook_share_try_win), power.getTargetUrl(), ad.getName());
            facebookShare.shareWithCaption(message, description, imgUrl, "", power.getIconUrl());
        } else {
            // Share for any reason apps that are not powerups.
            String message = getString(R.string.power_facebook_share_try_win_title);
            String description = getString(R.string.power_facebook_share_try_win);
            facebookShare.shareWithCaption(message, description, imgUrl, "", getString(R.string.power_facebook_share_img));
        }
    }

    private void openStoreRating() {
        Intent rate = NetworkUtils.getRateIntent(this);
        // If no rate intent is available, nothing happens and the flag stays clear, so no coin is
        // granted.
        if (rate != null) {
            startActivity(rate);
            returnedFromStore = true;
        }
    }

    private void onAppRated() {
        AnalyticsTracker.sendCardEvent(getApplicationContext(), "App rated");
        showThankYou();
        findViewById(R.id.rate).setVisibility(View.GONE);
        // Once this flag is stored, later visits open straight on the share step.
        preferences.setFlag(AppPreferences.FlagKey.WIN_COINS_RATING, true);
        refreshCoins();
    }

    private void showThankYou() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        // Replaces the whole content area with the thank-you widget, then resizes the popup to the
        // thank-you dimensions.
        contentLayout.removeAllViewsInLayout();
        contentLayout.addView(inflater.inflate(R.layout.thank_you_widget, contentLayout, false));
        ViewGroup.LayoutParams lp = findViewById(R.id.rlPopup).getLayoutParams();
        lp.height = getResources().getDimensionPixelSize(R.dimen.thankYouModalHeight);
        lp.width = getResources().getDimensionPixelSize(R.dimen.thankYouModalWidth);
    }

    private void refreshCoins() {
        CoinUtils.addCoin(this);
    }

    private void onAppShared() {
        refreshCoins();
        showThankYou();

        AnalyticsTracker.sendCardEvent(getApplicationContext(), "App shared");
        // Stores today's day of the year, so canShareToday hides the share button until another
        // day.
        preferences.setInt("E*75!jbR$j%Y2M4J", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        if (power != null) {
            AnalyticsTracker.sendCampaignEvent(this, power, "Social share");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (facebookShare != null) {
            facebookShare.onActivityResult2(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (facebookShare != null) {
            facebookShare.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (facebookShare != null) {
            facebookShare.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (facebookShare != null) {
            facebookShare.onResume();
        }
        // Each flag is cleared before its handler runs, so a later resume does not grant a second
        // coin.
        if (returnedFromStore) {
            returnedFromStore = false;
            onAppRated();
        }
        if (shareRequested) {
            shareRequested = false;
            onAppShared();
        }
    }

    @Override
    public void onSingleClick(View v) {
        super.onSingleClick(v);
        switch (v.getId()) {
            case R.id.rate:
                openStoreRating();
                break;
            case R.id.facebook:
                shareTryWin();
                break;
            case R.id.close:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (facebookShare != null) {
            facebookShare.onStop();
        }
    }
}
