/*
 * Keeps Content rows for downloadable items and answers questions about them: which one is
 * current, which are usable, which are pending install and which need an upgrade first. The
 * current item is found through a uid stored in AppPreferences. Usability means the item is
 * unlocked or every page PageDao lists for it passes ContentManager.isUnlocked. Counts and pending
 * or ordered lists go through raw queries on the readable database, and each cursor row is turned
 * into a Content by the table helper. A one-permit semaphore shared by every instance lets callers
 * run work one at a time through acquireLock and releaseLock.
 */
package com.pelrotia.app.francais4e.dao;

import android.content.Context;
import android.database.Cursor;

import com.pelrotia.app.francais4e.database.AppDatabaseFactory;
import com.pelrotia.app.francais4e.database.ContentManager;
import com.pelrotia.app.francais4e.database2.ContentTableHelper;
import com.pelrotia.app.francais4e.database2.ContentTableHelper.ContentColumn;
import com.pelrotia.app.francais4e.model.Chapter;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.billing.BillingManager;
import com.pelrotia.app.francais4e.util.license2.LicenseChecker;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class DownloadDao extends SQLiteDao<Content> {
    /**
     * Kept for the preference lookup, PageDao, ContentManager and the billing check.
     */
    private Context context = null;
    // Shared by all instances
    private static Semaphore lock = new Semaphore(1);

    public DownloadDao(Context ctx) {
        super(ctx);
        context = ctx;
    }

    /**
     * Null when no uid is stored or when no row carries it.
     */
    public Content findCurrent() {
        Content item;
        String tag = AppPreferences.getInstance(context).getContentUid();
        if (tag == null) {
            item = null;
        } else {
            item = findByUniqueId(tag);
        }
        return item;
    }

    /**
     * If several rows share the uid, only the first one returned by the query is used.
     */
    public Content findByUniqueId(String key) {
        List<Content> items = load()
                .eq(ContentColumn.UNIQUEID, key)
                .list();
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * An item with no pages counts as not usable; otherwise one locked page is enough to refuse,
     * e.g. with three pages and the second locked, the loop stops at the second.
     */
    public boolean isUsable(Content item) {
        boolean usable = false;
        if (item.isUnlocked()) {
            usable = true;
        } else {
            List<Chapter> pages = new PageDao(context).listByContentItem(item);
            if (pages != null && !pages.isEmpty()) {
                usable = true;
                for (Chapter page : pages) {
                    if (!ContentManager.isUnlocked(context, page)) {
                        usable = false;
                        break;
                    }
                }
            }
        }
        return usable;
    }

    /**
     * Null license and date flags count as false; the table is only scanned when all three
     * conditions hold, and true means at least one item is neither accessible nor usable.
     */
    public boolean isTrialAvailable() {
        if ((LicenseChecker.licensed == null || !LicenseChecker.licensed)
                && (BillingManager.dateNumeric == null || !BillingManager.dateNumeric)
                && BillingManager.isInAppAvailable(context)) {
            for (Content item : listAll()) {
                if (!item.isAccessible() && !isUsable(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each isUsable call may query the item's pages, so the cost grows with both items and pages.
     */
    public boolean hasUsableItem() {
        for (Content item : listAll()) {
            if (isUsable(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stays 0 when the cursor has no row.
     */
    public int countAll() {
        int count = 0;
        Cursor cursor = getReadableDb().rawQuery("SELECT count(*) FROM " + getTableHelper().getTableName(), null);
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Only a strictly positive LASTFULLSIZE counts.
     */
    public boolean hasFullSizeDownloads() {
        long count = 0;
        Cursor cursor = getReadableDb().rawQuery("SELECT count(*) FROM " + getTableHelper().getTableName()
                + " WHERE " + ContentColumn.LASTFULLSIZE + " > 0", null);
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count > 0;
    }

    /**
     * Pending means not installed yet but already given a non-zero download id.
     */
    public List<Content> listPending() {
        List<Content> items = new ArrayList<Content>();

        Cursor cursor = getReadableDb().rawQuery(
                "SELECT * FROM " + getTableHelper().getTableName() + " WHERE "
                        + ContentColumn.INSTALLED + " = 0 AND "
                        + ContentColumn.DOWNLOADID + " != 0", null);
        if (cursor.moveToFirst()) {
            do {
                items.add(getTableHelper().newInstance(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return items;
    }

    /**
     * Rows with a negative position are left out; the rest come in ascending position.
     */
    public List<Content> listOrdered() {
        List<Content> items = new ArrayList<Content>();

        Cursor cursor = getReadableDb().rawQuery(
                "SELECT * FROM " + getTableHelper().getTableName() + " WHERE " + ContentColumn.POSITION + " >= 0 "
                        + " ORDER BY " + ContentColumn.POSITION
                , null);
        if (cursor.moveToFirst()) {
            do {
                items.add(getTableHelper().newInstance(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return items;
    }

    /**
     * Splits the items into two groups and keeps position order inside each: A(0, no upgrade),
     * B(1, upgrade), C(2, no upgrade) come out as B, A, C.
     */
    public List<Content> listByPriority() {
        List<Content> items = listOrdered();
        List<Content> priorityItems = new ArrayList<Content>();
        List<Content> remainingItems = new ArrayList<Content>();

        for (Content item : items) {
            if (item.needsUpgrade()) {
                priorityItems.add(item);
            } else {
                remainingItems.add(item);
            }
        }
        priorityItems.addAll(remainingItems);
        return priorityItems;
    }

    /**
     * Scans every row, including negative positions that listByPriority leaves out.
     */
    public boolean hasPriorityItem() {
        for (Content item : listAll()) {
            if (item.needsUpgrade()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes row by row, by id, each item whose hasNoPendingVersion holds.
     */
    public void deleteFinished() {
        for (Content item : listAll()) {
            if (item.hasNoPendingVersion()) {
                delete(item.getId());
            }
        }
    }

    /**
     * Blocks until the permit is free and throws if interrupted while waiting; every acquire needs
     * a matching releaseLock, or later callers wait forever.
     */
    public void acquireLock() throws InterruptedException {
        lock.acquire();
    }

    /**
     * Calling this without a prior acquire adds a permit, after which two callers can hold the
     * lock at once.
     */
    public void releaseLock() {
        lock.release();
    }

    @Override
    public DatabaseHelper getDbHelper(Context ctx) {
        return AppDatabaseFactory.getInstance(ctx);
    }

    @Override
    public TableHelper<Content> getTableHelper() {
        return new ContentTableHelper();
    }
}
