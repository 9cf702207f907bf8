/*
 * Maps Promotion objects to rows of the AdCampaign SQLite table for the Storm ORM, which calls the
 * Object-typed overrides at the bottom; each one casts and delegates to a typed method above. The
 * AdCampaignColumn enum order fixes a column's position: readCampaign reads the cursor by that
 * position, bindRowValues binds by it, and getRowValues, getDefaultValues and the rowValues arrays
 * index by it. Objects become ContentValues for writes, filter objects become equality clauses on
 * a Query, and getRowValues and bindRowValues move rows as string arrays. Adding, removing or
 * reordering a column means updating every one of these methods together.
 */
package com.pelrotia.app.francais4e.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.francais4e.model.Promotion;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.BooleanConverter;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

public class AdCampaignTable extends TableHelper {

    /**
     * Declaration order is the column order everywhere else: _id is index 0 (bind slot 1) and
     * ADMOBENABLED is index 15 (bind slot 16), matching createSql.
     */
    public enum AdCampaignColumn implements Column {
        _id,
        ADVERTIZERID,
        NAME,
        STARTDATE,
        ENDDATE,
        DATAURL,
        UPDATEURL,
        VERSION,
        INSTALLED,
        DOWNLOADID,
        QUIZ,
        CONTESTID,
        CONTESTJACKPOT,
        CONTESTIMAGEURL,
        CONTESTTERMOFSERVICEURL,
        ADMOBENABLED;

        /**
         * Returns "name ASC"
         */
        @Override
        public String asc() {
            return name() + " ASC";
        }

        /**
         * Returns "name DESC"
         */
        @Override
        public String desc() {
            return name() + " DESC";
        }
    }

    public AdCampaignTable() {
        super();
    }

    /**
     * The promotion id is the table's row id. getId reads it through this method and setId writes
     * it through assignId.
     */
    public long rowIdOf(Promotion object) {
        return object.getPromotionId();
    }

    /**
     * Reads by position, not by name, so the cursor must return all 16 columns in enum order, as a
     * SELECT of getColumns() would. A projection in any other order would fill fields with the
     * wrong columns without any error.
     */
    public Promotion readCampaign(Cursor c) {
        Promotion pub = new Promotion();
        pub.setPromotionId(c.getLong(0));
        pub.setAdCampaignId(c.getLong(1));
        pub.setName(c.getString(2));
        pub.setStartDate(c.getString(3));
        pub.setEndDate(c.getString(4));
        pub.setImageUrl(c.getString(5));
        pub.setLinkUrl(c.getString(6));
        pub.setRank(c.getInt(7));
        // Only a stored 1 gives true; 0, any other integer or NULL, which getInt reads as 0, gives
        // false.
        pub.setEnabled(c.getInt(8)==1);
        pub.setDownloadId(c.getLong(9));
        pub.setTitle(c.getString(10));
        pub.setPriority(c.getInt(11));
        pub.setTargetUrl(c.getString(12));
        pub.setIconUrl(c.getString(13));
        pub.setBannerUrl(c.getString(14));
        pub.setClickable(c.getInt(15)==1);
        return pub;
    }

