/*
 * A DAO for Chapter entities, stored through ThemeTableHelper and opened on the database helper
 * that AppDatabaseFactory returns for the context.
 */
package com.pelrotia.app.francais4e.database2;

import android.content.Context;

import com.pelrotia.app.francais4e.database.AppDatabaseFactory;
import com.pelrotia.app.francais4e.model.Chapter;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

public class ThemeDao extends SQLiteDao<Chapter> {

  public ThemeDao(Context context) {
    super(context);
  }

  @Override
  public DatabaseHelper getDbHelper(Context context) {
    return AppDatabaseFactory.getInstance(context);
  }

  @Override
  public TableHelper getTableHelper() {
    // A new helper is created on each call; it holds no fields.
    return new ThemeTableHelper();
  }

}
