/*
 * Maps rows of the Theme table to Chapter objects and back, for storm's TableHelper contract. Nine
 * columns pair with fields in a fixed order: _id with chapterId, ORDERINCONTENT with position,
 * TITLE with title, IDCONTENT with lastUpdated, UNIQUEID with thumbnailUrl, CONTENTUID with
 * subtitle, INAPPCODE with slug, ENDDATE with endText and STARTDATE with startText. fromCursor
 * reads that order by position, and toContentValues and applyFilter use the column names.
 * getRowValues, getDefaultValues and bindRowValues pass whole rows as string arrays indexed by the
 * enum order. ThemeDao creates an instance of this helper for its work.
 */
package com.pelrotia.app.francais4e.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.francais4e.model.Chapter;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

/**
 * Table helper for the Theme table, mapping its rows to {@link com.pelrotia.app.francais4e.model.Chapter}.
 */
public class ThemeTableHelper extends TableHelper {

  /**
   * The declaration order here is the order getColumns returns, and the index that every
   * string-array slot and bind parameter uses. Reordering constants without changing the row
   * methods would shift values into the wrong columns.
   */
  public static enum ThemeColumn implements Column {
 _id,  ORDERINCONTENT , TITLE , IDCONTENT ,  UNIQUEID ,  CONTENTUID ,
    INAPPCODE ,  ENDDATE ,  STARTDATE ;

    @Override
    public String asc() {
      // Builds an ordering fragment such as "TITLE ASC" from the constant name.
      return name() + " ASC";
    }

    @Override
    public String desc() {
      return name() + " DESC";
    }

  };

  @Override
  public Column getIdCol() {
    return ThemeColumn._id;
  }

  @Override
  public long getId(Object entity) {
    // The cast is unchecked: any entity that is not a Chapter throws ClassCastException here and
    // in setId, buildFilter and getEditableValues.
    return extractId((Chapter) entity);
  }

  @Override
  public void setId(Object entity, long id) {
    assignId((Chapter) entity, id);
  }

  @Override
  public Object newInstance(Cursor c) {
    return fromCursor(c);
  }

    @Override
    public String getTableName() {
        return "Theme";
    }

    @Override
    public String createSql() {
        // Only _id, ORDERINCONTENT and IDCONTENT are NOT NULL; the six TEXT columns accept null,
        // matching the String fields they hold.
        return "CREATE TABLE IF NOT EXISTS Theme("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "ORDERINCONTENT INTEGER NOT NULL,"
                + "TITLE TEXT,"
                + "IDCONTENT INTEGER NOT NULL,"
                + "UNIQUEID TEXT,"
                + "CONTENTUID TEXT,"
                + "INAPPCODE TEXT,"
                + "ENDDATE TEXT,"
                + "STARTDATE TEXT)";
    }

  @Override
  public String dropSql() {
    // Uses getTableName, which names the same Theme table that createSql creates.
    return "DROP TABLE IF EXISTS " + getTableName();
  }

  @Override
  public String upgradeSql(int oldVersion, int newVersion) {
    // Gives null for every pair of old and new versions.
    return null;
  }

  @Override
  public Column[] getColumns() {
    return ThemeColumn.values();
  }

  /**
   * The row id comes from getChapterId, while assignId writes setChapterId; both sides are used by
   * the base class for inserts and updates.
   */
  public long extractId(Chapter chapter) {
    return chapter.getChapterId();
  }

  public Chapter fromCursor(Cursor c) {
    Chapter theme = new Chapter();
    int i = 0;
    // Positions run from 0 to 8 in the table's declared order, so the cursor must carry all nine
    // columns in that order. IDCONTENT, at position 3, is read as a long into lastUpdated.
    theme.setChapterId(c.getLong(i++));
    theme.setPosition(c.getInt(i++));
    theme.setTitle(c.getString(i++));
    theme.setLastUpdated(c.getLong(i++));
    theme.setThumbnailUrl(c.getString(i++));
    theme.setSubtitle(c.getString(i++));
    theme.setSlug(c.getString(i++));
    theme.setEndText(c.getString(i++));
    theme.setStartText(c.getString(i++));
    return theme;
  }

