/*
 * Describes a promotion: ids, a name, an enabled flag, start and end date strings, image and link
 * URLs, and display fields such as title, rank, priority, icon, banner and target URL. DatedItem
 * parses the two dates for isActive. As an AdLoader it passes itself to CachedDownloadTask.create
 * and reports downloadId and imageUrl as campaign id and URL.
 */
package com.pelrotia.app.francais4e.model;

import android.content.Context;
import android.os.Handler;

import com.pelrotia.app.francais4e.util.update.CachedDownloadTask;
import com.pelrotia.app.francais4e.util.update.DownloadJob;

public class Promotion extends DatedItem implements AdLoader {

	private long promotionId;
    private long adCampaignId;
    private String name;
    private boolean enabled;
    private long downloadId;
    private String startDate;
    private String endDate;
    private String imageUrl;
    private String linkUrl;
    private String title;
    /**
     * rank starts at 0 and priority at -1, which hasPriority reports as no priority.
     */
    private int rank = 0;
    private int priority = -1;
    private String targetUrl;
    private String iconUrl;
    private String bannerUrl;
    private boolean clickable;

    @Override
    public DownloadJob createView(Handler adHandler) {
        return CachedDownloadTask.create(this, adHandler);
    }
	
	/**
	 * Only the display fields are copied; ids, name, dates, the enabled flag, image URL and link
	 * URL of this object stay as they were.
	 */
	public void copyFrom(Promotion redemption) {
		setTitle(redemption.getTitle());
		setRank(redemption.getRank());
		setPriority(redemption.getPriority());
		setTargetUrl(redemption.getTargetUrl());
		setIconUrl(redemption.getIconUrl());
		setBannerUrl(redemption.getBannerUrl());
		setClickable(redemption.isClickable());
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setTargetUrl(String linkUrl) {
		this.targetUrl = linkUrl;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPromotionId(long id) {
		this.promotionId = id;
	}

	public boolean isReady(Context context) {
		return false;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Returns downloadId; getAdCampaignId returns the advertiser's id.
	 */
	@Override
	public long getCampaignId() {
		return downloadId;
	}

	public void setAdCampaignId(long adCampaignId) {
		this.adCampaignId = adCampaignId;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setDownloadId(long downloadId) {
		this.downloadId = downloadId;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	@Override
	public String getUrl() {
		// The loader gets the image URL, not linkUrl or targetUrl.
		return getImageUrl();
	}


	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	
	public long getPromotionId() {
		return promotionId;
	}
	
	public long getAdCampaignId() {
		return adCampaignId;
	}

	public String getName() {
		return name;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public String getLinkUrl() {
		return linkUrl;
	}

	public int getRank() {
		return rank;
	}


	@Override
	public String getStartText() {
		// DatedItem parses this text and the end text; null or malformed dates make the promotion
		// count as started but expired.
		return startDate;
	}
	
	@Override
	public String getEndText() {
		return endDate;
	}

	public boolean hasLinkUrl() {
		// Null and empty both give false.
		return getLinkUrl() != null && !getLinkUrl().isEmpty();
	}

	public boolean hasTitle() {
		return getTitle() != null && !getTitle().isEmpty();
	}

	public String getTitle() {
		return title;
	}

	public int getPriority() {
		return priority;
	}

	public boolean hasPriority() {
		// Only values above zero count, so both 0 and the default -1 mean none.
		return getPriority() > 0;
	}
	
	public String getTargetUrl() {
		return targetUrl;
	}
	
	public String getIconUrl() {
		return iconUrl;
	}
	
	public String getBannerUrl() {
		return bannerUrl;
	}

	public boolean isClickable() {
		return clickable;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
}
