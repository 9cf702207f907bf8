package com.pelrotia.app.francais4e.database;

import android.content.Context;

import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.model.Category;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.util.AppSettings;

/**
 * Decides which entries of the current campaign are available and which one comes next.
 *
 */
public abstract class CampaignSelector {
//region Fields

	protected Context context;
	protected Content currentCampaign;
//endregion Fields

//region Constructors

	CampaignSelector(Context pContext) {
		context = pContext;
		// The current content is read once, at construction; later changes are not seen.
		currentCampaign = new DownloadDao(context).findCurrent();
	}
//endregion Constructors

//region Campaign

	/** Gets the CampaignSelector to be used in the current application mode. */
	public static CampaignSelector create(Context pContext) {
		// Amazon mode uses a selector that also limits which entries findNext can return.
		return AppSettings.readBoolean(pContext, AppSettings.BoolFlag.AMAZON_MODE) ?
				new AmazonCampaignSelector(pContext) : new StandardCampaignSelector(pContext);
	}

	/** Tells whether the given entry may be opened. */
	public abstract boolean isAvailable(Category pEntry);

	/** Finds the entry following the given one. */
	public abstract Category findNext(Category pEntry);
//endregion Campaign
}
