/*
 * Maps the Content model to and from one SQLite table through the storm TableHelper base class,
 * which calls the overridden methods to create and drop the table, read rows, write rows and build
 * filters. Position matters throughout: the column order in createSql, the ContentColumn
 * constants, the cursor indexes in fromCursor and the array slots 0 to 14 used by the row-value
 * methods all follow the same sequence. getRowValues and getDefaultValues turn a row into 15
 * strings, and bindRowValues reads those strings back into an insert. Column names differ from the
 * model's property names, so the name pairs in toContentValues and getRowValues are the only
 * mapping between them.
 */
package com.pelrotia.app.francais4e.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.francais4e.model.Content;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.BooleanConverter;
import com.turbomanage.storm.types.FloatConverter;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

public class ContentTableHelper extends TableHelper
{
	@Override
	public String getTableName()
	{
		return "Content";
	}

	@Override
	public Object newInstance(Cursor c)
	{
		return fromCursor(c);
	}

	/**
	 * Reads by fixed position, so the cursor must have been opened with the full column list in
	 * createSql order; a projection with fewer or reordered columns would fill the wrong
	 * properties.
	 */
	public Content fromCursor(Cursor c)
	{
		Content e = new Content();
		e.setId(c.getLong(0));
		e.setName(c.getString(1));
		e.setVersion(c.getFloat(2));
		e.setDownloadUrl(c.getString(3));
		e.setDownloadId(c.getLong(4));
		// Only a stored 1 counts as installed; 0, 2 or any other integer gives false.
		e.setInstalled(c.getInt(5) == 1 ? true : false);
		e.setUpdateUrl(c.getString(6));
		e.setUid(c.getString(7));
		e.setPackageName(c.getString(8));
		e.setInstalledSize(c.getLong(9));
		e.setSortOrder(c.getInt(10));
		
		// Indexes 11 to 14 continue the same sequence and line up with PREPACKAGEDPOSITION,
		// POSITION, LICENSEEXPIRATION and LICENSECODE.
		e.setPrepackagedCode(c.getLong(11));
		e.setPendingVersion(c.getLong(12));
		e.setSecureUrl(c.getString(13));
		e.setSecureUpdateUrl(c.getString(14));

		return e;
	}

	@Override
	public ContentValues getEditableValues(Object item)
	{
		return toContentValues((Content) item);
	}

	@Override
	public String createSql()
	{
		// This column order is the one that fromCursor indexes, ContentColumn declares and
		// bindRowValues binds as positions 1 to 15, so a column added or moved here must change
		// all of them together.
		return "CREATE TABLE IF NOT EXISTS Content(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
				"NAME TEXT," +
				"VERSION REAL NOT NULL," +
				"LASTFULL TEXT," +
				"DOWNLOADID INTEGER NOT NULL," +
				"INSTALLED INTEGER NOT NULL," +
				"UPDATEURL TEXT," +
				"UNIQUEID TEXT," +
				"INAPPCODE TEXT," +
				"LASTFULLSIZE INTEGER NOT NULL," +
				"FREECHAPTERS INTEGER NOT NULL," +
				"PREPACKAGEDPOSITION INTEGER NOT NULL," +
				"POSITION INTEGER NOT NULL," +
				"LICENSEEXPIRATION TEXT," +
				"LICENSECODE TEXT" + 
				")";
	}

	/**
	 * Returns null for every pair of versions, so this helper supplies no upgrade statements for
	 * the table.
	 */
	@Override
	public String upgradeSql(int oldVersion, int newVersion)
	{
		// Do nothing
		return null;
	}

	/**
	 * Declaration order gives each constant's array slot: getColumns returns values(), so the
	 * row-value arrays hold 15 entries and _id is slot 0.
	 */
	public static enum ContentColumn implements Column
	{
		_id,
		NAME,
		VERSION,
		LASTFULL,
		DOWNLOADID,
		INSTALLED,
		UPDATEURL,
		UNIQUEID,
		INAPPCODE,
		LASTFULLSIZE,
		FREECHAPTERS,
		PREPACKAGEDPOSITION,
		POSITION,
		LICENSEEXPIRATION,
		LICENSECODE;

		@Override
		public String asc() {
			// Builds an ORDER BY term from the constant's name, for example POSITION.asc() gives
			// "POSITION ASC".
			return name() + " ASC";
		}

		@Override
		public String desc() {
			return name() + " DESC";
		}
	}

