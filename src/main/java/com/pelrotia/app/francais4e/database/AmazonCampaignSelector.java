package com.pelrotia.app.francais4e.database;

import android.content.Context;

import com.pelrotia.app.francais4e.model.Category;

import java.util.List;

class AmazonCampaignSelector extends StandardCampaignSelector {
//region Constructors
	AmazonCampaignSelector(Context pContext) {
		super(pContext);
	}
//endregion Constructors

//region Campaign
	/**
	 * Unless the campaign is purchased, only the first {@link #limit} entries count.
	 */
	@Override protected int getAllowedCount(List<Category> pEntries) {
		// Caps navigation at limit entries per theme, e.g. limit 3 of 8 entries allows 3.
		return currentCampaign.isAccessible() ? pEntries.size() : Math.min(limit, pEntries.size());
	}
}
//endregion Campaign