  public void assignId(Chapter theme, long id) {
    theme.setChapterId(id);
  }

  public Query applyFilter(Query q, Chapter filter) {
    // Each field is compared by != against a fresh Chapter and adds one equality condition when it
    // differs. For example, a filter that differs only in position, set to 2, yields a single
    // ORDERINCONTENT = 2 condition. A filter equal to the defaults adds nothing.
    Chapter defaultObj = new Chapter();
    if (filter.getChapterId() != defaultObj.getChapterId()) {
      q = q.eq(ThemeColumn._id,
          LongConverter.GET.toSql(filter.getChapterId()));
    }
    if (filter.getPosition() != defaultObj.getPosition()) {
      q = q.eq(ThemeColumn.ORDERINCONTENT,
          IntegerConverter.GET.toSql(filter.getPosition()));
    }
    if (filter.getTitle() != defaultObj.getTitle()) {
      q = q.eq(ThemeColumn.TITLE,
          StringConverter.GET.toSql(filter.getTitle()));
    }
    if (filter.getLastUpdated() != defaultObj.getLastUpdated()) {
      q = q.eq(ThemeColumn.IDCONTENT,
          LongConverter.GET.toSql(filter.getLastUpdated()));
    }
    if (filter.getThumbnailUrl() != defaultObj.getThumbnailUrl()) {
      q = q.eq(ThemeColumn.UNIQUEID,
          StringConverter.GET.toSql(filter.getThumbnailUrl()));
    }
    if (filter.getSubtitle() != defaultObj.getSubtitle()) {
      q = q.eq(ThemeColumn.CONTENTUID,
          StringConverter.GET.toSql(filter.getSubtitle()));
    }
    if (filter.getSlug() != defaultObj.getSlug()) {
      q = q.eq(ThemeColumn.INAPPCODE,
          StringConverter.GET.toSql(filter.getSlug()));
    }
    if (filter.getEndText() != defaultObj.getEndText()) {
      q = q.eq(ThemeColumn.ENDDATE,
          StringConverter.GET.toSql(filter.getEndText()));
    }
    if (filter.getStartText() != defaultObj.getStartText()) {
      q = q.eq(ThemeColumn.STARTDATE,
          StringConverter.GET.toSql(filter.getStartText()));
    }
    return q;
  }

  public ContentValues toContentValues(Chapter entity) {
    // All nine columns are put, _id included, so the entity's current id goes with the values.
    ContentValues values = new ContentValues();
     values.put("_id",
         entity.getChapterId());
     values.put("ORDERINCONTENT",
         entity.getPosition());
     values.put("TITLE",
         entity.getTitle());
     values.put("IDCONTENT",
         entity.getLastUpdated());
     values.put("UNIQUEID",
         entity.getThumbnailUrl());
     values.put("CONTENTUID",
         entity.getSubtitle());
     values.put("INAPPCODE",
         entity.getSlug());
     values.put("ENDDATE",
         entity.getEndText());
     values.put("STARTDATE",
         entity.getStartText());
    return values;
  }

  @Override
  public Query buildFilter(Query q, Object filterObj) {
    return applyFilter(q, (Chapter) filterObj);
  }

  @Override
  public ContentValues getEditableValues(Object entity) {
    return toContentValues((Chapter) entity);
  }