	/**
	 * Keys are SQL column names rather than property names; _id is always included, so the values
	 * carry whatever id the item currently holds.
	 */
	public ContentValues toContentValues(Content item)
	{
		ContentValues cv = new ContentValues();

		cv.put("_id", item.getId());
		cv.put("NAME", item.getName());
		cv.put("VERSION", item.getVersion());
		cv.put("LASTFULL", item.getDownloadUrl());
		cv.put("DOWNLOADID", item.getCampaignId());
		// Stores the flag as 1 or 0, which fromCursor reads back with its == 1 test.
		cv.put("INSTALLED", item.isInstalled() ? 1 : 0);
		cv.put("UPDATEURL", item.getUpdateUrl());
		cv.put("UNIQUEID", item.getUid());
		cv.put("INAPPCODE", item.getPackageName());
		cv.put("LASTFULLSIZE", item.getInstalledSize());
		cv.put("FREECHAPTERS", item.getSortOrder());
		
		cv.put("PREPACKAGEDPOSITION", item.getPrepackagedCode());
		cv.put("POSITION", item.getPendingVersion());
		cv.put("LICENSEEXPIRATION", item.getSecureUrl());
		cv.put("LICENSECODE", item.getSecureUpdateUrl());

		return cv;
	}

	@Override
	public long getId(Object item)
	{
		// The cast throws ClassCastException if the base class passes anything other than a
		// Content.
		return extractId((Content) item);
	}

	public long extractId(Content item) 
	{
		return item.getId();
	}

	@Override
	public void setId(Object item, long id)
	{
		assignId((Content) item, id);
	}

	public void assignId(Content item, long id) 
	{
		item.setId(id);
	}

	/**
	 * Tells the base class which column holds the key that getId and setId read and write.
	 */
	@Override
	public Column getIdCol() {
		return ContentColumn._id;
	}

	@Override
	public Query buildFilter(Query base, Object item)
	{
		return addEqualityFilters(base, (Content) item);
	}

	/**
	 * Builds a query by example. Each property whose value differs from a freshly built Content
	 * adds one equality clause. A property left at its constructor value adds no clause, so it
	 * cannot be used to match rows that hold that value. For example, an item whose NAME alone was
	 * changed yields a query with only a NAME equality test.
	 */
	public Query addEqualityFilters(Query query, Content item) {
		// A new instance gives the baseline that counts as unset for every property compared
		// below.
		Content defaultVal = new Content();
		if (item.getId() != defaultVal.getId()) 
			query = query.eq(ContentColumn._id, LongConverter.GET.toSql(item.getId()));
		if (item.getName() != defaultVal.getName()) 
			query = query.eq(ContentColumn.NAME, StringConverter.GET.toSql(item.getName()));
		if (item.getVersion() != defaultVal.getVersion()) 
			query = query.eq(ContentColumn.VERSION, FloatConverter.GET.toSql(item.getVersion()));
		if (item.getDownloadUrl() != defaultVal.getDownloadUrl())
			query = query.eq(ContentColumn.LASTFULL, StringConverter.GET.toSql(item.getDownloadUrl()));
		if (item.getCampaignId() != defaultVal.getCampaignId()) 
			query = query.eq(ContentColumn.DOWNLOADID, LongConverter.GET.toSql(item.getCampaignId()));
		if (item.isInstalled() != defaultVal.isInstalled()) 
			query = query.eq(ContentColumn.INSTALLED, BooleanConverter.GET.toSql(item.isInstalled()));
		if (item.getUpdateUrl() != defaultVal.getUpdateUrl()) 
			query = query.eq(ContentColumn.UPDATEURL, StringConverter.GET.toSql(item.getUpdateUrl()));
		if (item.getUid() != defaultVal.getUid()) 
			query = query.eq(ContentColumn.UNIQUEID, StringConverter.GET.toSql(item.getUid()));
		if (item.getPackageName() != defaultVal.getPackageName()) 
			query = query.eq(ContentColumn.INAPPCODE, StringConverter.GET.toSql(item.getPackageName()));
		if (item.getInstalledSize() != defaultVal.getInstalledSize()) 
			query = query.eq(ContentColumn.LASTFULLSIZE, LongConverter.GET.toSql(item.getInstalledSize()));
		if (item.getSortOrder() != defaultVal.getSortOrder()) 
			query = query.eq(ContentColumn.FREECHAPTERS, IntegerConverter.GET.toSql(item.getSortOrder()));
		
		if (item.getPrepackagedCode() != defaultVal.getPrepackagedCode()) 
			query = query.eq(ContentColumn.PREPACKAGEDPOSITION, LongConverter.GET.toSql(item.getPrepackagedCode()));
		if (item.getPendingVersion() != defaultVal.getPendingVersion()) 
			query = query.eq(ContentColumn.POSITION, LongConverter.GET.toSql(item.getPendingVersion()));
		if (item.getSecureUrl() != defaultVal.getSecureUrl()) 
			query = query.eq(ContentColumn.LICENSEEXPIRATION, StringConverter.GET.toSql(item.getSecureUrl()));
		if (item.getSecureUpdateUrl() != defaultVal.getSecureUpdateUrl()) 
			query = query.eq(ContentColumn.LICENSECODE, StringConverter.GET.toSql(item.getSecureUpdateUrl()));
		
		return query;
	}

