// Stand-in for the legacy Google Ads mediation interface that a custom banner implements; the
// mediation SDK that would create it by class name is not part of this build.
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventBanner {
    void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label,
                         String serverParameter, AdSize size, MediationAdRequest request, Object extra);

    /**
     * This is declared here, while in the SDK it comes from the parent CustomEvent interface.
     */
    void destroy();
}
