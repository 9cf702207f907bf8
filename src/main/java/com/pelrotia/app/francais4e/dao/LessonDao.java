/*
 * Stores Category rows in the ChapterTable, each tied to a parent through its parent unique id.
 * Lists by parent are sorted by the order-in-theme column, and a theme's key is taken from its
 * getThumbnailUrl value. listByThemes joins the results of the single-theme lists. The write
 * methods set the purchased flag on every child of a parent and delete rows whose unique id starts
 * with a prefix.
 */
package com.pelrotia.app.francais4e.dao;

import android.content.Context;

import com.pelrotia.app.francais4e.database.AppDatabaseFactory;
import com.pelrotia.app.francais4e.database2.ChapterTable;
import com.pelrotia.app.francais4e.database2.ChapterTable.ChapterColumn;
import com.pelrotia.app.francais4e.model.Category;
import com.pelrotia.app.francais4e.model.Chapter;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LessonDao extends SQLiteDao<Category> {

    public LessonDao(Context ctx) {
        super(ctx);
    }

    /**
     * Both ids must match; gives the first match, or null if none.
     */
    public Category findByIds(String key, String chapterUid) {
        List<Category> items = load()
                .eq(ChapterColumn.UNIQUEID, key)
                .eq(ChapterColumn.PARENTUNIQUEID, chapterUid)
                .list();
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * The theme's getThumbnailUrl value is what gets compared with the parent id column.
     */
    public List<Category> listByTheme(Chapter theme) {
        return listByParent(theme.getThumbnailUrl());
    }

    public List<Category> listByParent(String parentUid) {
        return load()
                .eq(ChapterColumn.PARENTUNIQUEID, parentUid)
                .order(ChapterColumn.ORDERINTHEME.asc())
                .list();
    }

    /**
     * One query per theme; the result is grouped in the collection's iteration order, and each
     * group is sorted by order in theme.
     */
    public List<Category> listByThemes(Collection<Chapter> subjects) {
        List<Category> chapters = new ArrayList<Category>();
        for (Chapter el : subjects) {
            chapters.addAll(listByTheme(el));
        }
        return chapters;
    }

    /**
     * The flag becomes the literal 1 or 0, while chapterUid is bound as a parameter; every row
     * under that parent is updated.
     */
    public void setPurchased(String chapterUid, boolean purchased) {
        getWritableDb().execSQL("UPDATE " + getTableHelper().getTableName() + " SET "
                + ChapterColumn.PURCHASED + " = " + (purchased ? 1 : 0) + " WHERE " + ChapterColumn.PARENTUNIQUEID + " = ? "
                , new String[] {chapterUid});
    }

    /**
     * A prefix match: "ch1" also removes "ch10" and "ch1a", and any % or _ inside chapterUid acts
     * as a wildcard too.
     */
    public void deleteByUniqueIdPrefix(String chapterUid) {
        getWritableDb().execSQL("DELETE FROM " + getTableHelper().getTableName()
                + " WHERE " + ChapterColumn.UNIQUEID + " LIKE ?", new Object[] {chapterUid + "%"});
    }

    @Override
    public DatabaseHelper getDbHelper(Context ctx) {
        return AppDatabaseFactory.getInstance(ctx);
    }

    @Override
    public TableHelper<Category> getTableHelper() {
        return new ChapterTable();
    }
}
