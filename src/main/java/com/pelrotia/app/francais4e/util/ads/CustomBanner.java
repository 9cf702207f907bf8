package com.pelrotia.app.francais4e.util.ads;

import android.app.Activity;
import android.widget.ImageView;

import com.pelrotia.app.francais4e.NavigationActivity;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.exercise.ExerciseFragment;
import com.pelrotia.app.francais4e.util.AnalyticsTracker;
import com.pelrotia.app.francais4e.util.Logger;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.AdSize;

/**
 * Serves the app's own house banners through the mediation custom-event interface. Each request
 * builds an ImageView, picks one of four drawables for the size BannerAdController would choose,
 * hands the view to the mediation listener and sends an analytics event. A static counter rotates
 * the four images across all instances. Taps go to BannerClickListener.
 */
public class CustomBanner implements CustomEventBanner {

    private static final String TAG = CustomBanner.class.getName();
    /**
     * Shared by every instance and never reset. It is incremented before use, so the first request
     * gets remainder 1 (the second image), then 2, 3 and 0.
     */
    private static int sBannerNumber = 0;

    /**
     * Maps the ad size and the counter modulo 4 to a drawable. Example: on the fifth call the
     * counter is 5, 5 % 4 = 1, so a BANNER size gets banner_2. If the counter passes the int
     * range, negative remainders fall into the default case.
     */
    private int getBannerResId(AdSize size) {
        sBannerNumber++;
        int bannerId = sBannerNumber % 4;
        int resId = 0;
        if (size == AdSize.BANNER) {
            switch (bannerId) {
                case 0:
                    resId = R.drawable.banner_1;
                    break;
                case 1:
                    resId = R.drawable.banner_2;
                    break;
                case 2:
                    resId = R.drawable.banner_3;
                    break;
                default:
                    resId = R.drawable.banner_4;
                    break;
            }
        }
        else if (size == AdSize.FULL_BANNER) {
            switch (bannerId) {
                case 0:
                    resId = R.drawable.full_banner_1;
                    break;
                case 1:
                    resId = R.drawable.full_banner_2;
                    break;
                case 2:
                    resId = R.drawable.full_banner_3;
                    break;
                default:
                    resId = R.drawable.full_banner_4;
                    break;
            }
        }
        else if (size == AdSize.LEADERBOARD) {
            switch (bannerId) {
                case 0:
                    resId = R.drawable.leaderboard_1;
                    break;
                case 1:
                    resId = R.drawable.leaderboard_2;
                    break;
                case 2:
                    resId = R.drawable.leaderboard_3;
                    break;
                default:
                    resId = R.drawable.leaderboard_4;
                    break;
            }
        }
        else {
            // resId stays 0 here, and the counter has still advanced.
            Logger.warning(TAG, "unsupported size");
        }
        return resId;
    }

    @Override
    public void destroy() {

    }

    /**
     * The size comes from BannerAdController.adSize. Force is true while the current fragment is
     * an ExerciseFragment, so extra-large screens then get a full banner instead of a leaderboard.
     * Outside NavigationActivity no image is set, but the view is still delivered.
     */
    @Override
    public void requestBannerAd(final CustomEventBannerListener listener, final Activity activity, String label, String serverParameter, com.google.ads.AdSize adSize, MediationAdRequest mediationAdRequest, Object o) {

        ImageView pic = new ImageView(activity);

        if (activity instanceof NavigationActivity) {
            boolean displayed = (((NavigationActivity) activity).getCurrentFragment() instanceof ExerciseFragment);
            AdSize size = BannerAdController.adSize(activity, displayed);
            int resId = getBannerResId(size);
            pic.setImageResource(resId);
        }

        pic.setOnClickListener(new BannerClickListener(this, listener, activity));
        // The view is delivered synchronously, and the analytics event follows on every request.
        listener.onReceivedAd(pic);

        AnalyticsTracker.sendEvent(
            activity, 
            "Custom banner", 
            "Visibility", 
            "Visible"
        );
    }

}
