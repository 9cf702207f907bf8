/*
 * Maps StartupAd objects to rows of the InterstitialVideoAd SQLite table by filling in the storm
 * TableHelper overrides. The column enum sets one order that is shared by createSql, by the string
 * arrays of getRowValues, getDefaultValues and bindRowValues, and by the positional reads in
 * readRow, so a column has to be added or moved in all of them at once. Objects go into the
 * database through toContentValues and the id hooks. They come back out through readRow, and
 * filterByFields matches them by example. Three columns are stored under names unlike their
 * getters: getImageMedium goes to VIDEO, getImageLarge to VIDEOURL and isDismissed to PLAYED.
 */
package com.pelrotia.app.francais4e.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.francais4e.model.StartupAd;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.BooleanConverter;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

public class InterstitialVideoAdTable extends TableHelper {

	/**
	 * Declaration order is the column position. _id is slot 0 and PLAYED is slot 9 in the string
	 * arrays and in readRow's cursor reads, which makes them positions 1 and 10 in bindRowValues.
	 */
	public enum InterstitialVideoAdColumn implements TableHelper.Column {

		_id,
		ADCAMPAIGNID,
		URL,
		VIDEO,
		VIDEOURL,
		MINIMUMPLAYBACK,
		PRESENTATION,
		CAPPING,
		CAPPINGLEFT,
		PLAYED;

		@Override
		public String asc() {
			// Builds an ordering term from the constant's name, so CAPPING gives "CAPPING ASC".
			return name() + " ASC";
		}

		@Override
		public String desc() {
			return name() + " DESC";
		}
	}

	@Override
	public String createSql() {
		// IF NOT EXISTS leaves an existing table as it is. Only URL, VIDEO and VIDEOURL accept
		// NULL. The column order here must follow the enum, because readRow reads by position.
		return "CREATE TABLE IF NOT EXISTS InterstitialVideoAd(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,ADCAMPAIGNID INTEGER NOT NULL,URL TEXT,VIDEO TEXT,VIDEOURL TEXT,MINIMUMPLAYBACK INTEGER NOT NULL,PRESENTATION INTEGER NOT NULL,CAPPING INTEGER NOT NULL,CAPPINGLEFT INTEGER NOT NULL,PLAYED INTEGER NOT NULL)";
	}

	@Override
	public Column[] getColumns() {
		return InterstitialVideoAdColumn.values();
	}

	@Override
	public Query buildFilter(Query query, Object obj) {
		// The cast is unchecked, so any object that is not a StartupAd throws ClassCastException.
		return filterByFields(query, (StartupAd) obj);
	}

	@Override
	public String[] getRowValues(Cursor cursor) {
		// Columns are looked up by name, so a cursor with a partial projection still works: an
		// absent column gives index -1 and that slot takes its value from getDefaultValues.
		String[] rowValues = new String[getColumns().length];
		// Defaults are rebuilt on every call, which creates a new StartupAd for each row read.
		String[] defaultRowValues = getDefaultValues();
		int index = cursor.getColumnIndex("_id");
		rowValues[0] = index < 0 ? defaultRowValues[0] : LongConverter.GET.toString(getLongOrNull(cursor, index));
		index = cursor.getColumnIndex("ADCAMPAIGNID");
		rowValues[1] = index < 0 ? defaultRowValues[1] : LongConverter.GET.toString(getLongOrNull(cursor, index));
		index = cursor.getColumnIndex("URL");
		rowValues[2] = index < 0 ? defaultRowValues[2] : StringConverter.GET.toString(getStringOrNull(cursor, index));
		index = cursor.getColumnIndex("VIDEO");
		rowValues[3] = index < 0 ? defaultRowValues[3] : StringConverter.GET.toString(getStringOrNull(cursor, index));
		index = cursor.getColumnIndex("VIDEOURL");
		rowValues[4] = index < 0 ? defaultRowValues[4] : StringConverter.GET.toString(getStringOrNull(cursor, index));
		index = cursor.getColumnIndex("MINIMUMPLAYBACK");
		rowValues[5] = index < 0 ? defaultRowValues[5] : IntegerConverter.GET.toString(getIntOrNull(cursor, index));
		index = cursor.getColumnIndex("PRESENTATION");
		rowValues[6] = index < 0 ? defaultRowValues[6] : IntegerConverter.GET.toString(getIntOrNull(cursor, index));
		index = cursor.getColumnIndex("CAPPING");
		rowValues[7] = index < 0 ? defaultRowValues[7] : IntegerConverter.GET.toString(getIntOrNull(cursor, index));
		index = cursor.getColumnIndex("CAPPINGLEFT");
		rowValues[8] = index < 0 ? defaultRowValues[8] : IntegerConverter.GET.toString(getIntOrNull(cursor, index));
		index = cursor.getColumnIndex("PLAYED");
		// PLAYED is read as an int and formatted by the boolean converter, and bindRowValues
		// reverses that same pairing.
		rowValues[9] = index < 0 ? defaultRowValues[9] : BooleanConverter.GET.toString(getIntOrNull(cursor, index));
		return rowValues;
	}

