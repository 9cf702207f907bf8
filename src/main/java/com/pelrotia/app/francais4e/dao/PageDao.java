/*
 * Storm data access for Chapter rows in the table ThemeTableHelper describes. Lists by content uid
 * come back sorted by ORDERINCONTENT and are then filtered in memory: inactive chapters are
 * dropped and, unless all are requested, so are chapters for which LessonDao finds no lessons.
 * saveAll inserts or updates after a unique-id lookup, and isSingleUnused combines DownloadDao
 * with the same filtered listing.
 */
package com.pelrotia.app.francais4e.dao;

import android.content.Context;

import com.pelrotia.app.francais4e.database.AppDatabaseFactory;
import com.pelrotia.app.francais4e.database2.ThemeTableHelper;
import com.pelrotia.app.francais4e.model.Chapter;
import com.pelrotia.app.francais4e.model.Content;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class PageDao extends SQLiteDao<Chapter> {

    private final Context context;

    public PageDao(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * With isAll true, active chapters are kept even without lessons; otherwise each active
     * chapter costs one LessonDao query.
     */
    private List<Chapter> listVisibleByContent(String contentUid, boolean isAll) {
        LessonDao lessonDao = new LessonDao(context);
        List<Chapter> list = load().eq(ThemeTableHelper.ThemeColumn.CONTENTUID, contentUid).order(ThemeTableHelper.ThemeColumn.ORDERINCONTENT.asc()).list();
        // Rejected chapters are collected first and removed after the walk, so the list is not
        // changed while its iterator is in use.
        List<Chapter> toRemove = new ArrayList<>();
        Iterator<Chapter> it = list.iterator();
        while (it.hasNext()) {
            Chapter page = it.next();
            if (!page.isActive()) {
                toRemove.add(page);
            } else if (!isAll && lessonDao.listByTheme(page).isEmpty()) {
                toRemove.add(page);
            }
        }
        list.removeAll(toRemove);
        return list;
    }

    public List<Chapter> listByContentItem(Content content) {
        return listVisibleByContent(content.getUid(), false);
    }

    public List<Chapter> listByContentItem(Content content, boolean isAll) {
        return listVisibleByContent(content.getUid(), isAll);
    }

    /**
     * Each item is looked up by its thumbnail URL through findByUniqueId. A match gets the new
     * values through copyFrom and is updated, and a miss is inserted as a new row.
     */
    public void saveAll(Collection<Chapter> items) {
        for (Chapter page : items) {
            Chapter existingPage = findByUniqueId(page.getThumbnailUrl());
            if (existingPage == null) {
                insert(page);
            } else {
                existingPage.copyFrom(page);
                update(existingPage);
            }
        }
    }

    public boolean isSingleUnused(Chapter item) {
        DownloadDao downloadDao = new DownloadDao(context);
        // True only if DownloadDao has no row under the subtitle and exactly one visible chapter
        // lists under that subtitle as content uid; zero or two or more give false.
        return downloadDao.findByUniqueId(item.getSubtitle()) == null && listByContent(item.getSubtitle()).size() == 1;
    }

    public boolean isLastOfContent(String uid) {
        Chapter item = findByUniqueId(uid);
        // An unknown uid gives false instead of reaching isSingleUnused with null.
        if (item == null) {
            return false;
        }
        return isSingleUnused(item);
    }

    /**
     * Returns the first chapter with the given unique id, or null.
     *
     * @param uniqueId
     *            unique id to match
     * @return a {@link Chapter} or null
     */
    public Chapter findByUniqueId(String uniqueId) {
        List<Chapter> list = load().eq(ThemeTableHelper.ThemeColumn.UNIQUEID, uniqueId)
                .order(ThemeTableHelper.ThemeColumn.ORDERINCONTENT.asc())
                .list();
        // When several rows share the id, the one first in ORDERINCONTENT is returned.
        return list.isEmpty() ? null : list.get(0);
    }

    public List<Chapter> listByContent(String contentUid) {
        return listVisibleByContent(contentUid, false);
    }

    /**
     * Deletes all records whose content uid starts with the given prefix.
     *
     * @param contentUid
     */
    public void deleteByContent(String contentUid) {
        // The pattern is bound as an argument, contentUid plus "%", so "abc" also deletes rows
        // under "abc2"; any "%" or "_" inside contentUid acts as a LIKE wildcard.
        getWritableDb().execSQL("DELETE FROM " + getTableHelper().getTableName() + " WHERE "
                + ThemeTableHelper.ThemeColumn.CONTENTUID + " LIKE ?", new Object[] { contentUid + "%" });
    }

    @Override
    public DatabaseHelper getDbHelper(Context context) {
        return AppDatabaseFactory.getInstance(context);
    }

    @Override
    public TableHelper<Chapter> getTableHelper() {
        return new ThemeTableHelper();
    }

}
