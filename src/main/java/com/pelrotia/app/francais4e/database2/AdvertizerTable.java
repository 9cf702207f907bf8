/*
 * Maps Advertiser model objects to rows of the Advertizer SQLite table for the Storm ORM, which
 * calls the Object-typed overrides at the bottom; each one casts and delegates to a typed method.
 * The AdvertizerColumn enum order fixes every position: readAdvertizer reads the cursor by it, and
 * bindRowValues, getRowValues and getDefaultValues index their string arrays by it. An object goes
 * out as ContentValues, a filter object becomes equality clauses, and getRowValues and
 * bindRowValues move rows as strings. A column change must be made in all these methods together.
 */
package com.pelrotia.app.francais4e.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

public class AdvertizerTable extends TableHelper {

    /**
     * Declaration order is the column order: _id is index 0 (bind slot 1) and TWITTERURL is index
     * 4 (bind slot 5).
     */
    public enum AdvertizerColumn implements Column {
        _id,
        NAME,
        FACEBOOKURL,
        GOOGLEPLUSURL,
        TWITTERURL;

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

    public AdvertizerTable() {
        super();
    }

    /**
     * The advertiser id is the row id, read here for getId and written by assignId for setId.
     */
    public long rowIdOf(com.pelrotia.app.francais4e.model.Advertiser object) {
        return object.getAdvertiserId();
    }

    /**
     * Reads by position, so the cursor must return the five columns in enum order. A differently
     * ordered projection would put values in the wrong fields.
     */
    public com.pelrotia.app.francais4e.model.Advertiser readAdvertizer(Cursor c) {
        com.pelrotia.app.francais4e.model.Advertiser object = new com.pelrotia.app.francais4e.model.Advertiser();
        object.setAdvertiserId(c.getLong(0));
        object.setName(c.getString(1));
        object.setFacebookUrl(c.getString(2));
        object.setGooglePlusUrl(c.getString(3));
        object.setTwitterUrl(c.getString(4));
        return object;
    }

    // Adds an equality clause for every field that differs from a fresh instance's default
    public Query applyFilter(Query query, com.pelrotia.app.francais4e.model.Advertiser filter) {
        // A field adds an equality clause only when its value is not equal, by !=, to a fresh
        // Advertiser's value, so matching on the default value itself cannot be requested.
        com.pelrotia.app.francais4e.model.Advertiser blankFilter = new com.pelrotia.app.francais4e.model.Advertiser();
        if (filter.getAdvertiserId() != blankFilter.getAdvertiserId()) {
            query = query.eq(AdvertizerColumn._id, LongConverter.GET.toSql(filter.getAdvertiserId()));
        }
        if (filter.getName() != blankFilter.getName()) {
            query = query.eq(AdvertizerColumn.NAME, StringConverter.GET.toSql(filter.getName()));
        }
        if (filter.getFacebookUrl() != blankFilter.getFacebookUrl()) {
            query = query.eq(AdvertizerColumn.FACEBOOKURL, StringConverter.GET.toSql(filter.getFacebookUrl()));
        }
        if (filter.getGooglePlusUrl() != blankFilter.getGooglePlusUrl()) {
            query = query.eq(AdvertizerColumn.GOOGLEPLUSURL, StringConverter.GET.toSql(filter.getGooglePlusUrl()));
        }
        if (filter.getTwitterUrl() != blankFilter.getTwitterUrl()) {
            query = query.eq(AdvertizerColumn.TWITTERURL, StringConverter.GET.toSql(filter.getTwitterUrl()));
        }
        return query;
    }

    public void assignId(com.pelrotia.app.francais4e.model.Advertiser object, long id) {
        object.setAdvertiserId(id);
    }

    /**
     * Keys must stay equal to the column names in createSql.
     */
    public ContentValues toContentValues(com.pelrotia.app.francais4e.model.Advertiser pub) {
        ContentValues values = new ContentValues();
        // The id is included, so these values carry the object's current id.
        values.put("_id", pub.getAdvertiserId());
        values.put("NAME", pub.getName());
        values.put("FACEBOOKURL", pub.getFacebookUrl());
        values.put("GOOGLEPLUSURL", pub.getGooglePlusUrl());
        values.put("TWITTERURL", pub.getTwitterUrl());
        return values;
    }

