/*
 * Extends the storm DatabaseHelper with the app's upgrade path and two maintenance operations.
 * upgrade runs each DatabaseMigrations step whose threshold is above oldVersion, lowest first, so
 * a database at version 1 gets every step and one at version 8 gets only the license columns.
 * createTables drops and recreates the content and ad tables, wiping their rows, and
 * removeDuplicateRows is the first upgrade step.
 */
package com.pelrotia.app.francais4e.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrotia.app.francais4e.database2.AdCampaignTable;
import com.pelrotia.app.francais4e.database2.AdvertizerTable;
import com.pelrotia.app.francais4e.database2.BannerAdHelper;
import com.pelrotia.app.francais4e.database2.ChapterTable;
import com.pelrotia.app.francais4e.database2.ContentTableHelper;
import com.pelrotia.app.francais4e.database2.ExerciceTableHelper;
import com.pelrotia.app.francais4e.database2.InterstitialImageAdTableHelper;
import com.pelrotia.app.francais4e.database2.InterstitialVideoAdTable;
import com.pelrotia.app.francais4e.database2.QuestionTable;
import com.pelrotia.app.francais4e.database2.ThemeTableHelper;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.api.DatabaseFactory;

public class AppDatabaseHelper extends DatabaseHelper {

    private static final String TAG = AppDatabaseHelper.class.getName();

    /**
     * Kept for the migrations that read app resources, files and preferences.
     */
    private final Context context;

    public AppDatabaseHelper(Context context, DatabaseFactory factory) {
        super(context, factory);

        this.context = context;
    }

    /**
     * Keeps one row per UNIQUEID in each of the four tables. The query returns a single _id for
     * each UNIQUEID held by more than one row, and the delete removes the rows with that UNIQUEID
     * and another _id; for rows 3, 7 and 9 sharing one UNIQUEID, if the query yields 3, rows 7 and
     * 9 are deleted.
     */
    public static void removeDuplicateRows(SQLiteDatabase db) {

        String[] tables = {"Chapter", "Exercice", "Question", "Theme"};

        for (String tableName : tables) {

            String sql = "SELECT _id, UNIQUEID FROM " + tableName + " GROUP BY UNIQUEID HAVING COUNT(*) > 1";
            Cursor cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {

                    int id = cursor.getInt(0);
                    String uniqueId = cursor.getString(1);
                    db.delete(tableName, "_id <> ? AND UNIQUEID = ?", new String[]{String.valueOf(id), uniqueId});
                } while (cursor.moveToNext());
            }
        }
    }

    /**
     * Every statement fetches the writable database again, and each table is dropped right before
     * its create statement, so all its existing rows are lost. Only these ten tables are touched;
     * the tables of the score, chapter note, player and theme stars helpers keep their data.
     */
    public void createTables() {

        ContentTableHelper contentTableHelper = new ContentTableHelper();
        ThemeTableHelper themeTableHelper = new ThemeTableHelper();
        ChapterTable chapterTable = new ChapterTable();
        ExerciceTableHelper exerciceTableHelper = new ExerciceTableHelper();
        QuestionTable questionTable = new QuestionTable();

        // drop and recreate the content tables
        this.getWritableDatabase().execSQL(contentTableHelper.dropSql());
        this.getWritableDatabase().execSQL(contentTableHelper.createSql());
        this.getWritableDatabase().execSQL(themeTableHelper.dropSql());
        this.getWritableDatabase().execSQL(themeTableHelper.createSql());
        this.getWritableDatabase().execSQL(chapterTable.dropSql());
        this.getWritableDatabase().execSQL(chapterTable.createSql());
        this.getWritableDatabase().execSQL(exerciceTableHelper.dropSql());
        this.getWritableDatabase().execSQL(exerciceTableHelper.createSql());
        this.getWritableDatabase().execSQL(questionTable.dropSql());
        this.getWritableDatabase().execSQL(questionTable.createSql());

        AdCampaignTable adCampaignTable = new AdCampaignTable();
        BannerAdHelper bannerAdHelper = new BannerAdHelper();
        InterstitialImageAdTableHelper interstitialImageAdTableHelper = new InterstitialImageAdTableHelper();
        InterstitialVideoAdTable interstitialVideoAdTable = new InterstitialVideoAdTable();
        AdvertizerTable advertizerTable = new AdvertizerTable();

        this.getWritableDatabase().execSQL(adCampaignTable.dropSql());
        this.getWritableDatabase().execSQL(adCampaignTable.createSql());

        this.getWritableDatabase().execSQL(bannerAdHelper.dropSql());
        this.getWritableDatabase().execSQL(bannerAdHelper.createSql());

        this.getWritableDatabase().execSQL(interstitialImageAdTableHelper.dropSql());
        this.getWritableDatabase().execSQL(interstitialImageAdTableHelper.createSql());

        this.getWritableDatabase().execSQL(interstitialVideoAdTable.dropSql());
        this.getWritableDatabase().execSQL(interstitialVideoAdTable.createSql());

        this.getWritableDatabase().execSQL(advertizerTable.dropSql());
        this.getWritableDatabase().execSQL(advertizerTable.createSql());

    }

    /**
     * Selects UPGRADE; the per-version steps used with it are in upgrade below.
     */
    @Override
    public UpgradeStrategy getUpgradeStrategy() {
        return UpgradeStrategy.UPGRADE;
    }

    /**
     * The checks are separate ifs, not else-ifs, so steps accumulate, and their order matters: the
     * version 8 step alters AdCampaign, which the version 7 step creates.
     */
    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // remove rows sharing the same unique id
        if(oldVersion < 2) {
            removeDuplicateRows(db);
        }

        if(oldVersion < 3) {
            // Needs the context to read the bundled JSON, the export folder and the preferences.
            DatabaseMigrations.migrateContentAndScores(db, context);
        }

        if(oldVersion < 4) {
            DatabaseMigrations.addLastFullSizeColumn(db);
            DatabaseMigrations.addFreeChaptersColumn(db);
        }

        if(oldVersion < 5) {
            DatabaseMigrations.addPrepackagedPositionColumn(db, context);
        }

        if(oldVersion < 6) {
            DatabaseMigrations.addContentPositionColumn(db, context);
            DatabaseMigrations.resetChapterPurchases(db);
        }

        if(oldVersion < 7) {
            DatabaseMigrations.createAdTables(db);
            DatabaseMigrations.addPlayerPowerColumns(db);
        }

        if(oldVersion < 8) {
            DatabaseMigrations.addAdmobEnabledColumn(db);
            DatabaseMigrations.addThemeDateColumns(db);
        }

        if(oldVersion < 9) {
            // Last step; its bound matches the version 9 given by AppDatabaseFactory.
            DatabaseMigrations.addLicenseColumns(db);
        }

    }
}