	@Override
	public void bindRowValues(DatabaseUtils.InsertHelper insertHelper, String[] rowValues) {
		// Array slot i is bound at position i+1 because InsertHelper positions start at 1. A null
		// slot binds SQL NULL, which createSql permits only for URL, VIDEO and VIDEOURL.
		int index = 0;
		if (rowValues[index] == null) insertHelper.bindNull(1); else insertHelper.bind(1, LongConverter.GET.fromString(rowValues[index]));
		index = 1;
		if (rowValues[index] == null) insertHelper.bindNull(2); else insertHelper.bind(2, LongConverter.GET.fromString(rowValues[index]));
		index = 2;
		if (rowValues[index] == null) insertHelper.bindNull(3); else insertHelper.bind(3, StringConverter.GET.fromString(rowValues[index]));
		index = 3;
		if (rowValues[index] == null) insertHelper.bindNull(4); else insertHelper.bind(4, StringConverter.GET.fromString(rowValues[index]));
		index = 4;
		if (rowValues[index] == null) insertHelper.bindNull(5); else insertHelper.bind(5, StringConverter.GET.fromString(rowValues[index]));
		index = 5;
		if (rowValues[index] == null) insertHelper.bindNull(6); else insertHelper.bind(6, IntegerConverter.GET.fromString(rowValues[index]));
		index = 6;
		if (rowValues[index] == null) insertHelper.bindNull(7); else insertHelper.bind(7, IntegerConverter.GET.fromString(rowValues[index]));
		index = 7;
		if (rowValues[index] == null) insertHelper.bindNull(8); else insertHelper.bind(8, IntegerConverter.GET.fromString(rowValues[index]));
		index = 8;
		if (rowValues[index] == null) insertHelper.bindNull(9); else insertHelper.bind(9, IntegerConverter.GET.fromString(rowValues[index]));
		index = 9;
		if (rowValues[index] == null) insertHelper.bindNull(10); else insertHelper.bind(10, BooleanConverter.GET.fromString(rowValues[index]));
	}

