/*
 * Reads and writes InterstitialAd2 rows in the app database, grouped by the campaign id column.
 * Per-campaign lists come from a column filter, and the active variant keeps only items that
 * report themselves displayable. Bulk insert sets each item's campaign id before inserting it, and
 * the reset pass refills the remaining count of every capped item from its capping value.
 */
package com.pelrotia.app.francais4e.dao;

import android.content.Context;

import com.pelrotia.app.francais4e.database.AppDatabaseFactory;
import com.pelrotia.app.francais4e.database2.InterstitialImageAdTableHelper;
import com.pelrotia.app.francais4e.database2.InterstitialImageAdTableHelper.InterstitialImageAdColumn;
import com.pelrotia.app.francais4e.model.InterstitialAd2;
import com.pelrotia.app.francais4e.model.Promotion;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AdItemDao extends SQLiteDao<InterstitialAd2> {
    public AdItemDao(Context ctx) {
        super(ctx);
    }

    /**
     * Rows whose campaign column equals key; no match gives an empty list.
     */
    public List<InterstitialAd2> listByCampaign(long key) {
        return load().eq(InterstitialImageAdColumn.ADCAMPAIGNID, key).list();
    }

    /**
     * Uses the promotion id as campaign key, so a null promotion cannot be passed.
     */
    public List<InterstitialAd2> listBySession(Promotion promotion) {
        return listActiveByCampaign(promotion.getPromotionId());
    }

    /**
     * Covers every row in the table; uncapped items are left alone and each capped one is written
     * back separately.
     */
    public void resetPending() {
        for (InterstitialAd2 item : listAll()) {
            if (item.isCapped()) {
                item.setCappingLeft(item.getCapping());
                update(item);
            }
        }
    }

    /**
     * Items are changed in place, then inserted one by one.
     */
    public void insertAllForCampaign(Collection<InterstitialAd2> items, long campaignId) {
        for (InterstitialAd2 item : items) {
            item.setCampaignId(campaignId);
            insert(item);
        }
    }

    /**
     * Loads the full campaign and drops non-displayable items in memory, keeping the query order.
     */
    public List<InterstitialAd2> listActiveByCampaign(long id) {
        List<InterstitialAd2> rewardItems = new ArrayList<InterstitialAd2>();
        for (InterstitialAd2 reward : listByCampaign(id)) {
            if (reward.isDisplayable()) {
                rewardItems.add(reward);
            }
        }
        return rewardItems;
    }

    /**
     * Deletes a whole campaign in one statement, with the long id written as a numeric literal.
     */
    public void deleteByCampaign(long id) {
        getWritableDb().execSQL("DELETE FROM " + getTableHelper().getTableName()
                + " WHERE " + InterstitialImageAdColumn.ADCAMPAIGNID + " = " + id);
    }

    @Override
    public DatabaseHelper getDbHelper(Context ctx) {
        return AppDatabaseFactory.getInstance(ctx);
    }

    @Override
    public TableHelper<InterstitialAd2> getTableHelper() {
        return new InterstitialImageAdTableHelper();
    }
}
