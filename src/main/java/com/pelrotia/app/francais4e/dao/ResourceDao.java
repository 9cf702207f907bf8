/*
 * Storm data access for Exercise rows in the table QuestionTable describes; beyond the inherited
 * operations it only adds a bulk delete by unique-id prefix.
 */
package com.pelrotia.app.francais4e.dao;

import android.content.Context;

import com.pelrotia.app.francais4e.database.AppDatabaseFactory;
import com.pelrotia.app.francais4e.database2.QuestionTable;
import com.pelrotia.app.francais4e.model.Exercise;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

public class ResourceDao extends SQLiteDao<Exercise> {

    public ResourceDao(Context context) {
        super(context);
    }


    public void deleteByUniqueIdPrefix(String chapterUid) {
        // chapterUid plus "%" is bound to LIKE, so "c1" also removes rows whose UNIQUEID starts
        // with "c10".
        getWritableDb().execSQL("DELETE FROM " + getTableHelper().getTableName()
                + " WHERE " + QuestionTable.QuestionColumn.UNIQUEID + " LIKE ?", new Object[] { chapterUid + "%" });
    }

    @Override
    public DatabaseHelper getDbHelper(Context context) {
        return AppDatabaseFactory.getInstance(context);
    }

    @Override
    public TableHelper<Exercise> getTableHelper() {
        return new QuestionTable();
    }

}