    // Adds an equality clause for every field that differs from a fresh instance's default
    public Query applyFilter(Query query, Promotion filter) {
        // A fresh Promotion supplies each field's default value. A field adds an equality clause
        // only when the filter's value is not equal to that default by !=, so a filter can never
        // match a column against the default value itself. The clauses are chained in column
        // order.
        Promotion blankFilter = new Promotion();
        if (filter.getPromotionId() != blankFilter.getPromotionId()) {
            query = query.eq(AdCampaignColumn._id, LongConverter.GET.toSql(filter.getPromotionId()));
        }
        if (filter.getAdCampaignId() != blankFilter.getAdCampaignId()) {
            query = query.eq(AdCampaignColumn.ADVERTIZERID, LongConverter.GET.toSql(filter.getAdCampaignId()));
        }
        if (filter.getName() != blankFilter.getName()) {
            query = query.eq(AdCampaignColumn.NAME, StringConverter.GET.toSql(filter.getName()));
        }
        if (filter.getStartText() != blankFilter.getStartText()) {
            query = query.eq(AdCampaignColumn.STARTDATE, StringConverter.GET.toSql(filter.getStartText()));
        }
        if (filter.getEndText() != blankFilter.getEndText()) {
            query = query.eq(AdCampaignColumn.ENDDATE, StringConverter.GET.toSql(filter.getEndText()));
        }
        if (filter.getImageUrl() != blankFilter.getImageUrl()) {
            query = query.eq(AdCampaignColumn.DATAURL, StringConverter.GET.toSql(filter.getImageUrl()));
        }
        if (filter.getLinkUrl() != blankFilter.getLinkUrl()) {
            query = query.eq(AdCampaignColumn.UPDATEURL, StringConverter.GET.toSql(filter.getLinkUrl()));
        }
        if (filter.getRank() != blankFilter.getRank()) {
            query = query.eq(AdCampaignColumn.VERSION, IntegerConverter.GET.toSql(filter.getRank()));
        }
        // For a boolean this means only the value opposite to a new instance's default can be
        // filtered on.
        if (filter.isEnabled() != blankFilter.isEnabled()) {
            query = query.eq(AdCampaignColumn.INSTALLED, BooleanConverter.GET.toSql(filter.isEnabled()));
        }
        if (filter.getCampaignId() != blankFilter.getCampaignId()) {
            query = query.eq(AdCampaignColumn.DOWNLOADID, LongConverter.GET.toSql(filter.getCampaignId()));
        }
        if (filter.getTitle() != blankFilter.getTitle()) {
            query = query.eq(AdCampaignColumn.QUIZ, StringConverter.GET.toSql(filter.getTitle()));
        }
        if (filter.getPriority() != blankFilter.getPriority()) {
            query = query.eq(AdCampaignColumn.CONTESTID, IntegerConverter.GET.toSql(filter.getPriority()));
        }
        if (filter.getTargetUrl() != blankFilter.getTargetUrl()) {
            query = query.eq(AdCampaignColumn.CONTESTJACKPOT, StringConverter.GET.toSql(filter.getTargetUrl()));
        }
        if (filter.getIconUrl() != blankFilter.getIconUrl()) {
            query = query.eq(AdCampaignColumn.CONTESTIMAGEURL, StringConverter.GET.toSql(filter.getIconUrl()));
        }
        if (filter.getBannerUrl() != blankFilter.getBannerUrl()) {
            query = query.eq(AdCampaignColumn.CONTESTTERMOFSERVICEURL, StringConverter.GET.toSql(filter.getBannerUrl()));
        }
        if (filter.isClickable() != blankFilter.isClickable()) {
            query = query.eq(AdCampaignColumn.ADMOBENABLED, BooleanConverter.GET.toSql(filter.isClickable()));
        }
        return query;
    }

    public void assignId(Promotion object, long id) {
        object.setPromotionId(id);
    }

    /**
     * Keys are the literal column names from createSql. A renamed enum constant must also be
     * renamed here, or the write targets a column that does not exist.
     */
    public ContentValues toContentValues(Promotion pub) {
        ContentValues values = new ContentValues();
        // The id is written as well, so this value set carries whatever id the object currently
        // holds.
        values.put("_id", pub.getPromotionId());
        values.put("ADVERTIZERID", pub.getAdCampaignId());
        values.put("NAME", pub.getName());
        values.put("STARTDATE", pub.getStartText());
        values.put("ENDDATE", pub.getEndText());
        values.put("DATAURL", pub.getImageUrl());
        values.put("UPDATEURL", pub.getLinkUrl());
        values.put("VERSION", pub.getRank());
        // Booleans are stored as 1 or 0, the same encoding readCampaign turns back into true with
        // its ==1 test.
        values.put("INSTALLED", (pub.isEnabled() ? 1 : 0));
        values.put("DOWNLOADID", pub.getCampaignId());
        values.put("QUIZ", pub.getTitle());
        values.put("CONTESTID", pub.getPriority());
        values.put("CONTESTJACKPOT", pub.getTargetUrl());
        values.put("CONTESTIMAGEURL", pub.getIconUrl());
        values.put("CONTESTTERMOFSERVICEURL", pub.getBannerUrl());
        values.put("ADMOBENABLED", (pub.isClickable() ? 1 : 0));
        return values;
    }

    // *** the methods below this point are mechanical ***

    @Override
    public String getTableName() {
        return "AdCampaign";
    }

    @Override
    public Column getIdCol() {
        // The _id column is the key Storm uses through getId and setId.
        return AdCampaignColumn._id;
    }

    @Override
    public Column[] getColumns() {
        // Returns every constant in declaration order. Both getRowValues and getDefaultValues size
        // their arrays from this length, which is 16 here.
        return AdCampaignColumn.values();
    }

