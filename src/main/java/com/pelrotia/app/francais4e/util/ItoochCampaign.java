/*
 * Sends an analytics event with the caller's category and action and a fixed label.
 */
package com.pelrotia.app.francais4e.util;

import android.content.Context;

public class ItoochCampaign {
	public static void sendCampaignEvent(Context context, String category, String action) {
        AnalyticsTracker.sendEvent(context, category, action, "From Itooch");
	}
}
