/*
 * Decides which entries of the current content may be opened and which entry follows a given one.
 * The constructor fixes a level limit once, and isAvailable compares entry levels with it.
 * findNext searches the theme's chapter list, cut to getAllowedCount, which subclasses may shrink.
 */
package com.pelrotia.app.francais4e.database;

import android.content.Context;

import com.pelrotia.app.francais4e.dao.PageDao;
import com.pelrotia.app.francais4e.model.Category;
import com.pelrotia.app.francais4e.util.AppPreferences;

import java.util.List;

class StandardCampaignSelector extends CampaignSelector {
//region Fields

	protected int limit = 0;
	private final PageDao historyStore;
//endregion Fields

//region Constructors

	public StandardCampaignSelector(Context pContext) {
		super(pContext);
		historyStore = new PageDao(context);
		// This is integer division: a sort order of 7 over 3 pages gives a limit of 2. Math.max
		// stops the limit from going below zero.
		limit = Math.max(currentCampaign.getSortOrder() / historyStore.listByContentItem(currentCampaign).size(), 0);
		final String tempCampaignId = AppPreferences.getInstance(pContext).getContent(
				AppPreferences.ContentKey.CONTENT_RACOLED, "");

		// When the stored preference names this content, one more level is allowed, so a limit of
		// 2 becomes 3.
		if (currentCampaign.getUid().equals(tempCampaignId))
			++limit;
	}
//endregion Constructors

//region Campaign

	protected int getAllowedCount(List<Category> pEntries) {
		return pEntries.size();
	}

	public Category findNextEntry(String pCategory, String pTheme) {
		final List<Category> entries = ContentManager.listChapters(context, pTheme);
		final int allowedSize = getAllowedCount(entries);

		// Only the allowed prefix is searched, and the last allowed entry has no successor: with 3
		// allowed entries, a match at index 2 returns null.
		for (int i = 0; i < allowedSize; i++)
			if (entries.get(i).getImageName().equals(pCategory) && i + 1 < allowedSize)
				return entries.get(i + 1);

		return null;
	}

	/**
	 * Tells whether the entry may be opened in the current campaign.
	 */
	@Override public boolean isAvailable(Category pEntry) {
		boolean available = pEntry.getLevel() <= limit || currentCampaign.isAccessible() || pEntry.isPremium();

		if (!available) {
			// Otherwise the page found by the entry's thumbnail name decides through its unlock
			// state.
			available = ContentManager.isUnlocked(context, historyStore.findByUniqueId(pEntry.getThumbnailName()));
		}

		return available;
	}

	/**
	 * Find the next item to the provided one in the active campaign.
	 */
	@Override public Category findNext(Category pEntry) {
		return findNextEntry(pEntry.getImageName(), pEntry.getThumbnailName());
	}
//endregion Campaigns
}
