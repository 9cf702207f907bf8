/*
 * Plain holder for an advertiser: an id, a name and three social-profile URLs, with accessors and
 * a debug string.
 */
package com.pelrotia.app.francais4e.model;

public class Advertiser {
	private long advertiserId;
	private String name;
	private String facebookUrl;
	private String googlePlusUrl;
	private String twitterUrl;

	public long getAdvertiserId() {
		return advertiserId;
	}
	public void setAdvertiserId(long advertiserId) {
		this.advertiserId = advertiserId;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setFacebookUrl(String facebookUrl) {
		this.facebookUrl = facebookUrl;
	}
	public String getFacebookUrl() {
		return facebookUrl;
	}
	public void setGooglePlusUrl(String googlePlusUrl) {
		this.googlePlusUrl = googlePlusUrl;
	}
	public String getGooglePlusUrl() {
		return googlePlusUrl;
	}
	public void setTwitterUrl(String twitterUrl) {
		this.twitterUrl = twitterUrl;
	}
	public String getTwitterUrl() {
		return twitterUrl;
	}
	@Override
	public String toString() {
		
		// The name is left out of this string, and unset URLs print as "null".
		return "Advertizer " + "getId < " + getAdvertiserId() + " > " +
				"getFacebookURL < " + getFacebookUrl() + " > " +
				"getGooglePlusURL < " + getGooglePlusUrl() + " > " +
				"getTwitterURL < " + getTwitterUrl() + " > ";
	}


}
