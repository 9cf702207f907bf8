/*
 * Holds one banner ad: a campaign id, three image URLs by size, a target URL, a density and a
 * capping pair. A positive capping turns on a limit that cappingLeft must stay above zero to pass
 * isDisplayable. pickImageUrl maps a Google Mobile Ads AdSize to one of the three images.
 */
package com.pelrotia.app.francais4e.model;

import com.google.android.gms.ads.AdSize;

public class BannerAd {

	private long id;
	private long campaignId;
	private String imageSmall;
	private String imageMedium;
	private String imageLarge;
	private String url;
	private int capping;
	private double density;
	private int cappingLeft;
	
	public long getId() {
	  return id;
	}
	public void setId(long id) {
	  this.id = id;
	}
	  
	public long getAdCampaignId() {
	  return campaignId;
	}
	public void setAdCampaignId(long campaignId) {
	  this.campaignId = campaignId;
	}
	public void setImageLarge(String foregroundImageURL) {
	  this.imageLarge = foregroundImageURL;
	}
	
	public String getImageLarge() {
	  return imageLarge;
	}
	public void setImageMedium(String almostLargeImageURL) {
	  this.imageMedium = almostLargeImageURL;
	}
	
	public String getImageMedium() {
	  return imageMedium;
	}
	public void setImageSmall(String smallImageURL) {
	  this.imageSmall = smallImageURL;
	}
	
	public String getImageSmall() {
	  return imageSmall;
	}
	public void setUrl(String targetURL) {
	  this.url = targetURL;
	}
	
	public String getUrl() {
	  return url;
	}
	public void setCapping(int capping) {
	  this.capping = capping;
	}
	
	public int getCapping() {
	  return capping;
	}

	public int getCappingLeft() {
		return cappingLeft;
	}

	public void setCappingLeft(int cappingLeft) {
		this.cappingLeft = cappingLeft;
	}

	public boolean hasCapping() {
		  // Zero or a negative value means no capping.
		  return getCapping() > 0;
	}

	public boolean isDisplayable() {
		  // For example, capping 0 gives true; capping 3 with 0 left gives false; capping 3 with 2
		  // left gives true.
		  return !hasCapping() || getCappingLeft() > 0;
	}

	public String pickImageUrl(AdSize size) {
		  // LEADERBOARD picks the large image and FULL_BANNER the medium one; any other size,
		  // BANNER included, falls through to the small one.
		  return size.equals(AdSize.LEADERBOARD) ? getImageLarge()
			  : size.equals(AdSize.FULL_BANNER) ? getImageMedium() : getImageSmall();
	}

	public void setDensity(double density) {
		  this.density = density;
	}

	public double getDensity() {
		  return density;
	}

	@Override
	public String toString() {
			
			return "BannerAd " + "getId < " + getId() + " > " +
					"getAdCampaignId < " + getAdCampaignId() + " > " +
					"getImageLarge < " + getImageLarge() + " > " +
					"getImageMedium < " + getImageMedium() + " > " +
					"getImageSmall < " + getImageSmall() + " > " +
					"getCapping < " + getCapping() + " > " +
					"getCappingLeft < " + getCappingLeft() + " > " +
					"getUrl < " + getUrl() + " > " +
					"getDensity < " + getDensity() + " > ";
	}
}
