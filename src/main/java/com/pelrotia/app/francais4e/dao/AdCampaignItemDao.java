/*
 * Reads and writes BannerAd rows in the app database, grouped by their campaign id column. The
 * per-campaign list is a column filter, and the active variant keeps only items that report
 * themselves displayable. Bulk insert stamps the campaign id on each item before inserting it, and
 * the restore pass copies each capped item's capping value back into its remaining count.
 */
package com.pelrotia.app.francais4e.dao;

import android.content.Context;

import com.pelrotia.app.francais4e.database.AppDatabaseFactory;
import com.pelrotia.app.francais4e.database2.BannerAdHelper;
import com.pelrotia.app.francais4e.database2.BannerAdHelper.BannerAdColumn;
import com.pelrotia.app.francais4e.model.BannerAd;
import com.pelrotia.app.francais4e.model.Promotion;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AdCampaignItemDao extends SQLiteDao<BannerAd> {
    public AdCampaignItemDao(Context ctx) {
        super(ctx);
    }

    /**
     * Gives every row whose campaign column equals key; an unknown key yields an empty list.
     */
    public List<BannerAd> listByCampaign(long key) {
        return load().eq(BannerAdColumn.ADCAMPAIGNID, key).list();
    }

    /**
     * The promotion id serves as the campaign key, so promotion must not be null.
     */
    public List<BannerAd> listBySession(Promotion promotion) {
        return listActiveByCampaign(promotion.getPromotionId());
    }

    /**
     * Walks every row of the table, not one campaign; items without capping are skipped, and each
     * changed item costs its own update.
     */
    public void restorePending() {
        for (BannerAd item : listAll()) {
            if (item.hasCapping()) {
                item.setCappingLeft(item.getCapping());
                update(item);
            }
        }
    }

    /**
     * The passed items are changed in place before insertion, so callers see the new campaign id
     * on them afterwards.
     */
    public void insertAllForCampaign(Collection<BannerAd> items, long campaignId) {
        for (BannerAd item : items) {
            item.setAdCampaignId(campaignId);
            insert(item);
        }
    }

    /**
     * Filtering happens in memory after loading the whole campaign, so the result keeps
     * listByCampaign's order.
     */
    public List<BannerAd> listActiveByCampaign(long id) {
        List<BannerAd> rewardItems = new ArrayList<BannerAd>();
        for (BannerAd reward : listByCampaign(id)) {
            if (reward.isDisplayable()) {
                rewardItems.add(reward);
            }
        }
        return rewardItems;
    }

    /**
     * One statement removes the whole campaign; id is a long, so it lands in the SQL as a plain
     * numeric literal.
     */
    public void deleteByCampaign(long id) {
        getWritableDb().execSQL("DELETE FROM " + getTableHelper().getTableName() + " WHERE " + BannerAdColumn.ADCAMPAIGNID
                + " = " + id);
    }

    @Override
    public DatabaseHelper getDbHelper(Context ctx) {
        return AppDatabaseFactory.getInstance(ctx);
    }

    @Override
    public TableHelper<BannerAd> getTableHelper() {
        return new BannerAdHelper();
    }
}
