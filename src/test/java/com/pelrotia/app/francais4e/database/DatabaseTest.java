/*
 * Checks the app's SQLite schema under Robolectric: a fresh install, a database rolled back to the
 * shape the upgrade path expects at version 5, and the DAOs that store players, progress and
 * notes. Every test first runs FreshApp.install() and then reaches the database only through the
 * SQLiteOpenHelper that AppDatabaseFactory hands out. The count and tables helpers run scalar
 * queries on that database. The upgrade test calls install() again after lowering the version, and
 * it expects the reopened database to have come back to version 9.
 */
package com.pelrotia.app.francais4e.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelrotia.app.francais4e.FreshApp;
import com.pelrotia.app.francais4e.dao.NoteDao;
import com.pelrotia.app.francais4e.dao.PageDao;
import com.pelrotia.app.francais4e.dao.PlayerDao;
import com.pelrotia.app.francais4e.dao.UserProgressDao;
import com.pelrotia.app.francais4e.model.Chapter;
import com.pelrotia.app.francais4e.model.GameProgress;
import com.pelrotia.app.francais4e.model.Session2;
import com.pelrotia.app.francais4e.model.UserResult;
import com.pelrotia.app.francais4e.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * Application context, refreshed before each test and handed to every DAO and to
     * AppDatabaseFactory.
     */
    private Context context;

    @Before
    public void freshInstall() throws Exception {
        // Runs before the context is read, so each test sees the state that install() leaves
        // behind.
        FreshApp.install();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * getWritableDatabase creates the schema, or upgrades it when the stored version is below the
     * helper's, before it returns the handle.
     */
    private SQLiteDatabase open() {
        return ((SQLiteOpenHelper) AppDatabaseFactory.getInstance(context)).getWritableDatabase();
    }

    /**
     * Returns the first column of the first row as an int, or -1 when the query yields no row; the
     * try-with-resources block closes the cursor even when getInt throws.
     */
    private static int count(SQLiteDatabase db, String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    private static int tables(SQLiteDatabase db) {
        // Leaves out android_metadata and sqlite_sequence, the bookkeeping tables that Android and
        // SQLite add themselves, so only the app's own tables are counted.
        return count(db, "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')");
    }

    @Test
    public void aNewDatabaseOpensAtVersion9WithItsFourteenTables() {
        SQLiteDatabase db = open();
        assertEquals(9, db.getVersion());
        assertEquals(14, tables(db));
    }

    @Test
    public void aVersion5DatabaseIsUpgradedStepByStep() throws Exception {
        // Removes the tables and columns that versions after 5 add, so that the upgrade has to
        // recreate each one.
        SQLiteDatabase db = open();
        for (String table : new String[]{"AdCampaign", "Advertizer", "BannerAd", "InterstitialImageAd", "InterstitialVideoAd"})
            db.execSQL("DROP TABLE " + table);
        // Each entry becomes a statement by turning its space into " DROP COLUMN ", e.g. "Player
        // COINSLEFT" becomes "ALTER TABLE Player DROP COLUMN COINSLEFT".
        for (String column : new String[]{"Player COINSLEFT", "Player COINSUSED", "Player TIMEPOWERLEFT", "Player SWITCHPOWERLEFT",
                "Player JOKERPOWERLEFT", "Theme ENDDATE", "Theme STARTDATE", "Content POSITION", "Content LICENSEEXPIRATION", "Content LICENSECODE"})
            db.execSQL("ALTER TABLE " + column.replace(" ", " DROP COLUMN "));
        // Seeds rows so the migration has to fill the new column of an existing player and rewrite
        // an existing chapter, whose PURCHASED starts at 1.
        db.execSQL("INSERT INTO Player (NAME) VALUES ('Léa')");
        db.execSQL("INSERT INTO Chapter (ORDERINTHEME, PROGRESSION, UNLOCKED, PURCHASED, IDTHEME, UNIQUEID) VALUES (1, 0, 0, 1, 0, 'F4E.T1.C1')");
        db.setVersion(5);
        FreshApp.install();

        db = open();
        assertEquals(9, db.getVersion());
        assertEquals(14, tables(db));
        // count reads the column value here rather than a row count, so this expects the upgrade
        // to give Léa's existing row COINSLEFT = 1.
        assertEquals(1, count(db, "SELECT COINSLEFT FROM Player WHERE NAME = 'Léa'"));
        // The chapter inserted with PURCHASED = 1 must come out of the upgrade with 0.
        assertEquals(0, count(db, "SELECT PURCHASED FROM Chapter"));
        assertEquals(0, count(db, "SELECT COUNT(LICENSECODE) FROM Content"));
        // The upgrade is also expected to leave the OBB_VERSION preference at 0.
        assertEquals(0, AppPreferences.getInstance(context).getIntOrDefault("OBB_VERSION"));
    }

    @Test
    public void playersScoresAndNotesAreStoredAndReadBack() {
        PlayerDao players = new PlayerDao(context);
        long lea = players.getOrCreateIdByName("Léa");
        // A second call with the same name must return the same id rather than insert a duplicate
        // player.
        assertEquals(lea, players.getOrCreateIdByName("Léa"));
        assertTrue(players.nameExists("Léa"));

        UserProgressDao scores = new UserProgressDao(context);
        Session2 score = scores.findOrCreateProgress(lea, "F4E");
        score.setAttempts(42);
        scores.update(score);
        assertEquals(42, scores.findOrCreateProgress(lea, "F4E").getAttempts());
        // An id with no stored progress still gets a record, with 0 attempts, rather than null.
        assertEquals(0, scores.findOrCreateProgress(lea + 1, "F4E").getAttempts());

        Chapter theme = new Chapter();
        theme.setThumbnailUrl("F4E.T1");
        new PageDao(context).insert(theme);
        UserResult note = new UserResult();
        note.setName("F4E.T1.C1");
        note.setLabel("F4E.T1");
        note.setScore(15);
        // setTime carries the player id, and listByThemeAndUser filters on that same id, as the
        // empty result for lea + 1 shows.
        note.setTime(lea);
        NoteDao notes = new NoteDao(context);
        notes.insert(note);
        List<UserResult> read = notes.listByThemeAndUser(lea, theme);
        assertEquals(1, read.size());
        assertEquals(15, read.get(0).getScore());
        assertEquals(0, notes.listByThemeAndUser(lea + 1, theme).size());
    }
}
