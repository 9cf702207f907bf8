/*
 * Maps InterstitialAd2 objects to and from rows of the SQLite table InterstitialImageAd for the
 * Storm TableHelper base class. It uses the same positional scheme: the enum order, the CREATE
 * TABLE order, the array slots, the cursor indexes and the 1-based InsertHelper indexes must all
 * agree. Values move directly between the object and a Cursor or ContentValues. They can also go
 * through string arrays that getRowValues builds and bindRowValues consumes, where each column's
 * converter turns the value into text and back. The campaign id is stored in ADCAMPAIGNID, and
 * DENSITY is a REAL column handled by the double converter.
 */
package com.pelrotia.app.francais4e.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.francais4e.model.InterstitialAd2;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.DoubleConverter;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

/**
 * Maps:
 *   com.pelrotia.app.francais4e.model.InterstitialAd2
 * Table name:
 *   InterstitialImageAd
 */
public class InterstitialImageAdTableHelper extends TableHelper {

    /**
     * The declared order gives each column's index in the arrays and cursor reads below.
     * Reordering it without updating those indexes shifts every value into the wrong column.
     */
    public enum InterstitialImageAdColumn implements Column {
        _id, ADCAMPAIGNID, IMAGESMALL, IMAGEMEDIUM, IMAGELARGE, URL, DENSITY, CAPPING, CAPPINGLEFT;

        @Override
        public String asc() {
            // For example, CAPPINGLEFT gives "CAPPINGLEFT ASC" for an ORDER BY clause.
            return name() + " ASC";
        }

        @Override
        public String desc() {
            // For example, DENSITY gives "DENSITY DESC".
            return name() + " DESC";
        }
    }

    public String getTableName() {
        return "InterstitialImageAd";
    }

    public Column getIdCol() {
        return InterstitialImageAdColumn._id;
    }

    public Column[] getColumns() {
        return InterstitialImageAdColumn.values();
    }

