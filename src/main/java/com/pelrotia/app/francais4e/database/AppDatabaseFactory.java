/*
 * Configures the storm database for the app: it lists the table helpers, names the database, gives
 * schema version 9 and hands out one shared DatabaseHelper. getInstance builds that helper once,
 * as an AppDatabaseHelper given the application context and a fresh factory of this class, and
 * returns the same object on later calls. The version here and the oldVersion checks in
 * AppDatabaseHelper.upgrade have to move together.
 */
package com.pelrotia.app.francais4e.database;

import android.content.Context;

import com.pelrotia.app.francais4e.database2.AdCampaignTable;
import com.pelrotia.app.francais4e.database2.AdvertizerTable;
import com.pelrotia.app.francais4e.database2.BannerAdHelper;
import com.pelrotia.app.francais4e.database2.ChapterNoteHelper;
import com.pelrotia.app.francais4e.database2.ChapterTable;
import com.pelrotia.app.francais4e.database2.ContentTableHelper;
import com.pelrotia.app.francais4e.database2.ExerciceTableHelper;
import com.pelrotia.app.francais4e.database2.InterstitialImageAdTableHelper;
import com.pelrotia.app.francais4e.database2.InterstitialVideoAdTable;
import com.pelrotia.app.francais4e.database2.PlayerTable;
import com.pelrotia.app.francais4e.database2.QuestionTable;
import com.pelrotia.app.francais4e.database2.ScoreTableHelper;
import com.pelrotia.app.francais4e.database2.ThemeStarsTableHelper;
import com.pelrotia.app.francais4e.database2.ThemeTableHelper;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.api.DatabaseFactory;

public class AppDatabaseFactory implements DatabaseFactory {

    /**
     * Shared helper; null until the first getInstance call, then reused for the life of the
     * process.
     */
    private static DatabaseHelper instance;

    /**
     * One helper per table, fourteen in all, built once and returned as the same array by every
     * getTableHelpers call.
     */
    private static final TableHelper[] tableHelpers = {

            new ExerciceTableHelper(),
            new ScoreTableHelper(),
            new ChapterTable(),
            new ContentTableHelper(),
            new InterstitialImageAdTableHelper(),
            new BannerAdHelper(),
            new ChapterNoteHelper(),
            new InterstitialVideoAdTable(),
            new PlayerTable(),
            new QuestionTable(),
            new ThemeTableHelper(),
            new AdCampaignTable(),
            new AdvertizerTable(),
            new ThemeStarsTableHelper()
    };

    /**
     * Private, so factories are only created inside getInstance.
     */
    private AppDatabaseFactory() {
        // empty
    }

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabaseFactory.class) {
                // Second null check inside the lock, so two threads that both saw null do not
                // build two helpers.
                if (instance == null) {

                    // The application context outlives any activity the caller may have passed in.
                    instance = new AppDatabaseHelper(context.getApplicationContext(), new AppDatabaseFactory());
                }
            }
        }
        return instance;
    }

    @Override
    public TableHelper[] getTableHelpers() {
        return tableHelpers;
    }

    @Override
    public String getName() {
        return "IToochDb";
    }

    @Override
    public int getVersion() {
        // Raising this number needs a matching oldVersion step in AppDatabaseHelper.upgrade, whose
        // last step runs for oldVersion below 9.
        return 9;
    }


}