  @Override
  public String[] getRowValues(Cursor cursor) {
    // Each column is found by name, so cursor column order does not matter here, unlike in
    // fromCursor. A missing column (index -1) gets the default string for its slot.
    String[] values = new String[getColumns().length];
    String[] defaults = getDefaultValues();
    int columnIndex;
    columnIndex = cursor.getColumnIndex("_id");
    values[0] = columnIndex < 0 ? defaults[0] : LongConverter.GET.toString(getLongOrNull(cursor, columnIndex));
    columnIndex = cursor.getColumnIndex("ORDERINCONTENT");
    // ORDERINCONTENT uses IntegerConverter and IDCONTENT below uses LongConverter, matching the
    // field types read in fromCursor.
    values[1] = columnIndex < 0 ? defaults[1] : IntegerConverter.GET.toString(getIntOrNull(cursor, columnIndex));
    columnIndex = cursor.getColumnIndex("TITLE");
    values[2] = columnIndex < 0 ? defaults[2] : StringConverter.GET.toString(getStringOrNull(cursor, columnIndex));
    columnIndex = cursor.getColumnIndex("IDCONTENT");
    values[3] = columnIndex < 0 ? defaults[3] : LongConverter.GET.toString(getLongOrNull(cursor, columnIndex));
    columnIndex = cursor.getColumnIndex("UNIQUEID");
    values[4] = columnIndex < 0 ? defaults[4] : StringConverter.GET.toString(getStringOrNull(cursor, columnIndex));
    columnIndex = cursor.getColumnIndex("CONTENTUID");
    values[5] = columnIndex < 0 ? defaults[5] : StringConverter.GET.toString(getStringOrNull(cursor, columnIndex));
    columnIndex = cursor.getColumnIndex("INAPPCODE");
    values[6] = columnIndex < 0 ? defaults[6] : StringConverter.GET.toString(getStringOrNull(cursor, columnIndex));
    columnIndex = cursor.getColumnIndex("ENDDATE");
    values[7] = columnIndex < 0 ? defaults[7] : StringConverter.GET.toString(getStringOrNull(cursor, columnIndex));
    columnIndex = cursor.getColumnIndex("STARTDATE");
    values[8] = columnIndex < 0 ? defaults[8] : StringConverter.GET.toString(getStringOrNull(cursor, columnIndex));
    return values;
  }

  @Override
  public String[] getDefaultValues() {
    String[] values = new String[getColumns().length];
    // Each default makes a round trip through toSql and toString, which gives it the same string
    // form as getRowValues output, so defaults and cursor values can fill one array.
    Chapter def = new Chapter();
     values[0] = LongConverter.GET.toString(LongConverter.GET.toSql(def.getChapterId()));
     values[1] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(def.getPosition()));
     values[2] = StringConverter.GET.toString(StringConverter.GET.toSql(def.getTitle()));
     values[3] = LongConverter.GET.toString(LongConverter.GET.toSql(def.getLastUpdated()));
     values[4] = StringConverter.GET.toString(StringConverter.GET.toSql(def.getThumbnailUrl()));
     values[5] = StringConverter.GET.toString(StringConverter.GET.toSql(def.getSubtitle()));
     values[6] = StringConverter.GET.toString(StringConverter.GET.toSql(def.getSlug()));
     values[7] = StringConverter.GET.toString(StringConverter.GET.toSql(def.getEndText()));
     values[8] = StringConverter.GET.toString(StringConverter.GET.toSql(def.getStartText()));
    return values;
  }

  @Override
  public void bindRowValues(DatabaseUtils.InsertHelper ih, String[] values) {
    // Each block tests values[i], then ++i yields the 1-based bind parameter and values[i - 1]
    // reads the same slot. Tracing it, slot 0 binds parameter 1 as a long, slot 3 binds parameter
    // 4 as a long and slot 8 binds parameter 9 as a string. Null slots bind NULL.
    int i = 0;
    if (values[i] == null) {
      ih.bindNull(++i);
    } else {
      ih.bind(++i, LongConverter.GET.fromString(values[i - 1]));
    }
    if (values[i] == null) {
      ih.bindNull(++i);
    } else {
      ih.bind(++i, IntegerConverter.GET.fromString(values[i - 1]));
    }
    if (values[i] == null) {
      ih.bindNull(++i);
    } else {
      ih.bind(++i, StringConverter.GET.fromString(values[i - 1]));
    }
    if (values[i] == null) {
      ih.bindNull(++i);
    } else {
      // IDCONTENT is bound as a long, matching the LongConverter used for it in getRowValues.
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
      ih.bind(++i, StringConverter.GET.fromString(values[i - 1]));
    }
    if (values[i] == null) {
      ih.bindNull(++i);
    } else {
      ih.bind(++i, StringConverter.GET.fromString(values[i - 1]));
    }
    if (values[i] == null) {
      ih.bindNull(++i);
    } else {
      ih.bind(++i, StringConverter.GET.fromString(values[i - 1]));
    }
    if (values[i] == null) {
      ih.bindNull(++i);
    } else {
      ih.bind(++i, StringConverter.GET.fromString(values[i - 1]));
    }
  }

}
