/*
 * Stores UserResult rows in the ChapterNoteHelper table and offers three operations: a count of
 * rows whose note is above a threshold, a list of one user's results for a theme, and a bulk
 * delete of every row for a user. The theme is matched through its getThumbnailUrl value.
 */
package com.pelrotia.app.francais4e.dao;

import android.content.Context;
import android.database.Cursor;

import com.pelrotia.app.francais4e.database.AppDatabaseFactory;
import com.pelrotia.app.francais4e.database2.ChapterNoteHelper;
import com.pelrotia.app.francais4e.database2.ChapterNoteHelper.ChapterNoteColumn;
import com.pelrotia.app.francais4e.model.Chapter;
import com.pelrotia.app.francais4e.model.UserResult;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.List;

public class NoteDao extends SQLiteDao<UserResult> {
    public NoteDao(Context ctx) {
        super(ctx);
    }

    /**
     * The NOTE value must be strictly above 10, so a note of exactly 10 is not counted; with no
     * cursor row the count stays 0.
     */
    public int countLongNotes() {
        int count = 0;
        Cursor cursor = getReadableDb().rawQuery("SELECT count(*) FROM " + getTableHelper().getTableName()
                + " WHERE " + ChapterNoteColumn.NOTE + " > 10", null);
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Both the theme and the user must match; no match gives an empty list.
     */
    public List<UserResult> listByThemeAndUser(long userId, Chapter theme) {
        return load()
                .eq(ChapterNoteColumn.THEMEUID, theme.getThumbnailUrl())
                .eq(ChapterNoteColumn.USERID, userId).list();
    }

    /**
     * Removes every result of the user in one statement, with the id written as a numeric literal.
     */
    public void deleteByUser(long userId) {
        getWritableDb().execSQL("DELETE FROM " + getTableHelper().getTableName() + " WHERE " + ChapterNoteColumn.USERID + " = " + userId);
    }

    @Override
    public DatabaseHelper getDbHelper(Context ctx) {
        return AppDatabaseFactory.getInstance(ctx);
    }

    @Override
    public TableHelper<UserResult> getTableHelper() {
        return new ChapterNoteHelper();
    }
}