    @Override
    public String createSql() {
        // Integer and boolean columns are NOT NULL, while text columns allow NULL. Inserting a row
        // whose integer or boolean slot is null therefore fails on that constraint.
        return "CREATE TABLE IF NOT EXISTS AdCampaign(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "ADVERTIZERID INTEGER NOT NULL,"
                + "NAME TEXT,"
                + "STARTDATE TEXT,"
                + "ENDDATE TEXT,"
                + "DATAURL TEXT,"
                + "UPDATEURL TEXT,"
                + "VERSION INTEGER NOT NULL,"
                + "INSTALLED INTEGER NOT NULL,"
                + "DOWNLOADID INTEGER NOT NULL,"
                + "QUIZ TEXT,"
                + "CONTESTID INTEGER NOT NULL,"
                + "CONTESTJACKPOT TEXT,"
                + "CONTESTIMAGEURL TEXT,"
                + "CONTESTTERMOFSERVICEURL TEXT,"
                + "ADMOBENABLED INTEGER NOT NULL)";
    }

    @Override
    public String upgradeSql(int oldVersion, int newVersion) {
        // Returns no upgrade SQL for any pair of versions.
        return null;
    }

    @Override
    public String dropSql() {
        // IF EXISTS lets the drop run even when the table was never created.
        return "DROP TABLE IF EXISTS " + getTableName();
    }

    /**
     * Binds one string row, in the layout getRowValues produces, into the insert helper. Array
     * index i goes to bind slot i + 1 because the helper's slots start at 1. Each non-null string
     * is parsed back to the column's type, and a null binds SQL NULL.
     */
    @Override
    public void bindRowValues(DatabaseUtils.InsertHelper helper, String[] rowValues) {
        if (rowValues[0] == null) {
            helper.bindNull(1);
        } else {
            helper.bind(1, LongConverter.GET.fromString(rowValues[0]).longValue());
        }
        if (rowValues[1] == null) {
            helper.bindNull(2);
        } else {
            helper.bind(2, LongConverter.GET.fromString(rowValues[1]).longValue());
        }
        if (rowValues[2] == null) {
            helper.bindNull(3);
        } else {
            helper.bind(3, StringConverter.GET.fromString(rowValues[2]));
        }
        if (rowValues[3] == null) {
            helper.bindNull(4);
        } else {
            helper.bind(4, StringConverter.GET.fromString(rowValues[3]));
        }
        if (rowValues[4] == null) {
            helper.bindNull(5);
        } else {
            helper.bind(5, StringConverter.GET.fromString(rowValues[4]));
        }
        if (rowValues[5] == null) {
            helper.bindNull(6);
        } else {
            helper.bind(6, StringConverter.GET.fromString(rowValues[5]));
        }
        if (rowValues[6] == null) {
            helper.bindNull(7);
        } else {
            helper.bind(7, StringConverter.GET.fromString(rowValues[6]));
        }
        if (rowValues[7] == null) {
            helper.bindNull(8);
        } else {
            helper.bind(8, IntegerConverter.GET.fromString(rowValues[7]).intValue());
        }
        if (rowValues[8] == null) {
            helper.bindNull(9);
        } else {
            // Boolean columns are parsed to a number and bound as an int, the same integer form
            // toContentValues writes.
            helper.bind(9, BooleanConverter.GET.fromString(rowValues[8]).intValue());
        }
        if (rowValues[9] == null) {
            helper.bindNull(10);
        } else {
            helper.bind(10, LongConverter.GET.fromString(rowValues[9]).longValue());
        }
        if (rowValues[10] == null) {
            helper.bindNull(11);
        } else {
            helper.bind(11, StringConverter.GET.fromString(rowValues[10]));
        }
        if (rowValues[11] == null) {
            helper.bindNull(12);
        } else {
            helper.bind(12, IntegerConverter.GET.fromString(rowValues[11]).intValue());
        }
        if (rowValues[12] == null) {
            helper.bindNull(13);
        } else {
            helper.bind(13, StringConverter.GET.fromString(rowValues[12]));
        }
        if (rowValues[13] == null) {
            helper.bindNull(14);
        } else {
            helper.bind(14, StringConverter.GET.fromString(rowValues[13]));
        }
        if (rowValues[14] == null) {
            helper.bindNull(15);
        } else {
            helper.bind(15, StringConverter.GET.fromString(rowValues[14]));
        }
        if (rowValues[15] == null) {
            helper.bindNull(16);
        } else {
            helper.bind(16, BooleanConverter.GET.fromString(rowValues[15]).intValue());
        }
    }

