/*
 * Maps rows of the ThemeStars table to Subject objects and back, for storm's TableHelper contract,
 * pairing _id with subjectId, TH_UID with name and NB_STARS with sortOrder. fromCursor reads by
 * position, while toContentValues and applyFilter write by column name. The string-array methods
 * getRowValues, getDefaultValues and bindRowValues all use the enum's three-column order. A column
 * change must be made in each of them and in the CREATE statement.
 */
package com.pelrotia.app.francais4e.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.francais4e.model.Subject;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

/**
 * Table helper for the ThemeStars table, mapping its rows to {@link com.pelrotia.app.francais4e.model.Subject}.
 */
public class ThemeStarsTableHelper extends TableHelper {

  /**
   * The declaration order fixes the array indexes and the 1-based bind parameters that the row
   * methods use.
   */
  public static enum ThemeStarsColumn implements Column {
 _id,  TH_UID , NB_STARS ;

    @Override
    public String asc() {
      return name() + " ASC";
    }

    @Override
    public String desc() {
      return name() + " DESC";
    }

  };

  @Override
  public Column getIdCol() {
    return ThemeStarsColumn._id;
  }

  @Override
  public long getId(Object entity) {
    // The cast is unchecked, so any entity that is not a Subject throws ClassCastException here
    // and in the other Object-taking overrides.
    return extractId((Subject) entity);
  }

  @Override
  public void setId(Object entity, long id) {
    assignId((Subject) entity, id);
  }

  @Override
  public Object newInstance(Cursor c) {
    return fromCursor(c);
  }

    @Override
    public String getTableName() {
        return "ThemeStars";
    }

    @Override
    public String createSql() {
        // NB_STARS is NOT NULL, while TH_UID may hold null.
        return "CREATE TABLE IF NOT EXISTS ThemeStars("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "TH_UID TEXT,"
                + "NB_STARS INTEGER NOT NULL)";
    }

  @Override
  public String dropSql() {
    return "DROP TABLE IF EXISTS " + getTableName();
  }

  @Override
  public String upgradeSql(int oldVersion, int newVersion) {
    return null;
  }

  @Override
  public Column[] getColumns() {
    return ThemeStarsColumn.values();
  }

  public long extractId(Subject themeStars) {
    return themeStars.getSubjectId();
  }

  /**
   * Columns are read by position 0, 1 and 2, so the cursor must list _id, TH_UID and NB_STARS
   * first and in that order.
   */
  public Subject fromCursor(Cursor c) {
      Subject themeStars = new Subject();
    int i = 0;
      themeStars.setSubjectId(c.getLong(i++));
      themeStars.setName(c.getString(i++));
      themeStars.setSortOrder(c.getInt(i++));
    return themeStars;
  }

  public void assignId(Subject conTask, long id) {
    conTask.setSubjectId(id);
  }

  public Query applyFilter(Query q, Subject filter) {
    // Only fields that differ, by !=, from a fresh Subject add an equality condition. A filter
    // equal to the defaults returns q with no condition added.
    Subject defaultObj = new Subject();
    if (filter.getSubjectId() != defaultObj.getSubjectId()) {
      q = q.eq(ThemeStarsColumn._id,
          LongConverter.GET.toSql(filter.getSubjectId()));
    }
    if (filter.getName() != defaultObj.getName()) {
      q = q.eq(ThemeStarsColumn.TH_UID,
          StringConverter.GET.toSql(filter.getName()));
    }
    if (filter.getSortOrder() != defaultObj.getSortOrder()) {
      q = q.eq(ThemeStarsColumn.NB_STARS,
              IntegerConverter.GET.toSql(filter.getSortOrder()));
    }
    return q;
  }

  public ContentValues toContentValues(Subject entity) {
    // _id is included, so the entity's current id is written with the row.
    ContentValues values = new ContentValues();
     values.put("_id",
         entity.getSubjectId());
     values.put("TH_UID",
         entity.getName());
     values.put("NB_STARS",
             entity.getSortOrder());
    return values;
  }

  @Override
  public Query buildFilter(Query q, Object filterObj) {
    return applyFilter(q, (Subject) filterObj);
  }

  @Override
  public ContentValues getEditableValues(Object entity) {
    return toContentValues((Subject) entity);
  }

  @Override
  public String[] getRowValues(Cursor cursor) {
    String[] values = new String[getColumns().length];
    // A column the cursor lacks (index -1) takes the default string for that slot instead of a
    // cursor value.
    String[] defaults = getDefaultValues();
    int columnIndex;
    columnIndex = cursor.getColumnIndex("_id");
    values[0] = columnIndex < 0 ? defaults[0] : LongConverter.GET.toString(getLongOrNull(cursor, columnIndex));
    columnIndex = cursor.getColumnIndex("TH_UID");
    values[1] = columnIndex < 0 ? defaults[1] : StringConverter.GET.toString(getStringOrNull(cursor, columnIndex));
    columnIndex = cursor.getColumnIndex("NB_STARS");
    values[2] = columnIndex < 0 ? defaults[2] : IntegerConverter.GET.toString(getIntOrNull(cursor, columnIndex));
    return values;
  }

  @Override
  public String[] getDefaultValues() {
    String[] values = new String[getColumns().length];
    // Defaults pass through toSql and then toString, so they share the string form that
    // getRowValues gives.
    Subject def = new Subject();
     values[0] = LongConverter.GET.toString(LongConverter.GET.toSql(def.getSubjectId()));
     values[1] = StringConverter.GET.toString(StringConverter.GET.toSql(def.getName()));
     values[2] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(def.getSortOrder()));
    return values;
  }

  @Override
  public void bindRowValues(DatabaseUtils.InsertHelper ih, String[] values) {
    // The pre-increment makes the bind index 1-based, while values[i - 1] reads the slot just
    // tested. Slot 0 binds parameter 1 and slot 2 binds parameter 3; null slots bind NULL.
    int i = 0;
    if (values[i] == null) {
      ih.bindNull(++i);
    } else {
      ih.bind(++i, LongConverter.GET.fromString(values[i - 1]));
    }
    if (values[i] == null) {
      ih.bindNull(++i);
    } else {
      ih.bind(++i, StringConverter.GET.fromString(values[i - 1]));
    }
    if (values[i] == null) {
      ih.bindNull(++i);
    } else {
      ih.bind(++i, IntegerConverter.GET.fromString(values[i - 1]));
    }
  }

}
