/*
 * Turns owned product ids into unlock keys on a background thread and hands them on in
 * onPostExecute. A null set gives a failure message and an empty one a nothing-to-restore message,
 * both only when showResult is set. A non-empty set renews the ads token and starts
 * ContentInstaller.restorePurchases.
 */
package com.pelrotia.app.francais4e.exercise;

import android.app.Activity;
import android.os.AsyncTask;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.database.ContentInstaller;
import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.dao.PageDao;
import com.pelrotia.app.francais4e.model.Chapter;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.util.ads.BannerAdController;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;

import java.util.List;
import java.util.Set;

final class RestorePurchasesTask extends AsyncTask<Object, Void, Set<String>> {

    final Activity activity;
    final Set<String> ownedSet;
    final boolean showResult;

    RestorePurchasesTask(Activity activity, Set<String> ownedSet, boolean showResult) {
        super();
        this.activity = activity;
        this.ownedSet = ownedSet;
        this.showResult = showResult;
    }

    /**
     * Works on the given set in place and returns it. For each downloaded Content, a product id
     * equal to its package name is replaced by one key per chapter from PageDao. For example, an
     * owned set of {p}, where content p has chapters c1 and c2, becomes {key(c1), key(c2)}. Ids
     * that match no content stay as they are.
     */
    private Set<String> expandProducts(Set<String> products) {
        PageDao dao2 = new PageDao(activity);
        List<Content> downloads = new DownloadDao(activity).listAll();
        Set<String> newProducts = products;
        boolean themeUnlocked;
        for (Content Content : downloads) {
            for (String packageName : newProducts) {
                themeUnlocked = packageName.compareTo(Content.getPackageName()) == 0;
                if (themeUnlocked) {
                    // add a key for each chapter of the theme
                    List<Chapter> itemDownloads = dao2.listByContentItem(Content);
                    for (Chapter d : itemDownloads) {
                        String key = d.buildKey(Content);
                        products.add(key);
                    }
                    // remove theme key
                    products.remove(Content.getPackageName());
                    // the set was changed, stop iterating over it
                    break;
                }
            }
        }
        return products;
    }

    @Override
    protected Set<String> doInBackground(Object[] params) {
        // A null owned set is passed on as null, which onPostExecute treats as a failure.
        return ownedSet == null ? null : expandProducts(ownedSet);
    }

    @Override
    protected void onPostExecute(Set<String> result) {
        if (result == null) {
            if (showResult) {
                Dialogs.showRestorePurchaseMessage(activity,R.string.restore_in_app_purchase_fail);
            }
        }
        else if (result.size() > 0) {
            // renew ads
            BannerAdController.storeAdsToken(activity.getApplicationContext());
            // something to restore, launch task
            ContentInstaller.restorePurchases(activity, result,showResult);
        }
        else {
            // nothing to restore
            if (showResult) {
                Dialogs.showRestorePurchaseMessage(activity,R.string.restore_in_app_purchase_nothing);
            }
        }
    }
}
