/*
 * Uses only the inherited SQLiteDao operations on Advertiser rows through the AdvertizerTable
 * helper, in the database from AppDatabaseFactory, and adds no queries of its own.
 */
package com.pelrotia.app.francais4e.dao;

import android.content.Context;

import com.pelrotia.app.francais4e.database.AppDatabaseFactory;
import com.pelrotia.app.francais4e.database2.AdvertizerTable;
import com.pelrotia.app.francais4e.model.Advertiser;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

public class ItemDao extends SQLiteDao<Advertiser> {
    public ItemDao(Context ctx) {
        super(ctx);
    }

    @Override
    public DatabaseHelper getDbHelper(Context ctx) {
        return AppDatabaseFactory.getInstance(ctx);
    }

    @Override
    public TableHelper<Advertiser> getTableHelper() {
        return new AdvertizerTable();
    }
}
