/*
 * Picks the next ad to show and keeps the capping counts, combining interstitial items from
 * AdItemDao with StartupAd items from BannerAdDao for the promotion SessionDao reports as active.
 * pickNext advances a counter stored in AppPreferences and takes the item at counter modulo list
 * size. If that item is capped, it lowers the remaining count and writes the item back through the
 * DAO that matches its runtime type. The other methods pass bulk reset, delete and insert calls on
 * to both DAOs.
 */
package com.pelrotia.app.francais4e.dao;

import android.content.Context;

import com.pelrotia.app.francais4e.model.Advertisement;
import com.pelrotia.app.francais4e.model.InterstitialAd2;
import com.pelrotia.app.francais4e.model.Promotion;
import com.pelrotia.app.francais4e.model.StartupAd;
import com.pelrotia.app.francais4e.util.AppPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ItemPicker {
    final Context context;
    final AdItemDao adItemDao;
    final BannerAdDao rewardItemDao;

    public ItemPicker(Context ctx) {
        context = ctx;
        adItemDao = new AdItemDao(context);
        rewardItemDao = new BannerAdDao(context);
    }

    /**
     * Interstitial items come first in DAO order, then only the deferred startup items; this order
     * decides which index pickNext lands on.
     */
    private List<Advertisement> mergeItems(List<InterstitialAd2> adItems,
                                           List<StartupAd> activeRewardItems) {
        List<Advertisement> items = new ArrayList<Advertisement>();
        for (InterstitialAd2 adItem : adItems) {
            items.add(adItem);
        }
        for (StartupAd rewardItem : activeRewardItems) {
            if (rewardItem.isDeferred()) {
                items.add(rewardItem);
            }
        }
        return items;
    }

    public List<Advertisement> listForSession(Promotion promotion) {
        List<InterstitialAd2> adItems = adItemDao.listBySession(promotion);
        List<StartupAd> rewardItems = rewardItemDao.listActiveByPromotion(promotion);
        return mergeItems(adItems, rewardItems);
    }

    /**
     * Refills remaining counts in both tables.
     */
    public void resetAll() {
        adItemDao.resetPending();
        rewardItemDao.refreshCappingLeft();
    }

    public void deleteByCampaign(long id) {
        adItemDao.deleteByCampaign(id);
        rewardItemDao.deleteByCampaign(id);
    }

    /**
     * Dispatch goes by runtime type; an item of neither type is not saved at all.
     */
    public void saveItem(Advertisement item) {
        if (item instanceof StartupAd) {
            saveRewardItem((StartupAd) item);
        }
        if (item instanceof InterstitialAd2) {
            saveAdItem((InterstitialAd2) item);
        }
    }

    public void saveAdItem(InterstitialAd2 adItem) {
        adItemDao.update(adItem);
    }

    public void saveRewardItem(StartupAd cashReward) {
        rewardItemDao.update(cashReward);
    }

    public void insertAdItems(Collection<InterstitialAd2> items, long campaignId) {
        adItemDao.insertAllForCampaign(items, campaignId);
    }

    public Advertisement pickNext() {
        Advertisement item = null;
        SessionDao sessionDao = new SessionDao(context);
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        // A persisted counter rotates through the available items
        int clickCount = appPreferences.getInt("ilikepotatoes", 0);
        // The counter is stored before the list is read, so it advances even when nothing is
        // returned.
        appPreferences.setInt("ilikepotatoes", clickCount + 1);
        // findActive may return null, and the DAOs call getPromotionId on the promotion, which then
        // throws.
        List<Advertisement> items = listForSession(sessionDao.findActive());
        if (items != null && !items.isEmpty()) {
            // Example: counter 7 with three items picks index 1, and the next call (8) picks index
            // 2.
            item = items.get(clickCount % items.size());
            // Only capped items lose one from their remaining count and get saved; uncapped ones
            // are returned without any write.
            if (item.isCapped()) {
                item.setCappingLeft(item.getCappingLeft() - 1);
                saveItem(item);
            }
        }
        return item;
    }

    public void insertRewardItems(Collection<StartupAd> items, long campaignId) {
        rewardItemDao.insertForCampaign(items, campaignId);
    }
}
