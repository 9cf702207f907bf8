/*
 * Holds one startup ad: its target URL, medium and large images, minimum playback, presentation
 * type, dismissal flag and capping counters. A capping above 0 makes the ad capped, and
 * cappingLeft then decides whether it can show. The numeric presentation type drives three checks,
 * isDeferred, isImmediate and isPendingDismissal, which overlap rather than split the values.
 */
package com.pelrotia.app.francais4e.model;

public class StartupAd implements Advertisement {

    private String url;
    private String imageMedium;
    private String imageLarge;

    private boolean dismissed;

    private int minimumPlayback;
    private int presentationType;
    private int capping;
    private int cappingLeft;

    private long campaignId;
    private long adId;

    @Override
    public long getCampaignId() {
        return this.campaignId;
    }

    @Override
    public void setCappingLeft(final int cappingLeft) {
        this.cappingLeft = cappingLeft;
    }

    public void setAdId(final long adId) {
        this.adId = adId;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setDismissed(final boolean dismissed) {
        this.dismissed = dismissed;
    }

    @Override
    public int getCappingLeft() {
        return cappingLeft;
    }

    public void setMinimumPlayback(final int minimumPlayback) {
        this.minimumPlayback = minimumPlayback;
    }

    public void setCampaignId(final long campaignId) {
        this.campaignId = campaignId;
    }

    public void setImageMedium(final String imageMedium) {
        this.imageMedium = imageMedium;
    }

    public void setPresentationType(final int presentationType) {
        this.presentationType = presentationType;
    }

    public void setImageLarge(final String imageLarge) {
        this.imageLarge = imageLarge;
    }

    @Override
    public boolean isCapped() {
        return getCapping() > 0;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    public void setCapping(final int capping) {
        this.capping = capping;
    }

    public long getAdId() {
        return adId;
    }

    public String getImageMedium() {
        return imageMedium;
    }

    public int getMinimumPlayback() {
        return minimumPlayback;
    }

    public int getPresentationType() {
        return presentationType;
    }

    /**
     * Every type except 1 is deferred, so type 3 is both deferred and immediate, and type 4 is
     * deferred.
     */
    public boolean isDeferred() {
        return getPresentationType() != 1;
    }

    public boolean isImmediate() {
        // Only types 1 and 3 count as immediate; type 1 is the one value that is immediate without
        // also being deferred.
        return getPresentationType() == 1 || getPresentationType() == 3;
    }

    public boolean isPendingDismissal() {
        // Only type 4 can be pending, and only until setDismissed(true) is called.
        return getPresentationType() == 4 && !isDismissed();
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public String getImageLarge() {
        return imageLarge;
    }

    public int getCapping() {
        return capping;
    }

    public boolean isDisplayable() {
        // Example: capping 2 with cappingLeft 1 gives true, capping 2 with cappingLeft 0 gives
        // false, and capping 0 always gives true.
        return !isCapped() || getCappingLeft() > 0;
    }

    @Override
    public String toString() {
        // Prints id, campaign, medium image, minimum playback, URL and presentation type; the
        // large image, capping values and dismissal flag are left out.
        return "StartupAd" + " getId < " + getAdId() + " >"
                + " getAdCampaignId < " + getCampaignId() + " >"
                + " getImageMedium < " + getImageMedium() + " > getMinimumPlayback < " + getMinimumPlayback() + " >"
                + " getUrl < " + getUrl() + " > getPresentation < " + getPresentationType() + " > ";
    }
}
