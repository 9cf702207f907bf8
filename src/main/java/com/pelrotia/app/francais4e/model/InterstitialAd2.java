/*
 * Holds one interstitial ad: its target URL, three image sizes, screen density and capping
 * counters. Capping uses two fields: a capping value above 0 marks the ad as capped, and
 * cappingLeft then decides whether it can still be shown. getImageForDevice picks the image size
 * from ScreenUtils screen-size checks.
 */
package com.pelrotia.app.francais4e.model;

import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;

/**
 * Class which holds interstitial ads
 */
public class InterstitialAd2 implements Advertisement {

    private String url;
    private String imageSmall;
    private String imageMedium;
    private String imageLarge;

    private int capping;
    private int cappingLeft;
    private long adId;

    private double density;
    private long campaignId;

    @Override
    public long getCampaignId() {
        return this.campaignId;
    }

    public void setDensity(final double density) {
        this.density = density;
    }

    @Override
    public void setCappingLeft(final int cappingLeft) {
        this.cappingLeft = cappingLeft;
    }

    public void setAdId(final long adId) {
        this.adId = adId;
    }

    public void setImageSmall(final String imageSmall) {
        this.imageSmall = imageSmall;
    }

    @Override
    public int getCappingLeft() {
        return cappingLeft;
    }

    public void setCapping(final int capping) {
        this.capping = capping;
    }

    public void setCampaignId(final long campaignId) {
        this.campaignId = campaignId;
    }

    public void setImageMedium(final String imageMedium) {
        this.imageMedium = imageMedium;
    }

    public void setImageLarge(final String imageLarge) {
        this.imageLarge = imageLarge;
    }

    @Override
    public boolean isCapped() {
        // Any positive capping counts as capped; zero or negative means no cap.
        return getCapping() > 0;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public long getAdId() {
        return adId;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public String getImageMedium() {
        return imageMedium;
    }

    public String getImageLarge() {
        return imageLarge;
    }

    public double getDensity() {
        return density;
    }

    public int getCapping() {
        return capping;
    }

    public boolean isDisplayable() {
        // Example: capping 3 with cappingLeft 0 gives false; capping 0 with cappingLeft 0 gives
        // true, because uncapped ads ignore cappingLeft.
        return !isCapped() || getCappingLeft() > 0;
    }

    public String getImageForDevice() {
        // The extra-large check runs first, then the small one, and every other screen gets the
        // medium image. A null URL for the chosen size is returned as is, with no fallback to
        // another size.
        return ScreenUtils.isXLargeScreen() ? getImageLarge() : ScreenUtils.isSmallScreen() ? getImageSmall() : getImageMedium();
    }

    @Override
    public String toString() {
        // Prints all nine fields, each labelled with its getter name.
        return "InterstitialAd" + " getId < " + getAdId() + " >"
                + " getAdCampaignId < " + getCampaignId() + " > getImageLarge < " + getImageLarge() + " >"
                + " getImageMedium < " + getImageMedium() + " > getImageSmall < " + getImageSmall() + " >"
                + " getUrl < " + getUrl() + " > getDensity < " + getDensity() + " > getCapping < " + getCapping() + " >"
                + " getCappingLeft < " + getCappingLeft() + " > ";
    }
}
