/*
 * Describes an ad source by campaign id and URL, and builds a DownloadJob that runs on a Handler.
 */
package com.pelrotia.app.francais4e.model;

import android.os.Handler;

import com.pelrotia.app.francais4e.util.update.DownloadJob;

public interface AdLoader {

    long getCampaignId();
    String getUrl();
    DownloadJob createView(Handler handler);
}
