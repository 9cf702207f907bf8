// Stand-in for the legacy Google Ads MediationAdRequest: the options passed to a custom event.
package com.google.ads.mediation;

/**
 * This is empty here, whereas the SDK's request carries targeting such as keywords and location.
 */
public class MediationAdRequest {
}
