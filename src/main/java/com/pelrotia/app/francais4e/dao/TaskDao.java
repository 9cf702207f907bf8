/*
 * Stores Question rows in the ExerciceTableHelper table and adds one bulk delete that removes
 * every row whose unique id begins with a given prefix.
 */
package com.pelrotia.app.francais4e.dao;

import android.content.Context;

import com.pelrotia.app.francais4e.database.AppDatabaseFactory;
import com.pelrotia.app.francais4e.database2.ExerciceTableHelper;
import com.pelrotia.app.francais4e.database2.ExerciceTableHelper.ExerciceColumn;
import com.pelrotia.app.francais4e.model.Question;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

public class TaskDao extends SQLiteDao<Question> {

    public TaskDao(Context ctx) {
        super(ctx);
    }

    /**
     * A prefix match through LIKE: "s2" also removes "s20" and "s2x", and any % or _ inside
     * subjectId acts as a wildcard.
     */
    public void deleteByPrefix(String subjectId) {
        getWritableDb().execSQL("DELETE FROM " + getTableHelper().getTableName()
                + " WHERE " + ExerciceColumn.UNIQUEID + " LIKE ?", new Object[] {subjectId + "%"});
    }

    @Override
    public DatabaseHelper getDbHelper(Context ctx) {
        return AppDatabaseFactory.getInstance(ctx);
    }

    @Override
    public TableHelper<Question> getTableHelper() {
        return new ExerciceTableHelper();
    }
}
