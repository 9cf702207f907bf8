/*
 * Manages Promotion rows in the AdCampaignTable. Most lookups start from listByStartDate, which
 * loads every row by ascending start date, and then filter in memory. The active session is
 * therefore the earliest-starting one whose isActive holds, and findReadyActive,
 * findFinishedActive and findPowerUpSession add conditions on that same pick. Name lookups and
 * findOrCreate use the name column as key, while hasDuplicate and existsForQuiz count rows by the
 * quiz column through queries with bound parameters. The context is kept to read the power-ups
 * flag from AppSettings.
 */
package com.pelrotia.app.francais4e.dao;

import android.content.Context;
import android.database.Cursor;

import com.pelrotia.app.francais4e.database.AppDatabaseFactory;
import com.pelrotia.app.francais4e.database2.AdCampaignTable;
import com.pelrotia.app.francais4e.database2.AdCampaignTable.AdCampaignColumn;
import com.pelrotia.app.francais4e.model.Promotion;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.AppSettings.BoolFlag;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.ArrayList;
import java.util.List;

public class SessionDao extends SQLiteDao<Promotion> {
    private final Context context;

    public SessionDao(Context ctx) {
        super(ctx);
        context = ctx;
    }

    /**
     * Null when no promotion is active.
     */
    public Promotion findActive() {
        for (Promotion session : listByStartDate()) {
            if (session.isActive()) {
                return session;
            }
        }
        return null;
    }

    /**
     * If names repeat, the first row returned wins; no match gives null.
     */
    public Promotion findByName(String key) {
        List<Promotion> items = load()
                .eq(AdCampaignColumn.NAME, key)
                .list();
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Looks for another promotion, with a different name, whose quiz column equals this session's
     * title: session "A" titled "Q1" and a row "B" with quiz "Q1" give a count of 1, so true. Row
     * "A" itself is excluded by name, and a session without a title returns false without any
     * query.
     */
    public boolean hasDuplicate(Promotion session) {
        boolean hasDuplicate = false;
        if (session.hasTitle()) {
            Cursor cursor = getReadableDb().rawQuery(
                    "SELECT COUNT(*) FROM " + getTableHelper().getTableName()
                            + " WHERE " + AdCampaignColumn.NAME + " != ? AND "
                            + AdCampaignColumn.QUIZ + " == ? "
                    , new String[]{session.getName(), session.getTitle()});
            if (cursor.moveToFirst()) {
                hasDuplicate = 0 < cursor.getInt(0);
            }
            cursor.close();
        }
        return hasDuplicate;
    }

    public List<Promotion> listByStartDate() {
        return load().order(AdCampaignColumn.STARTDATE.asc()).list();
    }

    /**
     * The campaigns still to come, by start date.
     */
    public List<Promotion> findNextSessions() {
        List<Promotion> next = new ArrayList<Promotion>();
        for (Promotion session : listByStartDate()) {
            // Keeps only promotions that have neither started nor expired, in start-date order.
            if (!session.isStarted() && !session.isExpired()) {
                next.add(session);
            }
        }
        return next;
    }

    /**
     * Narrows findActive to an enabled promotion, else null.
     */
    public Promotion findReadyActive() {
        Promotion session = findActive();
        if (session != null && session.isEnabled()) {
            return session;
        } else {
            return null;
        }
    }

    /**
     * When no row has the name, a new Promotion with only its name set is inserted and returned.
     */
    public Promotion findOrCreate(String campaignName) {
        Promotion session = findByName(campaignName);
        if (session == null) {
            session = new Promotion();
            session.setName(campaignName);
            insert(session);
        }
        return session;
    }

    /**
     * The active promotion counts only if it has a title; otherwise null.
     */
    public Promotion findFinishedActive() {
        Promotion session = findActive();
        if (session == null || !session.hasTitle()) {
            session = null;
        }
        return session;
    }

    /**
     * Gives the earliest-starting promotion whose title equals quiz; a null quiz returns null
     * without loading anything.
     */
    public Promotion findByQuiz(String quiz) {
        Promotion result = null;
        if (quiz != null) {
            for (Promotion current : listByStartDate()) {
                if (quiz.equals(current.getTitle())) {
                    result = current;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * @return the active session, if it has priority and power-ups are enabled
     */
    public Promotion findPowerUpSession() {
        Promotion result = null;
        // The setting is checked first, so no database read happens when power-ups are off.
        if (AppSettings.readBoolean(context, BoolFlag.POWER_UPS_ENABLED)) {
            Promotion session = findActive();
            if (session != null && session.hasPriority()) {
                result = session;
            }
        }
        return result;
    }

    /**
     * True when at least one row's quiz column equals the argument, which is bound as a parameter.
     */
    public boolean existsForQuiz(String quiz) {
        boolean exists = false;
        Cursor cursor = getReadableDb().rawQuery(
                "SELECT COUNT(*) FROM " + getTableHelper().getTableName()
                        + " WHERE " + AdCampaignColumn.QUIZ + " == ? "
                , new String[]{quiz});

        if (cursor.moveToFirst()) {
            exists = 0 < cursor.getInt(0);
        }
        cursor.close();
        return exists;
    }

    @Override
    public DatabaseHelper getDbHelper(Context ctx) {
        return AppDatabaseFactory.getInstance(ctx);
    }

    @Override
    public TableHelper<Promotion> getTableHelper() {
        return new AdCampaignTable();
    }
}
