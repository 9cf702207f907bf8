/*
 * Maps Category objects to rows of a SQLite table named Chapter for the storm TableHelper
 * framework, which calls the overridden hooks with untyped objects that are cast to Category. Rows
 * come back either as Category objects, read by position in readChapter, or as string literals per
 * column, read by name in getRowValues and written back through bindRowValues. Every per-column
 * step uses the same ten columns in the same order: the ChapterColumn enum, the CREATE TABLE
 * statement, the literal arrays and the bind positions. Adding, removing or reordering a column
 * means changing all of them together.
 */
package com.pelrotia.app.francais4e.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.francais4e.model.Category;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.BooleanConverter;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

public class ChapterTable extends TableHelper {

    /**
     * The declaration order must match the column order in createSql(), because readChapter reads
     * by cursor position and getColumns() sizes the literal arrays from values().
     */
    public enum ChapterColumn implements Column {
        _id,
        ORDERINTHEME,
        TITLE,
        PROGRESSION,
        HELPHTMLFILENAME,
        UNLOCKED,
        PURCHASED,
        IDTHEME,
        UNIQUEID,
        PARENTUNIQUEID;

        /**
         * Builds an ORDER BY fragment from the constant's name, so TITLE.asc() gives "TITLE ASC"
         * and TITLE.desc() gives "TITLE DESC".
         */
        @Override
        public String asc() {
            return name() + " ASC";
        }

        @Override
        public String desc(){
            return name() + " DESC";
        }
    }

    public ChapterTable(){
    }

    /**
     * The framework passes the example object untyped. Anything other than a Category (null aside)
     * fails the cast with a ClassCastException before any filtering happens.
     */
    @Override
    public Query buildFilter(Query query, Object filterBy) {
        return filterBy(query, (Category) filterBy);
    }

    public long idOf(Category row) {
        return row.getId();
    }

    /* Columns are read by position, in the order of createSql() */
    public Category readChapter(Cursor c) {
        Category row = new Category();
        row.setId(c.getLong(0));
        row.setLevel(c.getInt(1));
        row.setName(c.getString(2));
        row.setLegacyLevel(c.getInt(3));
        row.setDescription(c.getString(4));
        // Only a stored 1 gives true. Any other integer, such as 0 or 2, reads as false, which
        // matches the 1/0 written by toContentValues.
        row.setPremium(c.getInt(5) == 1);
        row.setLocked(c.getInt(6) == 1);
        row.setTimestamp(c.getLong(7));
        row.setImageName(c.getString(8));
        row.setThumbnailName(c.getString(9));
        return row;
    }

    /* Adds an equality condition for every field that differs from a fresh instance */
    public Query filterBy(Query q, Category filterBy) {
        // A fresh Category supplies the baseline, so a field left at its initial value adds no
        // condition. A filter equal to a fresh instance returns the query unchanged and matches
        // every row. Each condition is chained with eq, so all the chosen fields must match.
        Category defaults = new Category();
        if (filterBy.getId() != defaults.getId()) {
            q = q.eq(ChapterColumn._id, LongConverter.GET.toSql(filterBy.getId()));
        }
        if (filterBy.getLevel() != defaults.getLevel()) {
            q = q.eq(ChapterColumn.ORDERINTHEME, IntegerConverter.GET.toSql(filterBy.getLevel()));
        }
        if (filterBy.getName() != defaults.getName()) {
            q = q.eq(ChapterColumn.TITLE, StringConverter.GET.toSql(filterBy.getName()));
        }
        if (filterBy.getLegacyLevel() != defaults.getLegacyLevel()) {
            q = q.eq(ChapterColumn.PROGRESSION, IntegerConverter.GET.toSql(filterBy.getLegacyLevel()));
        }
        if (filterBy.getDescription() != defaults.getDescription()) {
            q = q.eq(ChapterColumn.HELPHTMLFILENAME, StringConverter.GET.toSql(filterBy.getDescription()));
        }
        // The premium flag is stored in UNLOCKED and the locked flag in PURCHASED; the same
        // pairing is used in readChapter, toContentValues and getRowValues.
        if (filterBy.isPremium() != defaults.isPremium()) {
            q = q.eq(ChapterColumn.UNLOCKED, BooleanConverter.GET.toSql(filterBy.isPremium()));
        }
        if (filterBy.isLocked() != defaults.isLocked()) {
            q = q.eq(ChapterColumn.PURCHASED, BooleanConverter.GET.toSql(filterBy.isLocked()));
        }
        if (filterBy.getTimestamp() != defaults.getTimestamp()) {
            q = q.eq(ChapterColumn.IDTHEME, LongConverter.GET.toSql(filterBy.getTimestamp()));
        }
        if (filterBy.getImageName() != defaults.getImageName()) {
            q = q.eq(ChapterColumn.UNIQUEID, StringConverter.GET.toSql(filterBy.getImageName()));
        }
        if (filterBy.getThumbnailName() != defaults.getThumbnailName()) {
            q = q.eq(ChapterColumn.PARENTUNIQUEID, StringConverter.GET.toSql(filterBy.getThumbnailName()));
        }

        return q;
    }