    @Override
    public String[] getDefaultValues() {
        // Defaults come from a freshly constructed InterstitialAd2 and are converted to text with
        // the same converters used for row values.
        String[] defaultValues = new String[getColumns().length];
        InterstitialAd2 instance = new InterstitialAd2();
        defaultValues[0] = LongConverter.GET.toString(LongConverter.GET.toSql(instance.getAdId()));
        defaultValues[1] = LongConverter.GET.toString(LongConverter.GET.toSql(instance.getCampaignId()));
        defaultValues[2] = StringConverter.GET.toString(StringConverter.GET.toSql(instance.getImageSmall()));
        defaultValues[3] = StringConverter.GET.toString(StringConverter.GET.toSql(instance.getImageMedium()));
        defaultValues[4] = StringConverter.GET.toString(StringConverter.GET.toSql(instance.getImageLarge()));
        defaultValues[5] = StringConverter.GET.toString(StringConverter.GET.toSql(instance.getUrl()));
        // Density uses the double converter, matching the REAL column type.
        defaultValues[6] = DoubleConverter.GET.toString(DoubleConverter.GET.toSql(instance.getDensity()));
        defaultValues[7] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(instance.getCapping()));
        defaultValues[8] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(instance.getCappingLeft()));
        return defaultValues;
    }

    @Override
    public String createSql() {
        // IF NOT EXISTS leaves an existing table in place. Every column except the four text
        // columns is declared NOT NULL.
        return "CREATE TABLE IF NOT EXISTS InterstitialImageAd(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,ADCAMPAIGNID INTEGER NOT NULL,IMAGESMALL TEXT,IMAGEMEDIUM TEXT,IMAGELARGE TEXT,URL TEXT,DENSITY REAL NOT NULL,CAPPING INTEGER NOT NULL,CAPPINGLEFT INTEGER NOT NULL)";
    }

    @Override
    public String dropSql() {
        return "DROP TABLE IF EXISTS InterstitialImageAd";
    }

    @Override
    public String upgradeSql(int oldVersion, int newVersion) {
        // Returns null for every pair of versions, so this helper supplies no upgrade statement.
        return null;
    }

    public ContentValues getEditableValues(Object item) {
        // Casts the untyped item, so anything other than an InterstitialAd2 throws
        // ClassCastException.
        return toContentValues((InterstitialAd2) item);
    }

    public long getId(Object item) {
        return idOf((InterstitialAd2) item);
    }

    public long idOf(InterstitialAd2 item) {
        // The ad id is the _id primary key value.
        return item.getAdId();
    }

    /**
     * Reads by fixed index, so the cursor must return columns in creation order, with _id first
     * and CAPPINGLEFT last.
     */
    public InterstitialAd2 fromCursor(Cursor c) {
        InterstitialAd2 item = new InterstitialAd2();
        item.setAdId(c.getLong(0));
        item.setCampaignId(c.getLong(1));
        item.setImageSmall(c.getString(2));
        item.setImageMedium(c.getString(3));
        item.setImageLarge(c.getString(4));
        item.setUrl(c.getString(5));
        // DENSITY is read as a double into the density property.
        item.setDensity(c.getDouble(6));
        item.setCapping(c.getInt(7));
        item.setCappingLeft(c.getInt(8));
        return item;
    }

    public Object newInstance(Cursor c) {
        return fromCursor(c);
    }

    public void setId(Object item, long id) {
        setEntityId((InterstitialAd2) item, id);
    }

    public void setEntityId(InterstitialAd2 item, long id) {
        item.setAdId(id);
    }

    public Query buildFilter(Query query, Object item) {
        return applyFilters(query, (InterstitialAd2) item);
    }

    public Query applyFilters(Query query, InterstitialAd2 item) {
        // A fresh instance supplies the reference values, and each property equal to its default
        // adds no condition. For example, an item differing only in capping, set to 5, adds just
        // CAPPING = 5. Density is compared with != on doubles, so only an exactly equal value
        // counts as the default.
        InterstitialAd2 defaultItem = new InterstitialAd2();
        // only fields that differ from a new instance are filtered on
        if (item.getAdId() != defaultItem.getAdId()) {
            query = query.eq(InterstitialImageAdColumn._id, LongConverter.GET.toSql(item.getAdId()));
        }
        if (item.getCampaignId() != defaultItem.getCampaignId()) {
            query = query.eq(InterstitialImageAdColumn.ADCAMPAIGNID, LongConverter.GET.toSql(item.getCampaignId()));
        }
        if (item.getImageSmall() != defaultItem.getImageSmall()) {
            query = query.eq(InterstitialImageAdColumn.IMAGESMALL, StringConverter.GET.toSql(item.getImageSmall()));
        }
        if (item.getImageMedium() != defaultItem.getImageMedium()) {
            query = query.eq(InterstitialImageAdColumn.IMAGEMEDIUM, StringConverter.GET.toSql(item.getImageMedium()));
        }
        if (item.getImageLarge() != defaultItem.getImageLarge()) {
            query = query.eq(InterstitialImageAdColumn.IMAGELARGE, StringConverter.GET.toSql(item.getImageLarge()));
        }
        if (item.getUrl() != defaultItem.getUrl()) {
            query = query.eq(InterstitialImageAdColumn.URL, StringConverter.GET.toSql(item.getUrl()));
        }
        if (item.getDensity() != defaultItem.getDensity()) {
            query = query.eq(InterstitialImageAdColumn.DENSITY, DoubleConverter.GET.toSql(item.getDensity()));
        }
        if (item.getCapping() != defaultItem.getCapping()) {
            query = query.eq(InterstitialImageAdColumn.CAPPING, IntegerConverter.GET.toSql(item.getCapping()));
        }
        if (item.getCappingLeft() != defaultItem.getCappingLeft()) {
            query = query.eq(InterstitialImageAdColumn.CAPPINGLEFT, IntegerConverter.GET.toSql(item.getCappingLeft()));
        }
        return query;
    }

    public String[] getRowValues(Cursor c) {
        // Each column is looked up by name, and a missing column takes its default text. Present
        // values are read with null-aware getters, so SQL NULL can reach the converters.
        String[] rowValues = new String[getColumns().length];
        String[] defaultValues = getDefaultValues();
        int columnIndex;
        columnIndex = c.getColumnIndex("_id");
        rowValues[0] = (columnIndex < 0 ? defaultValues[0] : LongConverter.GET.toString(getLongOrNull(c, columnIndex)));
        columnIndex = c.getColumnIndex("ADCAMPAIGNID");
        rowValues[1] = (columnIndex < 0 ? defaultValues[1] : LongConverter.GET.toString(getLongOrNull(c, columnIndex)));
        columnIndex = c.getColumnIndex("IMAGESMALL");
        rowValues[2] = (columnIndex < 0 ? defaultValues[2] : StringConverter.GET.toString(getStringOrNull(c, columnIndex)));
        columnIndex = c.getColumnIndex("IMAGEMEDIUM");
        rowValues[3] = (columnIndex < 0 ? defaultValues[3] : StringConverter.GET.toString(getStringOrNull(c, columnIndex)));
        columnIndex = c.getColumnIndex("IMAGELARGE");
        rowValues[4] = (columnIndex < 0 ? defaultValues[4] : StringConverter.GET.toString(getStringOrNull(c, columnIndex)));
        columnIndex = c.getColumnIndex("URL");
        rowValues[5] = (columnIndex < 0 ? defaultValues[5] : StringConverter.GET.toString(getStringOrNull(c, columnIndex)));
        columnIndex = c.getColumnIndex("DENSITY");
        // Density is read with the null-aware double getter and turned into text for the string
        // array.
        rowValues[6] = (columnIndex < 0 ? defaultValues[6] : DoubleConverter.GET.toString(getDoubleOrNull(c, columnIndex)));
        columnIndex = c.getColumnIndex("CAPPING");
        rowValues[7] = (columnIndex < 0 ? defaultValues[7] : IntegerConverter.GET.toString(getIntOrNull(c, columnIndex)));
        columnIndex = c.getColumnIndex("CAPPINGLEFT");
        rowValues[8] = (columnIndex < 0 ? defaultValues[8] : IntegerConverter.GET.toString(getIntOrNull(c, columnIndex)));
        return rowValues;
    }

    public void bindRowValues(DatabaseUtils.InsertHelper ih, String[] rowValues) {
        // Slot i binds to 1-based parameter i+1. A null string binds SQL NULL and is never parsed.
        if (rowValues[0] == null) {
            ih.bindNull(1);
        } else {
            ih.bind(1, LongConverter.GET.fromString(rowValues[0]));
        }
        if (rowValues[1] == null) {
            ih.bindNull(2);
        } else {
            ih.bind(2, LongConverter.GET.fromString(rowValues[1]));
        }
        if (rowValues[2] == null) {
            ih.bindNull(3);
        } else {
            ih.bind(3, StringConverter.GET.fromString(rowValues[2]));
        }
        if (rowValues[3] == null) {
            ih.bindNull(4);
        } else {
            ih.bind(4, StringConverter.GET.fromString(rowValues[3]));
        }
        if (rowValues[4] == null) {
            ih.bindNull(5);
        } else {
            ih.bind(5, StringConverter.GET.fromString(rowValues[4]));
        }
        if (rowValues[5] == null) {
            ih.bindNull(6);
        } else {
            ih.bind(6, StringConverter.GET.fromString(rowValues[5]));
        }
        if (rowValues[6] == null) {
            ih.bindNull(7);
        } else {
            // The text is parsed back to a double with the same converter that formatted it in
            // getRowValues.
            ih.bind(7, DoubleConverter.GET.fromString(rowValues[6]));
        }
        if (rowValues[7] == null) {
            ih.bindNull(8);
        } else {
            ih.bind(8, IntegerConverter.GET.fromString(rowValues[7]));
        }
        if (rowValues[8] == null) {
            ih.bindNull(9);
        } else {
            // CAPPINGLEFT is the last parameter, 9, matching the column count of the enum.
            ih.bind(9, IntegerConverter.GET.fromString(rowValues[8]));
        }
    }

    public ContentValues toContentValues(InterstitialAd2 item) {
        // Holds every column including _id, keyed by the same names used in createSql.
        ContentValues cv = new ContentValues();
        cv.put("_id", item.getAdId());
        cv.put("ADCAMPAIGNID", item.getCampaignId());
        cv.put("IMAGESMALL", item.getImageSmall());
        cv.put("IMAGEMEDIUM", item.getImageMedium());
        cv.put("IMAGELARGE", item.getImageLarge());
        cv.put("URL", item.getUrl());
        // Density is put as a double, matching the REAL column.
        cv.put("DENSITY", item.getDensity());
        cv.put("CAPPING", item.getCapping());
        cv.put("CAPPINGLEFT", item.getCappingLeft());
        return cv;
    }

}