    /**
     * Builds one string per column by looking each column up by name, so unlike readCampaign the
     * cursor's column order does not matter. For example, a cursor without CONTESTJACKPOT leaves
     * rowValues[12] as the default promotion's value for that column.
     */
    @Override
    public String[] getRowValues(android.database.Cursor cursor) {
        String[] rowValues = new String[getColumns().length];
        // The defaults are computed once per call, from a fresh Promotion, before any column is
        // looked up.
        String[] defVals = getDefaultValues();
        int colIdx;
        colIdx = cursor.getColumnIndex("_id");
        // getColumnIndex returns -1 for a missing column, and that case takes the default. A
        // present column that holds NULL is read through getLongOrNull, not replaced by the
        // default.
        rowValues[0] = colIdx < 0 ? defVals[0] : LongConverter.GET.toString(
                getLongOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("ADVERTIZERID");
        rowValues[1] = colIdx < 0 ? defVals[1] : LongConverter.GET.toString(
                getLongOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("NAME");
        rowValues[2] = colIdx < 0 ? defVals[2] : StringConverter.GET.toString(
                getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("STARTDATE");
        rowValues[3] = colIdx < 0 ? defVals[3] : StringConverter.GET.toString(
                getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("ENDDATE");
        rowValues[4] = colIdx < 0 ? defVals[4] : StringConverter.GET.toString(
                getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("DATAURL");
        rowValues[5] = colIdx < 0 ? defVals[5] : StringConverter.GET.toString(
                getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("UPDATEURL");
        rowValues[6] = colIdx < 0 ? defVals[6] : StringConverter.GET.toString(
                getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("VERSION");
        rowValues[7] = colIdx < 0 ? defVals[7] : IntegerConverter.GET.toString(
                getIntOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("INSTALLED");
        rowValues[8] = colIdx < 0 ? defVals[8] : BooleanConverter.GET.toString(
                getIntOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("DOWNLOADID");
        rowValues[9] = colIdx < 0 ? defVals[9] : LongConverter.GET.toString(
                getLongOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("QUIZ");
        rowValues[10] = colIdx < 0 ? defVals[10] : StringConverter.GET.toString(
                getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("CONTESTID");
        rowValues[11] = colIdx < 0 ? defVals[11] : IntegerConverter.GET.toString(
                getIntOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("CONTESTJACKPOT");
        rowValues[12] = colIdx < 0 ? defVals[12] : StringConverter.GET.toString(
                getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("CONTESTIMAGEURL");
        rowValues[13] = colIdx < 0 ? defVals[13] : StringConverter.GET.toString(
                getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("CONTESTTERMOFSERVICEURL");
        rowValues[14] = colIdx < 0 ? defVals[14] : StringConverter.GET.toString(
                getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("ADMOBENABLED");
        rowValues[15] = colIdx < 0 ? defVals[15] : BooleanConverter.GET.toString(
                getIntOrNull(cursor, colIdx));
        return rowValues;
    }

    /**
     * Returns the string form of a new Promotion's field values, in column order, for getRowValues
     * to use for missing columns. Each value is passed through the converter's toSql and then
     * toString, so it matches the strings getRowValues produces from a real cursor.
     */
    @Override
    public String[] getDefaultValues() {
        String[] rowVals = new String[getColumns().length];
        Promotion obj = new Promotion();
        rowVals[0] = LongConverter.GET.toString(LongConverter.GET.toSql(obj.getPromotionId()));
        rowVals[1] = LongConverter.GET.toString(LongConverter.GET.toSql(obj.getAdCampaignId()));
        rowVals[2] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getName()));
        rowVals[3] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getStartText()));
        rowVals[4] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getEndText()));
        rowVals[5] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getImageUrl()));
        rowVals[6] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getLinkUrl()));
        rowVals[7] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(obj.getRank()));
        rowVals[8] = BooleanConverter.GET.toString(BooleanConverter.GET.toSql(obj.isEnabled()));
        rowVals[9] = LongConverter.GET.toString(LongConverter.GET.toSql(obj.getCampaignId()));
        rowVals[10] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getTitle()));
        rowVals[11] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(obj.getPriority()));
        rowVals[12] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getTargetUrl()));
        rowVals[13] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getIconUrl()));
        rowVals[14] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getBannerUrl()));
        rowVals[15] = BooleanConverter.GET.toString(BooleanConverter.GET.toSql(obj.isClickable()));
        return rowVals;
    }

    /**
     * The object must be a Promotion, or this cast throws ClassCastException. The same holds for
     * the other Object-typed overrides below.
     */
    @Override
    public long getId(Object object) {
        return rowIdOf((Promotion) object);
    }

    @Override
    public void setId(Object object, long id) {
        assignId((Promotion) object, id);
    }

    @Override
    public ContentValues getEditableValues(Object object) {
        return toContentValues((Promotion) object);
    }

    @Override
    public Query buildFilter(Query query, Object filter) {
        return applyFilter(query, (Promotion) filter);
    }

    /**
     * Inherits readCampaign's precondition that the cursor's columns come in enum order.
     */
    @Override
    public Object newInstance(android.database.Cursor cursor) {
        return readCampaign(cursor);
    }
}