	/**
	 * IF EXISTS lets the drop run even when the table was never created.
	 */
	@Override
	public String dropSql()
	{
		return "DROP TABLE IF EXISTS Content";
	}

	/**
	 * Looks columns up by name instead of position, so a cursor with reordered or missing columns
	 * still works. Each missing column (index below 0) takes its slot's string from
	 * getDefaultValues. The result keeps the ContentColumn order that bindRowValues expects.
	 */
	@Override
	public String[] getRowValues(Cursor c)
	{
		// The array has one slot per ContentColumn constant, 15 in all.
		String[] rowVals = new String[getColumns().length];
		String[] defaultVals = getDefaultValues();

		int idx = c.getColumnIndex("_id");
		rowVals[0] = idx < 0 ? defaultVals[0] : LongConverter.GET.toString(getLongOrNull(c, idx));
		idx = c.getColumnIndex("NAME");
		rowVals[1] = idx < 0 ? defaultVals[1] : StringConverter.GET.toString(getStringOrNull(c, idx));
		idx = c.getColumnIndex("VERSION");
		rowVals[2] = idx < 0 ? defaultVals[2] : FloatConverter.GET.toString(getFloatOrNull(c, idx));
		idx = c.getColumnIndex("LASTFULL");
		rowVals[3] = idx < 0 ? defaultVals[3] : StringConverter.GET.toString(getStringOrNull(c, idx));
		idx = c.getColumnIndex("DOWNLOADID");
		rowVals[4] = idx < 0 ? defaultVals[4] : LongConverter.GET.toString(getLongOrNull(c, idx));
		idx = c.getColumnIndex("INSTALLED");
		// INSTALLED is read as an integer and rendered by the boolean converter, matching the 1 or
		// 0 that toContentValues stores.
		rowVals[5] = idx < 0 ? defaultVals[5] : BooleanConverter.GET.toString(getIntOrNull(c, idx));
		idx = c.getColumnIndex("UPDATEURL");
		rowVals[6] = idx < 0 ? defaultVals[6] : StringConverter.GET.toString(getStringOrNull(c, idx));
		idx = c.getColumnIndex("UNIQUEID");
		rowVals[7] = idx < 0 ? defaultVals[7] : StringConverter.GET.toString(getStringOrNull(c, idx));
		idx = c.getColumnIndex("INAPPCODE");
		rowVals[8] = idx < 0 ? defaultVals[8] : StringConverter.GET.toString(getStringOrNull(c, idx));
		idx = c.getColumnIndex("LASTFULLSIZE");
		rowVals[9] = idx < 0 ? defaultVals[9] : LongConverter.GET.toString(getLongOrNull(c, idx));
		idx = c.getColumnIndex("FREECHAPTERS");
		// FREECHAPTERS is the only column read through IntegerConverter; the other integer columns
		// use LongConverter.
		rowVals[10] = idx < 0 ? defaultVals[10] : IntegerConverter.GET.toString(getIntOrNull(c, idx));

		idx = c.getColumnIndex("PREPACKAGEDPOSITION");
		rowVals[11] = idx < 0 ? defaultVals[11] : LongConverter.GET.toString(getLongOrNull(c, idx));
		idx = c.getColumnIndex("POSITION");
		rowVals[12] = idx < 0 ? defaultVals[12] : LongConverter.GET.toString(getLongOrNull(c, idx));
		idx = c.getColumnIndex("LICENSEEXPIRATION");
		rowVals[13] = idx < 0 ? defaultVals[13] : StringConverter.GET.toString(getStringOrNull(c, idx));
		idx = c.getColumnIndex("LICENSECODE");
		rowVals[14] = idx < 0 ? defaultVals[14] : StringConverter.GET.toString(getStringOrNull(c, idx));
		
		return rowVals;
	}

	@Override
	public Column[] getColumns()
	{
		return ContentColumn.values();
	}

