/*
 * Contract for ads that carry a campaign id, a URL and a display-capping counter.
 */
package com.pelrotia.app.francais4e.model;

public interface Advertisement {

    void setCappingLeft(int cappingLeft);

    long getCampaignId();

    int getCappingLeft();

    boolean isCapped();

    String getUrl();
}
