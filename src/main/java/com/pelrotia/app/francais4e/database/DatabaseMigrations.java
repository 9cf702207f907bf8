/*
 * Holds the schema and data steps that AppDatabaseHelper.upgrade calls by old version. Most steps
 * are ALTER TABLE or CREATE TABLE IF NOT EXISTS statements wrapped in a try that logs SQLException
 * and moves on, so a column or table that already exists does not abort the upgrade; where several
 * statements share one try, a failure stops the rest of that group. migrateContentAndScores is the
 * one data step: it takes the content id from the bundled JSON, saves it in preferences, renames
 * the export folder, tags every Content and Theme row and rebuilds Score.
 */
package com.pelrotia.app.francais4e.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.model.Session2;
import com.pelrotia.app.francais4e.database2.ScoreTableHelper;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.FileUtils;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.json.JsonConfigImporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseMigrations {

    /**
     * Named after AppDatabaseHelper, so these logs share that class's tag.
     */
    private static final String TAG = AppDatabaseHelper.class.getName();

    /**
     * Step 4. SQLite only accepts a NOT NULL column in ALTER TABLE ADD COLUMN when it has a
     * non-null default; existing rows get -1.
     */
    public static void addLastFullSizeColumn(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE Content ADD COLUMN LASTFULLSIZE INTEGER NOT NULL DEFAULT -1;");
        }
        catch (SQLException ex) {
            Logger.errorWithThrowable(TAG, "Error while adding colomn lastfullsize to content", ex);
        }
    }

    /**
     * Step 3. The order matters, because contentId from the JSON step feeds the folder rename, the
     * Content and Theme updates and every rebuilt score row.
     */
    public static void migrateContentAndScores(SQLiteDatabase db, Context context) {

        // migrate the content and scores
        AppPreferences preferences = AppPreferences.getInstance(context);
        // If the JSON step fails, contentId keeps this initial value for every later step.
        String contentId = "";

        //get json package
        try {
            JSONObject json = JsonConfigImporter.readJson(context.getResources().openRawResource(R.raw.json));
            JSONArray contents = json.getJSONArray("contents");

            // Only the first entry of contents is used; an empty array throws JSONException, which
            // is logged.
            contentId = contents.getJSONObject(0).getString("id");
            preferences.setContentUid(contentId);
        }
        catch (JSONException e)
        {
            Logger.errorWithThrowable(TAG, "Error while parsing json", e);
        }


        // rename the single content folder to the content id
        String rootSourcePath = FileUtils.getExportPath(context);
        File rootFile = new File(rootSourcePath);
        // The rename happens only when the export root is a directory with exactly one entry: a
        // lone folder root/x becomes root/<contentId>, and with zero or several entries nothing
        // moves.
        if (rootFile.isDirectory()) {

            String[] contentList = rootFile.list();
            if(contentList.length == 1)
            {
                File contentFile = new File(rootSourcePath + File.separator +  contentList[0]);
                File newContentFile = new File(rootSourcePath + File.separator +  contentId);
                contentFile.renameTo(newContentFile);
            }
        }

        try {
            // Each new column has its own try, so one that already exists does not stop the
            // others.
            db.execSQL("ALTER TABLE Content ADD COLUMN DOWNLOADID INTEGER NOT NULL DEFAULT -1;");
        } catch (SQLException ex) {
            Logger.errorWithThrowable(TAG, "Error while adding colomn downloadid to content", ex);
        }

        try {
            db.execSQL("ALTER TABLE Content ADD COLUMN LASTFULL TEXT;");
        } catch (SQLException ex) {
            Logger.errorWithThrowable(TAG, "Error while adding colomn lastfull to content", ex);
        }

        try {
            db.execSQL("ALTER TABLE Content ADD COLUMN INSTALLED INTEGER NOT NULL DEFAULT 0;");
        } catch (SQLException ex) {
            Logger.errorWithThrowable(TAG, "Error while adding colomn installed to content", ex);
        }

        try {
            db.execSQL("ALTER TABLE Content ADD COLUMN UPDATEURL TEXT;");
        } catch (SQLException ex) {
            Logger.errorWithThrowable(TAG, "Error while adding colomn updateurl to content", ex);
        }

        try {
            db.execSQL("ALTER TABLE Content ADD COLUMN UNIQUEID TEXT;");
        } catch (SQLException ex) {
            Logger.errorWithThrowable(TAG, "Error while adding colomn uniqueid to content", ex);
        }

        try {
            db.execSQL("ALTER TABLE Content ADD COLUMN INAPPCODE TEXT;");
        } catch (SQLException ex) {
            Logger.errorWithThrowable(TAG, "Error while adding colomn inappcode to content", ex);
        }

        // move old content infos to new column
        String updateContentSql = "UPDATE Content SET UNIQUEID = ?, INSTALLED = 1";
        // No WHERE clause: every Content row gets this id and INSTALLED = 1. This statement is
        // outside any try, so an SQLException here leaves the method.
        db.execSQL(updateContentSql, new Object[]{contentId});

        try {
            db.execSQL("ALTER TABLE Theme ADD COLUMN CONTENTUID TEXT;");
        } catch (SQLException ex) {
            Logger.errorWithThrowable(TAG, "Error while adding colomn contentuid to theme", ex);
        }

        try {
            db.execSQL("ALTER TABLE Theme ADD COLUMN INAPPCODE TEXT;");
        } catch (SQLException ex) {
            Logger.errorWithThrowable(TAG, "Error while adding colomn inappcode to theme", ex);
        }

        // move old content infos to new column
        String updateThemeSql = "UPDATE Theme SET CONTENTUID = ?";
        // Likewise tags every Theme row with the content id.
        db.execSQL(updateThemeSql, new Object[]{contentId});


        // migrate the scores
        try {

            // move the old scores to a temp collection
            ScoreTableHelper newScoreTable = new ScoreTableHelper();
            List<Session2> scores = new ArrayList<Session2>();
            String selectQuery = "SELECT * FROM " + newScoreTable.getTableName();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {

                    Session2 session = new Session2();
                    session.setLabel(contentId);
                    // Reads by position: columns 2, 3 and 4 of the old row go to level, attempts
                    // and start time; columns 0 and 1 are not kept.
                    session.setLevel(cursor.getInt(2));
                    session.setAttempts(cursor.getInt(3));
                    session.setStartTime(cursor.getLong(4));
                    scores.add(session);

                } while (cursor.moveToNext());
            }

            // recreate the table and add new records
            db.execSQL(newScoreTable.dropSql());
            // The table is recreated from ScoreTableHelper's current definition.
            db.execSQL(newScoreTable.createSql());
            for (Session2 score : scores) {

                String sql = "INSERT INTO Score (CONTENTUID, LEVEL, POINTS, USERID)"
                        + " VALUES (?, ?, ?, ?)";
                // Maps the saved values: level to LEVEL, attempts to POINTS and start time to
                // USERID, with contentId in CONTENTUID, so an old row (a, b, 2, 15, 42) becomes
                // (contentId, 2, 15, 42).
                db.execSQL(sql, new Object[]{contentId, score.getLevel(), score.getAttempts(), score.getStartTime()});
            }
        }
        catch (SQLException ex) {
            // Any SQLException in the read, drop, create or inserts ends the score copy here and
            // is logged.
            Logger.errorWithThrowable(TAG, "Error while migrating score table", ex);
        }

    }

    /**
     * Step 4; existing rows get 0.
     */
    public static void addFreeChaptersColumn(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE Content ADD COLUMN FREECHAPTERS INTEGER NOT NULL DEFAULT 0;");
        }
        catch (SQLException ex) {
            Logger.errorWithThrowable(TAG, "Error while adding colomn freechapters to content", ex);
        }
    }

    /**
     * Step 5. The stored OBB_VERSION goes back to 0 before the column is added, and stays 0 even
     * if the ALTER fails.
     */
    public static void addPrepackagedPositionColumn(SQLiteDatabase db, Context context) {
        // reset the stored OBB version
        AppPreferences preferences = AppPreferences.getInstance(context);
        preferences.setInt("OBB_VERSION", 0);

        try {
            db.execSQL("ALTER TABLE Content ADD COLUMN PREPACKAGEDPOSITION INTEGER NOT NULL DEFAULT -1;");
        }
        catch (SQLException ex) {
            Logger.errorWithThrowable(TAG, "Error while adding colomn prepackagedPosition to content", ex);
        }
    }


    /**
     * Step 6, run after addContentPositionColumn: clears the purchased flag on every chapter row,
     * writing it as the text '0'.
     */
    public static void resetChapterPurchases(SQLiteDatabase db) {
        try {
            db.execSQL("UPDATE Chapter SET PURCHASED = '0'");
        }
        catch (SQLException ex) {
            Logger.errorWithThrowable(TAG, "Error while reseting purchased column of chapter", ex);
        }
    }

    /**
     * Step 6. Like step 5 it resets OBB_VERSION to 0 whether or not the ALTER succeeds; existing
     * rows get position 0.
     */
    public static void addContentPositionColumn(SQLiteDatabase db, Context context) {
        // reset the stored OBB version
        AppPreferences preferences = AppPreferences.getInstance(context);
        preferences.setInt("OBB_VERSION", 0);

        try {
            db.execSQL("ALTER TABLE Content ADD COLUMN POSITION INTEGER NOT NULL DEFAULT 0;");
        }
        catch (SQLException ex) {
            Logger.errorWithThrowable(TAG, "Error while adding colomn position to content", ex);
        }
    }

    /**
     * Step 7. IF NOT EXISTS leaves any existing table as it is, without adding missing columns;
     * each table has its own try, so one failure does not block the others. The Player columns at
     * the end share one try, so if COINSLEFT fails, COINSUSED is not added.
     */
    public static void createAdTables(SQLiteDatabase db) {

        try {
            // Among the NOT NULL columns other than _id only CONTESTID has a default, so inserts
            // must give ADVERTIZERID, INSTALLED and DOWNLOADID.
            db.execSQL("CREATE TABLE IF NOT EXISTS AdCampaign(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+
                    "ADVERTIZERID INTEGER NOT NULL,"+
                    "NAME TEXT,"+
                    "STARTDATE TEXT,"+
                    "ENDDATE TEXT,"+
                    "DATAURL TEXT,"+
                    "UPDATEURL TEXT,"+
                    "VERSION INTEGER,"+
                    "INSTALLED INTEGER NOT NULL," +
                    "DOWNLOADID INTEGER NOT NULL," +
                    "QUIZ TEXT," +
                    "CONTESTID INTEGER NOT NULL DEFAULT -1," +
                    "CONTESTJACKPOT TEXT," +
                    "CONTESTIMAGEURL TEXT," +
                    "CONTESTTERMOFSERVICEURL TEXT" +
                    ")");
        }
        catch (SQLException ex) {
            Logger.errorWithThrowable(TAG, "Error while creating AdCampaign table", ex);
        }

        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS Advertizer(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+
                    "NAME TEXT," +
                    "FACEBOOKURL TEXT," +
                    "GOOGLEPLUSURL TEXT," +
                    "TWITTERURL TEXT" +
                    ")");
        }
        catch (SQLException ex) {
            Logger.errorWithThrowable(TAG, "Error while creating Advertizer table", ex);
        }

        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS BannerAd(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+
                    "ADCAMPAIGNID INTEGER NOT NULL," +
                    "IMAGESMALL TEXT," +
                    "IMAGEMEDIUM TEXT," +
                    "IMAGELARGE TEXT," +
                    "URL TEXT," +
                    "CAPPING INTEGER NOT NULL," +
                    "DENSITY REAL NOT NULL," +
                    "CAPPINGLEFT INTEGER NOT NULL" +
                    ")");
        }
        catch (SQLException ex) {
            Logger.errorWithThrowable(TAG, "Error while creating BannerAd table", ex);
        }

        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS InterstitialImageAd(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+
                    "ADCAMPAIGNID INTEGER NOT NULL," +
                    "IMAGESMALL TEXT," +
                    "IMAGEMEDIUM TEXT," +
                    "IMAGELARGE TEXT," +
                    "URL TEXT," +
                    "DENSITY REAL NOT NULL," +
                    "CAPPING INTEGER NOT NULL," +
                    "CAPPINGLEFT INTEGER NOT NULL" +
                    ")");
        }
        catch (SQLException ex) {
            Logger.errorWithThrowable(TAG, "Error while creating InterstitialImageAd table", ex);
        }


        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS InterstitialVideoAd(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+
                    "ADCAMPAIGNID INTEGER NOT NULL," +
                    "URL TEXT," +
                    "VIDEO TEXT," +
                    "VIDEOURL TEXT," +
                    "MINIMUMPLAYBACK INTEGER NOT NULL," +
                    "PRESENTATION INTEGER NOT NULL," +
                    "CAPPING INTEGER NOT NULL," +
                    "CAPPINGLEFT INTEGER NOT NULL,"+
                    "PLAYED INTEGER NOT NULL" +
                    ")");
        }
        catch (SQLException ex) {
            Logger.errorWithThrowable(TAG, "Error while creating InterstitialVideoAd table", ex);
        }


        try {
            // SQLite accepts ADD without the COLUMN keyword; existing players get COINSLEFT 1 and
            // COINSUSED 0.
            db.execSQL("ALTER TABLE Player ADD COINSLEFT INTEGER NOT NULL DEFAULT 1;");
            db.execSQL("ALTER TABLE Player ADD COINSUSED INTEGER NOT NULL DEFAULT 0;");
        }
        catch (SQLException ex) {
            Logger.errorWithThrowable(TAG, "Error while adding colomns to player", ex);
        }
    }

    /**
     * Also step 7, after createAdTables. One try covers all three statements, so a failure skips
     * the remaining ones; existing players get 1 time power and 0 of the others.
     */
    public static void addPlayerPowerColumns(SQLiteDatabase db) {

        try {
            db.execSQL("ALTER TABLE Player ADD TIMEPOWERLEFT INTEGER NOT NULL DEFAULT 1;");
            db.execSQL("ALTER TABLE Player ADD SWITCHPOWERLEFT INTEGER NOT NULL DEFAULT 0;");
            db.execSQL("ALTER TABLE Player ADD JOKERPOWERLEFT INTEGER NOT NULL DEFAULT 0;");
        }
        catch (SQLException ex) {
            Logger.errorWithThrowable(TAG, "Error while adding colomns to player", ex);
        }
    }

    /**
     * Step 8; relies on the AdCampaign table created in step 7. Existing campaigns get 0.
     */
    public static void addAdmobEnabledColumn(SQLiteDatabase db) {

        try {
            db.execSQL("ALTER TABLE AdCampaign ADD ADMOBENABLED INTEGER NOT NULL DEFAULT 0;");
        }
        catch (SQLException ex) {
            Logger.errorWithThrowable(TAG, "Error while adding colomns to campaign", ex);
        }
    }

    /**
     * Step 8. Nullable text columns with no default, so existing themes hold null dates; if
     * ENDDATE fails, STARTDATE is not added.
     */
    public static void addThemeDateColumns(SQLiteDatabase db) {

        try {
            db.execSQL("ALTER TABLE Theme ADD ENDDATE TEXT;");
            db.execSQL("ALTER TABLE Theme ADD STARTDATE TEXT;");
        }
        catch (SQLException ex) {
            Logger.errorWithThrowable(TAG, "Error while adding colomns to theme", ex);
        }
    }

    /**
     * Step 9. Both columns are nullable text, null on existing rows, and a failure on the first
     * skips the second.
     */
    public static void addLicenseColumns(SQLiteDatabase db) {

        try {
            db.execSQL("ALTER TABLE Content ADD LICENSEEXPIRATION TEXT;");
            db.execSQL("ALTER TABLE Content ADD LICENSECODE TEXT;");
        }
        catch (SQLException ex) {
            Logger.errorWithThrowable(TAG, "Error while adding colomns to content", ex);
        }
    }

}