    // *** the methods below this point are mechanical ***

    @Override
    public String getTableName() {
        return "Advertizer";
    }

    @Override
    public Column getIdCol() {
        return AdvertizerColumn._id;
    }

    @Override
    public Column[] getColumns() {
        return AdvertizerColumn.values();
    }

    @Override
    public String createSql() {
        // Only _id is NOT NULL; the four text columns accept NULL.
        return "CREATE TABLE IF NOT EXISTS Advertizer(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "NAME TEXT,"
                + "FACEBOOKURL TEXT,"
                + "GOOGLEPLUSURL TEXT,"
                + "TWITTERURL TEXT)";
    }

    @Override
    public String upgradeSql(int oldVersion, int newVersion) {
        // Returns no upgrade SQL for any pair of versions.
        return null;
    }

    @Override
    public String dropSql() {
        return "DROP TABLE IF EXISTS " + getTableName();
    }

    /**
     * Array index i goes to the helper's 1-based slot i + 1. Each non-null string is parsed back
     * to its column type, and a null binds SQL NULL.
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
            helper.bind(2, StringConverter.GET.fromString(rowValues[1]));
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
    }

    /**
     * Looks columns up by name, so cursor order does not matter here. A column absent from the
     * cursor takes the default Advertiser's value.
     */
    @Override
    public String[] getRowValues(android.database.Cursor cursor) {
        String[] rowValues = new String[getColumns().length];
        // Computed once per call, before any lookup.
        String[] defVals = getDefaultValues();
        int colIdx;
        colIdx = cursor.getColumnIndex("_id");
        // A missing column (index -1) takes the default, while a present column holding NULL keeps
        // its null.
        rowValues[0] = colIdx < 0 ? defVals[0] : LongConverter.GET.toString(
                getLongOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("NAME");
        rowValues[1] = colIdx < 0 ? defVals[1] : StringConverter.GET.toString(
                getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("FACEBOOKURL");
        rowValues[2] = colIdx < 0 ? defVals[2] : StringConverter.GET.toString(
                getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("GOOGLEPLUSURL");
        rowValues[3] = colIdx < 0 ? defVals[3] : StringConverter.GET.toString(
                getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("TWITTERURL");
        rowValues[4] = colIdx < 0 ? defVals[4] : StringConverter.GET.toString(
                getStringOrNull(cursor, colIdx));
        return rowValues;
    }

    /**
     * Gives the string form of a new Advertiser's fields, in column order, passed through toSql
     * then toString so it matches what getRowValues reads from a cursor.
     */
    @Override
    public String[] getDefaultValues() {
        String[] rowVals = new String[getColumns().length];
        com.pelrotia.app.francais4e.model.Advertiser obj = new com.pelrotia.app.francais4e.model.Advertiser();
        rowVals[0] = LongConverter.GET.toString(LongConverter.GET.toSql(obj.getAdvertiserId()));
        rowVals[1] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getName()));
        rowVals[2] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getFacebookUrl()));
        rowVals[3] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getGooglePlusUrl()));
        rowVals[4] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getTwitterUrl()));
        return rowVals;
    }

    /**
     * Any object other than an Advertiser makes this cast throw ClassCastException, as in the
     * other Object-typed overrides.
     */
    @Override
    public long getId(Object object) {
        return rowIdOf((com.pelrotia.app.francais4e.model.Advertiser) object);
    }

    @Override
    public void setId(Object object, long id) {
        assignId((com.pelrotia.app.francais4e.model.Advertiser) object, id);
    }

    @Override
    public ContentValues getEditableValues(Object object) {
        return toContentValues((com.pelrotia.app.francais4e.model.Advertiser) object);
    }

    @Override
    public Query buildFilter(Query query, Object filter) {
        return applyFilter(query, (com.pelrotia.app.francais4e.model.Advertiser) filter);
    }

    /**
     * Carries readAdvertizer's requirement that the cursor's columns come in enum order.
     */
    @Override
    public Object newInstance(android.database.Cursor cursor) {
        return readAdvertizer(cursor);
    }
}