	@Override
	public String[] getDefaultValues() {
		// Each default goes through toSql and then toString, which is the string form getRowValues
		// produces, so both methods can fill the same array.
		String[] defaultValues = new String[getColumns().length];
		StartupAd instance = new StartupAd();
		defaultValues[0] = LongConverter.GET.toString(LongConverter.GET.toSql(instance.getAdId()));
		defaultValues[1] = LongConverter.GET.toString(LongConverter.GET.toSql(instance.getCampaignId()));
		defaultValues[2] = StringConverter.GET.toString(StringConverter.GET.toSql(instance.getUrl()));
		defaultValues[3] = StringConverter.GET.toString(StringConverter.GET.toSql(instance.getImageMedium()));
		defaultValues[4] = StringConverter.GET.toString(StringConverter.GET.toSql(instance.getImageLarge()));
		defaultValues[5] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(instance.getMinimumPlayback()));
		defaultValues[6] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(instance.getPresentationType()));
		defaultValues[7] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(instance.getCapping()));
		defaultValues[8] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(instance.getCappingLeft()));
		defaultValues[9] = BooleanConverter.GET.toString(BooleanConverter.GET.toSql(instance.isDismissed()));
		return defaultValues;
	}

	@Override
	public ContentValues getEditableValues(Object obj) {
		return toContentValues((StartupAd) obj);
	}

	@Override
	public Column getIdCol() {
		return InterstitialVideoAdColumn._id;
	}

	@Override
	public long getId(Object obj) {
		// The id lives in the ad id field: getId reads it through extractId, and setId writes it
		// through assignId.
		return extractId((StartupAd) obj);
	}

	@Override
	public String getTableName() {
		return "InterstitialVideoAd";
	}

	@Override
	public Object newInstance(Cursor cursor) {
		return readRow(cursor);
	}

	@Override
	public String upgradeSql(int oldVersion, int newVersion) {
		return null;
	}

	@Override
	public String dropSql() {
		return "DROP TABLE IF EXISTS InterstitialVideoAd";
	}

	@Override
	public void setId(Object obj, long id) {
		assignId((StartupAd) obj, id);
	}

	// Adds an equality condition for every field that differs from a freshly constructed instance.
	public Query filterByFields(Query query, StartupAd filterByExample) {
		// A field counts only when it differs from its default, so a filter cannot ask for a
		// column equal to its default value. For example, if only the campaign id differs, the
		// query gains a single ADCAMPAIGNID condition.
		StartupAd defaultInstance = new StartupAd();
		if (filterByExample.getAdId() != defaultInstance.getAdId())
			query = query.eq(InterstitialVideoAdColumn._id, LongConverter.GET.toSql(filterByExample.getAdId()));
		if (filterByExample.getCampaignId() != defaultInstance.getCampaignId())
			query = query.eq(InterstitialVideoAdColumn.ADCAMPAIGNID, LongConverter.GET.toSql(filterByExample.getCampaignId()));
		if (filterByExample.getUrl() != defaultInstance.getUrl())
			query = query.eq(InterstitialVideoAdColumn.URL, StringConverter.GET.toSql(filterByExample.getUrl()));
		if (filterByExample.getImageMedium() != defaultInstance.getImageMedium())
			query = query.eq(InterstitialVideoAdColumn.VIDEO, StringConverter.GET.toSql(filterByExample.getImageMedium()));
		if (filterByExample.getImageLarge() != defaultInstance.getImageLarge())
			query = query.eq(InterstitialVideoAdColumn.VIDEOURL, StringConverter.GET.toSql(filterByExample.getImageLarge()));
		if (filterByExample.getMinimumPlayback() != defaultInstance.getMinimumPlayback())
			query = query.eq(InterstitialVideoAdColumn.MINIMUMPLAYBACK, IntegerConverter.GET.toSql(filterByExample.getMinimumPlayback()));
		if (filterByExample.getPresentationType() != defaultInstance.getPresentationType())
			query = query.eq(InterstitialVideoAdColumn.PRESENTATION, IntegerConverter.GET.toSql(filterByExample.getPresentationType()));
		if (filterByExample.getCapping() != defaultInstance.getCapping())
			query = query.eq(InterstitialVideoAdColumn.CAPPING, IntegerConverter.GET.toSql(filterByExample.getCapping()));
		if (filterByExample.getCappingLeft() != defaultInstance.getCappingLeft())
			query = query.eq(InterstitialVideoAdColumn.CAPPINGLEFT, IntegerConverter.GET.toSql(filterByExample.getCappingLeft()));
		if (filterByExample.isDismissed() != defaultInstance.isDismissed())
			query = query.eq(InterstitialVideoAdColumn.PLAYED, BooleanConverter.GET.toSql(filterByExample.isDismissed()));
		return query;
	}

	/**
	 * Reads by position, so the cursor must hold all ten columns in enum order. Unlike
	 * getRowValues, it has no fallback for a missing column.
	 */
	public StartupAd readRow(Cursor cursor) {
		StartupAd instance = new StartupAd();
		instance.setAdId(cursor.getLong(0));
		instance.setCampaignId(cursor.getLong(1));
		instance.setUrl(cursor.getString(2));
		instance.setImageMedium(cursor.getString(3));
		instance.setImageLarge(cursor.getString(4));
		instance.setMinimumPlayback(cursor.getInt(5));
		instance.setPresentationType(cursor.getInt(6));
		instance.setCapping(cursor.getInt(7));
		instance.setCappingLeft(cursor.getInt(8));
		// Only a stored 1 gives true; 0 or any other integer, such as 2, reads as false.
		instance.setDismissed(cursor.getInt(9) == 1);
		return instance;
	}

	public long extractId(StartupAd instance) {
		return instance.getAdId();
	}

	public void assignId(StartupAd instance, long id) {
		instance.setAdId(id);
	}

	public ContentValues toContentValues(StartupAd instance) {
		ContentValues values = new ContentValues();
		// _id is always put, so the values carry whatever id the instance currently holds.
		values.put("_id", instance.getAdId());
		values.put("ADCAMPAIGNID", instance.getCampaignId());
		values.put("URL", instance.getUrl());
		values.put("VIDEO", instance.getImageMedium());
		values.put("VIDEOURL", instance.getImageLarge());
		values.put("MINIMUMPLAYBACK", instance.getMinimumPlayback());
		values.put("PRESENTATION", instance.getPresentationType());
		values.put("CAPPING", instance.getCapping());
		values.put("CAPPINGLEFT", instance.getCappingLeft());
		// Stores 1 or 0, the two values that readRow's comparison expects.
		values.put("PLAYED", instance.isDismissed() ? 1 : 0);
		return values;
	}

}
