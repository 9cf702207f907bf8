/*
 * Storm data access for StartupAd rows in the table InterstitialVideoAdTable describes, in the
 * AppDatabaseFactory database. Lookups by campaign id feed two in-memory filters, one keeping ads
 * whose isImmediate is true and one keeping ads whose isDisplayable is true. findNextBanner joins
 * them to SessionDao's active Promotion to pick one ad to show.
 */
package com.pelrotia.app.francais4e.dao;

import android.content.Context;

import com.pelrotia.app.francais4e.database.AppDatabaseFactory;
import com.pelrotia.app.francais4e.database2.InterstitialVideoAdTable;
import com.pelrotia.app.francais4e.model.Promotion;
import com.pelrotia.app.francais4e.model.StartupAd;
import com.pelrotia.app.francais4e.util.ads.BannerAdController;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BannerAdDao extends SQLiteDao<StartupAd> {
	
	/**
	 * Needed by findNextBanner for the BannerAdController check and the SessionDao it creates.
	 */
	final Context context;

	public BannerAdDao(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	public DatabaseHelper getDbHelper(Context context) {
		return AppDatabaseFactory.getInstance(context);
	}
	
	@Override
	public TableHelper<StartupAd> getTableHelper() {
		return new InterstitialVideoAdTable();
	}

	public List<StartupAd> listByCampaign(long campaignid) {
		return load().eq(InterstitialVideoAdTable.InterstitialVideoAdColumn.ADCAMPAIGNID, campaignid).list();
	}

	/**
	 * The promotion id is used as the campaign id, and only ads whose isImmediate is true are
	 * returned.
	 */
	public List<StartupAd> listByPromotion(Promotion promotion) {
		return listActiveByCampaign(promotion.getPromotionId());
	}


	/**
	 * Sets cappingLeft back to the full capping value on every capped ad, with one update per row.
	 */
	public void refreshCappingLeft() {
		for (StartupAd ad : listAll()) {
			if (ad.isCapped()) {
				ad.setCappingLeft(ad.getCapping());
				update(ad);
			}
		}

	}

	/**
	 * The campaign id is overwritten before each insert, so these ads are later found and deleted
	 * under promotionId.
	 */
	public void insertForCampaign(Collection<StartupAd> ads, long promotionId) {
		for (StartupAd ad : ads) {
			ad.setCampaignId(promotionId);
			insert(ad);
		}

	}

	/**
	 * Returns null when ads are off, when no promotion is active, or when every ad of that
	 * promotion is dismissed; otherwise it returns the first one that is not dismissed.
	 */
	public StartupAd findNextBanner() {
		if (!BannerAdController.shouldShowAds(context)) {
			return null;
		}
		SessionDao promotionDao = new SessionDao(context);
		Promotion promotion = promotionDao.findActive();
		if (promotion != null) {
			List<StartupAd> list = listByPromotion(promotion);
			if (list != null && !list.isEmpty()) {
				for (StartupAd ad : list) {
					if (ad.isDismissed()) {
						continue; //pick the next ad
					}
					return ad;
				}
			}
		}
		return null;
	}

	public List<StartupAd> listActiveByCampaign(long promotionId) {
		List<StartupAd> list = new ArrayList<StartupAd>();
		for (StartupAd ad : listByCampaign(promotionId)) {
			if (ad.isImmediate()) {
				list.add(ad);
			}
		}
		return list;
	}

	public List<StartupAd> listActiveByPromotion(Promotion promotion) {
		return listWithUrlByCampaign(promotion.getPromotionId());
	}

	public List<StartupAd> listWithUrlByCampaign(long campaignid) {
		List<StartupAd> list = new ArrayList<StartupAd>();
		for (StartupAd ad : listByCampaign(campaignid)) {
			if (ad.isDisplayable()) {
				list.add(ad);
			}
		}
		return list;
	}
	

	/**
	 * Deletes every row whose ADCAMPAIGNID equals promotionId in a single statement.
	 */
	public void deleteByCampaign(long promotionId) {
		getWritableDb().execSQL("DELETE FROM " + getTableHelper().getTableName()
				+ " WHERE " + InterstitialVideoAdTable.InterstitialVideoAdColumn.ADCAMPAIGNID + " = " + promotionId);

	}


}
