package com.pelrotia.app.francais4e.database;

import android.content.Context;
import android.os.Handler;

import com.pelrotia.app.francais4e.dao.AdCampaignItemDao;
import com.pelrotia.app.francais4e.dao.ItemDao;
import com.pelrotia.app.francais4e.dao.ItemPicker;
import com.pelrotia.app.francais4e.dao.SessionDao;
import com.pelrotia.app.francais4e.model.Advertiser;
import com.pelrotia.app.francais4e.model.BannerAd;
import com.pelrotia.app.francais4e.model.InterstitialAd2;
import com.pelrotia.app.francais4e.model.Promotion;
import com.pelrotia.app.francais4e.model.StartupAd;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.FileUtils;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.ads.SkinResources;
import com.pelrotia.app.francais4e.util.json.AdConfigParser;
import com.pelrotia.app.francais4e.util.update.DownloadManager2;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

/**
 * Contains logic to clean unused campaigns, sync them from the backend and check requirements to
 * become active.
 *
 */
public class CampaignManager {
//region Fields

	/** Tag for debug purpose. */
	private static final String TAG = CampaignManager.class.getName();
	private final ItemDao contentStore;
	private final ItemPicker bonusStore;
	private final AdCampaignItemDao rewardStore;
	private final SessionDao campaignStore;
	private final Context context;
//endregion Fields

//region Constructors

	public CampaignManager(Context pContext) {
		context = pContext;
		campaignStore = new SessionDao(context);
		contentStore = new ItemDao(context);
		rewardStore = new AdCampaignItemDao(context);
		bonusStore = new ItemPicker(context);
	}
//endregion Constructors

//region Campaign

	/**
	 * Find the campaign of the list with the same id as the given one.
	 */
	private Promotion findMatchingCampaign(Promotion pOpening, List<Promotion> pLogos) {
		Promotion match = null;

		for (Promotion p : pLogos)
			if (p.getPromotionId() == pOpening.getPromotionId()) {
				match = p;
				break;
			}

		return match;
	}

	/**
	 * Delete campaign related data from database, and optionally the campaign itself with its
	 * local files.
	 */
	private void deleteCampaign(Promotion pPromotion, boolean pLocalFiles) {
		// Rewards, bonuses and content are always removed; the campaign row and files only when
		// pLocalFiles is true.
		rewardStore.deleteByCampaign(pPromotion.getPromotionId());
		bonusStore.deleteByCampaign(pPromotion.getPromotionId());
		contentStore.delete(pPromotion.getAdCampaignId());

		if (pLocalFiles) {
			FileUtils.deleteRecursively(new File(FileUtils.getContentDirectory(context, pPromotion)));
			campaignStore.delete(pPromotion.getPromotionId());
			final ContentInstaller installer = new ContentInstaller(context);
			// Runs after the campaign row is deleted, so its units no longer count as used.
			installer.removeOrphanedCampaigns();

			// A shared project is kept while another campaign still uses it.
			if (pPromotion.hasTitle() && !campaignStore.hasDuplicate(pPromotion))
				installer.deleteCampaign(pPromotion.getTitle());

			if (pPromotion.isActive())
				BroadcastHelper.sendBroadcast2(context, BroadcastHelper.AppEvent.ON_GOING_CAMPAIGN_DELETED);
		}
	}

	/**
	 * Reset the daily counters when the day of year changed since the last call.
	 */
	public static boolean resetIfNewDay(Context pContext) {
		AppPreferences store = AppPreferences.getInstance(pContext);
		// The last day of year seen is stored under this key; comparing day numbers only also
		// resets when the year rolls over.
		int oldDay = store.getIntOrDefault("IIT6Zo83BYRZEo$@"), newDay =
				Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		boolean dayChanged = oldDay != newDay;
		// Written every call, so the reset happens at most once per day.
		store.setInt("IIT6Zo83BYRZEo$@", newDay);

		if (dayChanged) {
			new AdCampaignItemDao(pContext).restorePending();
			new ItemPicker(pContext).resetAll();
		}

		return dayChanged;
	}