	@Override
	public String[] getDefaultValues() {
		String[] rowVals = new String[getColumns().length];

		Content empty = new Content();
		rowVals[0] = LongConverter.GET.toString(LongConverter.GET.toSql(empty.getId()));
		rowVals[1] = StringConverter.GET.toString(StringConverter.GET.toSql(empty.getName()));
		rowVals[2] = FloatConverter.GET.toString(FloatConverter.GET.toSql(empty.getVersion()));
		rowVals[3] = StringConverter.GET.toString(StringConverter.GET.toSql(empty.getDownloadUrl()));
		rowVals[4] = LongConverter.GET.toString(LongConverter.GET.toSql(empty.getCampaignId()));
		rowVals[5] = BooleanConverter.GET.toString(BooleanConverter.GET.toSql(empty.isInstalled()));
		rowVals[6] = StringConverter.GET.toString(StringConverter.GET.toSql(empty.getUpdateUrl()));
		rowVals[7] = StringConverter.GET.toString(StringConverter.GET.toSql(empty.getUid()));
		rowVals[8] = StringConverter.GET.toString(StringConverter.GET.toSql(empty.getPackageName()));
		rowVals[9] = LongConverter.GET.toString(LongConverter.GET.toSql(empty.getInstalledSize()));
		rowVals[10] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(empty.getSortOrder()));

		rowVals[11] = LongConverter.GET.toString(LongConverter.GET.toSql(empty.getPrepackagedCode()));
		rowVals[12] = LongConverter.GET.toString(LongConverter.GET.toSql(empty.getPendingVersion()));
		rowVals[13] = StringConverter.GET.toString(StringConverter.GET.toSql(empty.getSecureUrl()));
		rowVals[14] = StringConverter.GET.toString(StringConverter.GET.toSql(empty.getSecureUpdateUrl()));
		return rowVals;
	}

	/**
	 * InsertHelper positions start at 1, so rowValues[i] binds to position i + 1, for example
	 * rowValues[0] (_id) to position 1 and rowValues[14] to position 15. A null string binds SQL
	 * NULL; in a column declared NOT NULL, SQLite rejects the insert when it runs.
	 */
	@Override
	public void bindRowValues(DatabaseUtils.InsertHelper rowInserter, String[] rowValues)
	{
		if (rowValues[0] == null) rowInserter.bindNull(1); 
		else rowInserter.bind(1, LongConverter.GET.fromString(rowValues[0]));
		if (rowValues[1] == null) rowInserter.bindNull(2); 
		else rowInserter.bind(2, StringConverter.GET.fromString(rowValues[1]));
		if (rowValues[2] == null) rowInserter.bindNull(3); 
		else rowInserter.bind(3, FloatConverter.GET.fromString(rowValues[2]));
		if (rowValues[3] == null) rowInserter.bindNull(4); 
		else rowInserter.bind(4, StringConverter.GET.fromString(rowValues[3]));
		if (rowValues[4] == null) rowInserter.bindNull(5); 
		else rowInserter.bind(5, LongConverter.GET.fromString(rowValues[4]));
		// The INSTALLED string is parsed back through the boolean converter, the same one that
		// rendered it in getRowValues.
		if (rowValues[5] == null) rowInserter.bindNull(6); 
		else rowInserter.bind(6, BooleanConverter.GET.fromString(rowValues[5]));
		if (rowValues[6] == null) rowInserter.bindNull(7); 
		else rowInserter.bind(7, StringConverter.GET.fromString(rowValues[6]));
		if (rowValues[7] == null) rowInserter.bindNull(8); 
		else rowInserter.bind(8, StringConverter.GET.fromString(rowValues[7]));
		if (rowValues[8] == null) rowInserter.bindNull(9); 
		else rowInserter.bind(9, StringConverter.GET.fromString(rowValues[8]));
		if (rowValues[9] == null) rowInserter.bindNull(10); 
		else rowInserter.bind(10, LongConverter.GET.fromString(rowValues[9]));
		if (rowValues[10] == null) rowInserter.bindNull(11); 
		else rowInserter.bind(11, IntegerConverter.GET.fromString(rowValues[10]));

		// Slots 11 to 14 bind to positions 12 to 15 in the same createSql order as the first
		// eleven.
		if (rowValues[11] == null) rowInserter.bindNull(12); 
		else rowInserter.bind(12, LongConverter.GET.fromString(rowValues[11]));
		if (rowValues[12] == null) rowInserter.bindNull(13); 
		else rowInserter.bind(13, LongConverter.GET.fromString(rowValues[12]));
		if (rowValues[13] == null) rowInserter.bindNull(14); 
		else rowInserter.bind(14, StringConverter.GET.fromString(rowValues[13]));
		if (rowValues[14] == null) rowInserter.bindNull(15); 
		else rowInserter.bind(15, StringConverter.GET.fromString(rowValues[14]));
	}
}
