/*
 * Maps rows of the Score table to Session2 objects and back, for the storm library's TableHelper
 * contract. The columns pair with fields as _id with sessionId, CONTENTUID with label, LEVEL with
 * level, POINTS with attempts and USERID with startTime, and every method keeps that five-column
 * order. fromCursor builds an entity by column position, while toContentValues and applyFilter go
 * the other way by column name. getRowValues, getDefaultValues and bindRowValues move a whole row
 * as strings. Changing a column therefore means editing the enum, the CREATE statement and each of
 * these methods together.
 */
package com.pelrotia.app.francais4e.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.francais4e.model.Session2;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

/**
 * Table helper for the Score table, mapping its rows to {@link com.pelrotia.app.francais4e.model.Session2}.
 */
public class ScoreTableHelper extends TableHelper {

  /**
   * The constant order is the column order: getColumns returns it, and the string arrays and bind
   * parameters below are indexed by it.
   */
  public static enum ScoreColumn implements Column {
 _id,  CONTENTUID ,
    LEVEL ,
    POINTS ,
    USERID ;

    @Override
    public String asc() {
      // Builds an ordering fragment such as "POINTS ASC" from the constant's name.
      return name() + " ASC";
    }

    @Override
    public String desc() {
      return name() + " DESC";
    }

  };

  @Override
  public Column getIdCol() {
    return ScoreColumn._id;
  }

  @Override
  public long getId(Object entity) {
    // The cast is unchecked, so any entity that is not a Session2 throws ClassCastException here,
    // as it does in setId, buildFilter and getEditableValues.
    return extractId((Session2) entity);
  }

  @Override
  public void setId(Object entity, long id) {
    assignId((Session2) entity, id);
  }

  @Override
  public Object newInstance(Cursor c) {
    return fromCursor(c);
  }

    @Override
    public String getTableName() {
        return "Score";
    }

    @Override
    public String createSql() {
        return "CREATE TABLE IF NOT EXISTS Score("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "CONTENTUID TEXT,"
                + "LEVEL INTEGER NOT NULL,"
                + "POINTS INTEGER NOT NULL,"
                + "USERID INTEGER NOT NULL)";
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
    return ScoreColumn.values();
  }

  public long extractId(Session2 score) {
    return score.getSessionId();
  }

  /**
   * Columns are read by position 0 to 4, so the cursor must hold them in the table's declared
   * order, as a full-row select on Score does. A cursor listing columns differently would fill the
   * wrong fields.
   */
  public Session2 fromCursor(Cursor c) {
    Session2 score = new Session2();
    int i = 0;
    score.setSessionId(c.getLong(i++));
    score.setLabel(c.getString(i++));
    score.setLevel(c.getInt(i++));
    score.setAttempts(c.getInt(i++));
    score.setStartTime(c.getLong(i++));
    return score;
  }

  public void assignId(Session2 score, long id) {
    score.setSessionId(id);
  }

  public Query applyFilter(Query q, Session2 filter) {
    // A fresh Session2 supplies the defaults. Each field whose value is != its default adds one
    // equality condition. For example, a filter that differs only in sessionId, set to 7, yields a
    // single _id = 7 condition.
    Session2 defaultObj = new Session2();
    if (filter.getSessionId() != defaultObj.getSessionId()) {
      q = q.eq(ScoreColumn._id,
          LongConverter.GET.toSql(filter.getSessionId()));
    }
    if (filter.getLabel() != defaultObj.getLabel()) {
      q = q.eq(ScoreColumn.CONTENTUID,
          StringConverter.GET.toSql(filter.getLabel()));
    }
    if (filter.getLevel() != defaultObj.getLevel()) {
      q = q.eq(ScoreColumn.LEVEL,
          IntegerConverter.GET.toSql(filter.getLevel()));
    }
    if (filter.getAttempts() != defaultObj.getAttempts()) {
      q = q.eq(ScoreColumn.POINTS,
          IntegerConverter.GET.toSql(filter.getAttempts()));
    }
    if (filter.getStartTime() != defaultObj.getStartTime()) {
      q = q.eq(ScoreColumn.USERID,
          LongConverter.GET.toSql(filter.getStartTime()));
    }
    return q;
  }

  public ContentValues toContentValues(Session2 entity) {
    // _id is put as well, so the id held by the entity travels with the other columns.
    ContentValues values = new ContentValues();
     values.put("_id",
         entity.getSessionId());
     values.put("CONTENTUID",
         entity.getLabel());
     values.put("LEVEL",
         entity.getLevel());
     values.put("POINTS",
         entity.getAttempts());
     values.put("USERID",
         entity.getStartTime());
    return values;
  }

  @Override
  public Query buildFilter(Query q, Object filterObj) {
    return applyFilter(q, (Session2) filterObj);
  }

  @Override
  public ContentValues getEditableValues(Object entity) {
    return toContentValues((Session2) entity);
  }

  @Override
  public String[] getRowValues(Cursor cursor) {
    // Each column is looked up by name. getColumnIndex gives -1 for a column the cursor lacks, and
    // that slot then takes the matching default string.
    String[] values = new String[getColumns().length];
    String[] defaults = getDefaultValues();
    int columnIndex;
    columnIndex = cursor.getColumnIndex("_id");
    values[0] = columnIndex < 0 ? defaults[0] : LongConverter.GET.toString(getLongOrNull(cursor, columnIndex));
    columnIndex = cursor.getColumnIndex("CONTENTUID");
    values[1] = columnIndex < 0 ? defaults[1] : StringConverter.GET.toString(getStringOrNull(cursor, columnIndex));
    columnIndex = cursor.getColumnIndex("LEVEL");
    values[2] = columnIndex < 0 ? defaults[2] : IntegerConverter.GET.toString(getIntOrNull(cursor, columnIndex));
    columnIndex = cursor.getColumnIndex("POINTS");
    values[3] = columnIndex < 0 ? defaults[3] : IntegerConverter.GET.toString(getIntOrNull(cursor, columnIndex));
    columnIndex = cursor.getColumnIndex("USERID");
    values[4] = columnIndex < 0 ? defaults[4] : LongConverter.GET.toString(getLongOrNull(cursor, columnIndex));
    return values;
  }

  @Override
  public String[] getDefaultValues() {
    String[] values = new String[getColumns().length];
    // Each default goes through toSql and then toString, so it has the same string form that
    // getRowValues produces from a cursor.
    Session2 def = new Session2();
     values[0] = LongConverter.GET.toString(LongConverter.GET.toSql(def.getSessionId()));
     values[1] = StringConverter.GET.toString(StringConverter.GET.toSql(def.getLabel()));
     values[2] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(def.getLevel()));
     values[3] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(def.getAttempts()));
     values[4] = LongConverter.GET.toString(LongConverter.GET.toSql(def.getStartTime()));
    return values;
  }

  @Override
  public void bindRowValues(DatabaseUtils.InsertHelper ih, String[] values) {
    // i names the array slot being checked, and ++i turns it into the 1-based bind parameter.
    // After that, values[i - 1] still reads the same slot: the first block checks values[0] and
    // binds parameter 1. Null entries bind SQL NULL.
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
    if (values[i] == null) {
      ih.bindNull(++i);
    } else {
      ih.bind(++i, IntegerConverter.GET.fromString(values[i - 1]));
    }
    if (values[i] == null) {
      ih.bindNull(++i);
    } else {
      ih.bind(++i, LongConverter.GET.fromString(values[i - 1]));
    }
  }

}