    @Override
    public String createSql() {
        // IF NOT EXISTS makes this statement a no-op when the table is already present, so it can
        // run on every open. The eight INTEGER columns, including the id, are NOT NULL, while the
        // four TEXT columns accept NULL.
        String sql = "CREATE TABLE IF NOT EXISTS Chapter(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "ORDERINTHEME INTEGER NOT NULL," +
                "TITLE TEXT," +
                "PROGRESSION INTEGER NOT NULL," +
                "HELPHTMLFILENAME TEXT," +
                "UNLOCKED INTEGER NOT NULL," +
                "PURCHASED INTEGER NOT NULL," +
                "IDTHEME INTEGER NOT NULL," +
                "UNIQUEID TEXT," +
                "PARENTUNIQUEID TEXT" +
                ")";
        return sql;
    }

    /**
     * Returns all ten enum constants. Its length sizes the arrays in getDefaultValues and
     * getRowValues, so the enum's size fixes how many literals each row carries.
     */
    public Column[] getColumns(){
        return ChapterColumn.values();
    }

    /**
     * Converts each field of a fresh Category to its SQL form and then to a string, giving one
     * literal per column in enum order. getRowValues uses these literals for any column its cursor
     * lacks.
     */
    public String[] getDefaultValues(){
        String[] literals = new String[getColumns().length];
        Category defaults = new Category();
        literals[0] = LongConverter.GET.toString(LongConverter.GET.toSql((defaults.getId())));
        literals[1] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql((defaults.getLevel())));
        literals[2] = StringConverter.GET.toString(StringConverter.GET.toSql((defaults.getName())));
        literals[3] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql((defaults.getLegacyLevel())));
        literals[4] = StringConverter.GET.toString(StringConverter.GET.toSql((defaults.getDescription())));
        literals[5] = BooleanConverter.GET.toString(BooleanConverter.GET.toSql((defaults.isPremium())));
        literals[6] = BooleanConverter.GET.toString(BooleanConverter.GET.toSql((defaults.isLocked())));
        literals[7] = LongConverter.GET.toString(LongConverter.GET.toSql((defaults.getTimestamp())));
        literals[8] = StringConverter.GET.toString(StringConverter.GET.toSql((defaults.getImageName())));
        literals[9] = StringConverter.GET.toString(StringConverter.GET.toSql((defaults.getThumbnailName())));
        return literals;
    }

    @Override
    public String upgradeSql(int oldVersion, int newVersion) {
        return null;
    }

    public String dropSql() {
        return "DROP TABLE IF EXISTS Chapter";
    }

    @Override
    public String getTableName() {
        return "Chapter";
    }

    @Override
    public Column getIdCol() {
        return ChapterColumn._id;
    }

    /**
     * Framework hook, presumably called after an insert returns a row id; it forwards to assignId,
     * which writes the id into the Category.
     */
    @Override
    public void setId(Object uncastInstance, long id) {
        assignId((Category) uncastInstance, id);
    }

    /**
     * Literal i is bound to parameter i + 1 because InsertHelper parameters count from 1. A null
     * literal binds SQL NULL, and a non-null one is parsed back with the same converter that
     * produced it in getRowValues.
     */
    @Override
    public void bindRowValues(DatabaseUtils.InsertHelper insertHelper, String[] literals) {
        if(literals[0]==null) insertHelper.bindNull(1);
        else insertHelper.bind(1, LongConverter.GET.fromString(literals[0]));
        if(literals[1]==null) insertHelper.bindNull(2);
        else insertHelper.bind(2, IntegerConverter.GET.fromString(literals[1]));
        if(literals[2]==null) insertHelper.bindNull(3);
        else insertHelper.bind(3, StringConverter.GET.fromString(literals[2]));
        if(literals[3]==null) insertHelper.bindNull(4);
        else insertHelper.bind(4, IntegerConverter.GET.fromString(literals[3]));
        if(literals[4]==null) insertHelper.bindNull(5);
        else insertHelper.bind(5, StringConverter.GET.fromString(literals[4]));
        if(literals[5]==null) insertHelper.bindNull(6);
        else insertHelper.bind(6, BooleanConverter.GET.fromString(literals[5]));
        if(literals[6]==null) insertHelper.bindNull(7);
        else insertHelper.bind(7, BooleanConverter.GET.fromString(literals[6]));
        if(literals[7]==null) insertHelper.bindNull(8);
        else insertHelper.bind(8, LongConverter.GET.fromString(literals[7]));
        if(literals[8]==null) insertHelper.bindNull(9);
        else insertHelper.bind(9, StringConverter.GET.fromString(literals[8]));
        if(literals[9]==null) insertHelper.bindNull(10);
        else insertHelper.bind(10, StringConverter.GET.fromString(literals[9]));
    }

    public void assignId(Category row, long id) {
        row.setId(id);
    }

    /**
     * Writes every column by name, including _id. The two booleans are stored as 1 or 0, so a
     * Category with premium true and locked false puts UNLOCKED=1 and PURCHASED=0.
     */
    public ContentValues toContentValues(Category row) {
        ContentValues values = new ContentValues();
        values.put("_id", row.getId());
        values.put("ORDERINTHEME", row.getLevel());
        values.put("TITLE", row.getName());
        values.put("PROGRESSION", row.getLegacyLevel());
        values.put("HELPHTMLFILENAME", row.getDescription());
        values.put("UNLOCKED", row.isPremium() ? 1 : 0);
        values.put("PURCHASED", row.isLocked() ? 1 : 0);
        values.put("IDTHEME", row.getTimestamp());
        values.put("UNIQUEID", row.getImageName());
        values.put("PARENTUNIQUEID", row.getThumbnailName());
        return values;
    }

    /**
     * Unlike readChapter, this method finds each column by name, so it also works with cursors
     * that project a subset or reorder the columns. For example, a cursor without TITLE gets
     * defaults[2] in slot 2, while every present column is read through the OrNull helpers and
     * stringified.
     */
    public String[] getRowValues(Cursor c) {
        String[] literals = new String[getColumns().length];
        String[] defaults = getDefaultValues();
        int colIdx;
        colIdx = c.getColumnIndex("_id");
        literals[0] = colIdx < 0 ? defaults[0] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
        colIdx = c.getColumnIndex("ORDERINTHEME");
        literals[1] = colIdx < 0 ? defaults[1] : IntegerConverter.GET.toString(getIntOrNull(c, colIdx));
        colIdx = c.getColumnIndex("TITLE");
        literals[2] = colIdx < 0 ? defaults[2] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex("PROGRESSION");
        literals[3] = colIdx < 0 ? defaults[3] : IntegerConverter.GET.toString(getIntOrNull(c, colIdx));
        colIdx = c.getColumnIndex("HELPHTMLFILENAME");
        literals[4] = colIdx < 0 ? defaults[4] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex("UNLOCKED");
        // The boolean columns are read as integers and passed to BooleanConverter.toString,
        // keeping the 1/0 storage form in the literal that bindRowValues later parses.
        literals[5] = colIdx < 0 ? defaults[5] : BooleanConverter.GET.toString(getIntOrNull(c, colIdx));
        colIdx = c.getColumnIndex("PURCHASED");
        literals[6] = colIdx < 0 ? defaults[6] : BooleanConverter.GET.toString(getIntOrNull(c, colIdx));
        colIdx = c.getColumnIndex("IDTHEME");
        literals[7] = colIdx < 0 ? defaults[7] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
        colIdx = c.getColumnIndex("UNIQUEID");
        literals[8] = colIdx < 0 ? defaults[8] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex("PARENTUNIQUEID");
        literals[9] = colIdx < 0 ? defaults[9] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        return literals;
    }

    /**
     * Framework hook for updates and inserts; it casts the row and returns the by-name values
     * built in toContentValues.
     */
    @Override
    public ContentValues getEditableValues(Object uncastRow) {
        return toContentValues((Category) uncastRow);
    }

    /**
     * Builds the object positionally, so the cursor must project the columns in createSql() order,
     * as a full-table query does.
     */
    @Override
    public Object newInstance(Cursor c) {
        return readChapter(c);
    }

    /**
     * Casts the row and returns its id from idOf.
     */
    @Override
    public long getId(Object uncastRow) {
        return idOf((Category) uncastRow);
    }

}