	/**
	 * Start the download of the current campaign when it is missing or outdated. Otherwise load
	 * its resources, notify the listener and preload the next campaigns.
	 *
	 * @return <b>false</b> if a download of the current campaign was started.
	 */
	public static boolean syncCampaign(Context pContext, Handler pNotifListener) {
		boolean ready = true;
		final Promotion session =
				new SessionDao(pContext).findActive();

		// An expired campaign or no network makes downloadCampaign return false, so ready stays
		// true even when a download is needed.
		boolean needsDownload = null != session && (!session.isEnabled() || session.hasLinkUrl());

		if (null != session) {
			if (needsDownload) {
				if (downloadCampaign(pContext, session, pNotifListener))
					ready = false;
			}
			else {
				SkinResources.initialize(FileUtils.getContentDirectory(pContext, session));
				// The listener is told the current campaign's resources are ready before the next
				// campaigns are preloaded.
				pNotifListener.sendEmptyMessage(34878763);
				preloadCampaigns(pContext);
			}
		} else {
			preloadCampaigns(pContext);
		}

		return ready;
	}

	public static boolean downloadCampaign(Context pContext, Promotion pPromotion,
	                                       Handler pNotifListener) {
		// Returns false without starting anything when the campaign is expired or the device is
		// offline.
		if (pPromotion.isExpired() || !NetworkUtils.isNetworkAvailable(pContext))
			return false;

		final DownloadManager2 manager = DownloadManager2.getInstance(pContext);

		if (!pPromotion.isEnabled())
			manager.download(pPromotion, pNotifListener);
		else if (pPromotion.isEnabled() && pPromotion.hasLinkUrl())
			manager.downloadSilently(pPromotion, pNotifListener);
		else
			return false;

		return true;
	}

	/**
	 * Download future campaigns' requirements in the background.
	 */
	private static void preloadCampaigns(Context pContext) {
		final List<Promotion> nextSessions =
				new SessionDao(pContext).findNextSessions();

		for (Promotion s : nextSessions)
			downloadCampaign(pContext, s, null);
	}

	/**
	 * Delete the available campaigns that are expired or no longer active.
	 */
	public void removeStaleCampaigns(List<Promotion> pActiveCampaigns,
	                                 List<Promotion> pAvailableCampaigns) {
		for (Promotion p : pAvailableCampaigns) {
			final Promotion match = findMatchingCampaign(p, pActiveCampaigns);

			// If a campaign fails to qualify, get rid of it.
			if (null == match || p.isExpired())
				deleteCampaign(p, true);
		}
	}

	/**
	 * <p>Parse the manifest, set up the campaign's database properties, and save it to the
	 * campaignStore.</p>
	 *
	 * @param pJson String associated with the campaign manifest in JSON format.
	 * @return Value indicating if the campaign was successfully persisted.
	 */
	public boolean persistCampaign(final String pJson) {
		final AdConfigParser config;

		try {
			boolean result = true;
			config = new AdConfigParser(pJson);
			final Promotion preparingCampaign = config.parseCampaign();
			Promotion previous = campaignStore.findByName(preparingCampaign.getName());

			// A new campaign is inserted and then completed like a known one.
			if (null == previous) {
				campaignStore.insert(preparingCampaign);
				previous = preparingCampaign;
			}

			final Advertiser advertiser = config.parseAdvertizer();
			final List<BannerAd> rewardCategories = config.parseBannerAds();
			final List<InterstitialAd2> bonusCategories = config.parseInterstitialImageAds();
			final List<StartupAd> bonusItems = config.parseInterstitialVideoAds();
			// Old rewards and bonuses are cleared first so the re-inserted ones do not duplicate
			// them.
			deleteCampaign(previous, false);
			rewardStore.insertAllForCampaign(rewardCategories, previous.getPromotionId());
			bonusStore.insertAdItems(bonusCategories, previous.getPromotionId());
			bonusStore.insertRewardItems(bonusItems, previous.getPromotionId());
			previous.setAdCampaignId(contentStore.insert(advertiser));
			previous.setEnabled(true);
			// The download id is reset to 0 so the campaign counts as not yet downloaded.
			previous.setDownloadId(0L);
			previous.copyFrom(preparingCampaign);
			campaignStore.update(previous);
			return result;
		} catch (JSONException e) {
			Logger.errorWithThrowable(TAG, "Error while persisting campaign", e);
			return false;
		}
	}
//endregion Campaign
}
