package com.pelrotia.app.francais4e.dao;

import android.content.Context;

import com.pelrotia.app.francais4e.database.AppDatabaseFactory;
import com.pelrotia.app.francais4e.database2.ScoreTableHelper;
import com.pelrotia.app.francais4e.model.Session2;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.List;

/**
 * Storm DAO for Session2 progress rows stored through ScoreTableHelper.
 */
public class UserProgressDao extends SQLiteDao<Session2> {

    public UserProgressDao(Context context) {
        super(context);
    }


    /**
     * Looks up by user id and content uid and returns the first match. On a miss it inserts a
     * fresh row at level 1 with 0 attempts. The user id goes into the start time field, which
     * ScoreTableHelper stores as the USERID column.
     */
    public Session2 findOrCreateProgress(long userId, String contentUid) {
        Session2 item = new Session2();
        List<Session2> list = load().eq(ScoreTableHelper.ScoreColumn.USERID, userId).eq(ScoreTableHelper.ScoreColumn.CONTENTUID, contentUid).list();
        if (list != null && !list.isEmpty()) {
            item = list.get(0);
        } else {
            item.setLevel(1);
            item.setAttempts(0);
            item.setLabel(contentUid);
            item.setStartTime(userId);
            insert(item);
        }
        return item;
    }

    /**
     * The id is concatenated into the SQL as digits rather than bound as a parameter.
     */
    public void deleteByUser(long userId) {
        getWritableDb().execSQL("DELETE FROM " + getTableHelper().getTableName()
                + " WHERE " + ScoreTableHelper.ScoreColumn.USERID + " = " + userId);
    }

    @Override
    public DatabaseHelper getDbHelper(Context context) {
        return AppDatabaseFactory.getInstance(context);
    }

    @Override
    public TableHelper<Session2> getTableHelper() {
        return new ScoreTableHelper();
    }

}
