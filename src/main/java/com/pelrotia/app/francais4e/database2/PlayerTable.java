/*
 * Maps GameProgress objects to rows of the Player SQLite table through the storm TableHelper
 * overrides. The seven enum constants set the column order used by createSql, by the string arrays
 * of getRowValues, getDefaultValues and bindRowValues, and by the positional reads in readRow, so
 * all of these must change together. Writes go through toContentValues, reads go through readRow
 * or getRowValues, and filterByFields builds a query by example. Two columns are filled from
 * getters with other names: COINSLEFT stores getAttempts and COINSUSED stores getMistakes.
 */
package com.pelrotia.app.francais4e.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.francais4e.model.GameProgress;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

public class PlayerTable extends TableHelper {

	/**
	 * Declaration order is the column position: _id is slot 0 and JOKERPOWERLEFT is slot 6, which
	 * makes them bind positions 1 and 7.
	 */
	public enum PlayerColumn implements TableHelper.Column {

		_id,
		NAME,
		COINSLEFT,
		COINSUSED, 
		TIMEPOWERLEFT,
		SWITCHPOWERLEFT,
		JOKERPOWERLEFT;

		@Override
		public String asc() {
			return name() + " ASC";
		}

		@Override
		public String desc() {
			return name() + " DESC";
		}
	}

	@Override
	public String createSql() {
		// NAME is the only column that accepts NULL. The column order must follow the enum,
		// because readRow reads by position.
		return "CREATE TABLE IF NOT EXISTS Player(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,NAME TEXT,COINSLEFT INTEGER NOT NULL,COINSUSED INTEGER NOT NULL,TIMEPOWERLEFT INTEGER NOT NULL,SWITCHPOWERLEFT INTEGER NOT NULL,JOKERPOWERLEFT INTEGER NOT NULL)";
	}

	@Override
	public Column[] getColumns() {
		return PlayerColumn.values();
	}

	@Override
	public Query buildFilter(Query query, Object obj) {
		// The cast is unchecked, so passing anything other than a GameProgress throws
		// ClassCastException.
		return filterByFields(query, (GameProgress) obj);
	}

	@Override
	public String[] getRowValues(Cursor cursor) {
		// Columns are looked up by name. For example, a cursor that holds only _id and NAME gets
		// index -1 for COINSLEFT, so slots 2 to 6 take the values of a new GameProgress.
		String[] rowValues = new String[getColumns().length];
		String[] defaultRowValues = getDefaultValues();
		int index = cursor.getColumnIndex("_id");
		rowValues[0] = index < 0 ? defaultRowValues[0] : LongConverter.GET.toString(getLongOrNull(cursor, index));
		index = cursor.getColumnIndex("NAME");
		rowValues[1] = index < 0 ? defaultRowValues[1] : StringConverter.GET.toString(getStringOrNull(cursor, index));
		index = cursor.getColumnIndex("COINSLEFT");
		rowValues[2] = index < 0 ? defaultRowValues[2] : IntegerConverter.GET.toString(getIntOrNull(cursor, index));
		index = cursor.getColumnIndex("COINSUSED");
		rowValues[3] = index < 0 ? defaultRowValues[3] : IntegerConverter.GET.toString(getIntOrNull(cursor, index));
		index = cursor.getColumnIndex("TIMEPOWERLEFT");
		rowValues[4] = index < 0 ? defaultRowValues[4] : IntegerConverter.GET.toString(getIntOrNull(cursor, index));
		index = cursor.getColumnIndex("SWITCHPOWERLEFT");
		rowValues[5] = index < 0 ? defaultRowValues[5] : IntegerConverter.GET.toString(getIntOrNull(cursor, index));
		index = cursor.getColumnIndex("JOKERPOWERLEFT");
		rowValues[6] = index < 0 ? defaultRowValues[6] : IntegerConverter.GET.toString(getIntOrNull(cursor, index));
		
		return rowValues;
	}

	@Override
	public void bindRowValues(DatabaseUtils.InsertHelper insertHelper, String[] rowValues) {
		// Slot i is bound at position i+1 because InsertHelper counts from 1. A null slot binds
		// SQL NULL, which createSql permits only for NAME.
		int index = 0;
		if (rowValues[index] == null) insertHelper.bindNull(1); else insertHelper.bind(1, LongConverter.GET.fromString(rowValues[index]));
		index = 1;
		if (rowValues[index] == null) insertHelper.bindNull(2); else insertHelper.bind(2, StringConverter.GET.fromString(rowValues[index]));
		index = 2;
		if (rowValues[index] == null) insertHelper.bindNull(3); else insertHelper.bind(3, IntegerConverter.GET.fromString(rowValues[index]));
		index = 3;
		if (rowValues[index] == null) insertHelper.bindNull(4); else insertHelper.bind(4, IntegerConverter.GET.fromString(rowValues[index]));
		index = 4;
		if (rowValues[index] == null) insertHelper.bindNull(5); else insertHelper.bind(5, IntegerConverter.GET.fromString(rowValues[index]));
		index = 5;
		if (rowValues[index] == null) insertHelper.bindNull(6); else insertHelper.bind(6, IntegerConverter.GET.fromString(rowValues[index]));
		index = 6;
		if (rowValues[index] == null) insertHelper.bindNull(7); else insertHelper.bind(7, IntegerConverter.GET.fromString(rowValues[index]));

	}

	@Override
	public String[] getDefaultValues() {
		// Each default goes through toSql and then toString, giving the same string form that
		// getRowValues writes for a column it finds.
		String[] defaultValues = new String[getColumns().length];
		GameProgress instance = new GameProgress();
		defaultValues[0] = LongConverter.GET.toString(LongConverter.GET.toSql(instance.getPlayerId()));
		defaultValues[1] = StringConverter.GET.toString(StringConverter.GET.toSql(instance.getName()));
		defaultValues[2] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(instance.getAttempts()));
		defaultValues[3] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(instance.getMistakes()));
		defaultValues[4] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(instance.getTimePowerUps()));
		defaultValues[5] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(instance.getSwitchPowerUps()));
		defaultValues[6] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(instance.getJokerPowerUps()));
		
		return defaultValues;
	}

	@Override
	public ContentValues getEditableValues(Object obj) {
		return toContentValues((GameProgress) obj);
	}

	@Override
	public Column getIdCol() {
		return PlayerColumn._id;
	}

	@Override
	public long getId(Object obj) {
		// The id is held in the player id field: getId reads it through extractId, and setId
		// writes it through assignId.
		return extractId((GameProgress) obj);
	}

	@Override
	public String getTableName() {
		return "Player";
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
		return "DROP TABLE IF EXISTS Player";
	}
	
	@Override
	public void setId(Object obj, long id) {
		assignId((GameProgress) obj, id);
	}

	// Adds an equality condition for every field that differs from a freshly constructed instance.
	public Query filterByFields(Query query, GameProgress filterByExample) {
		// A field equal to its default adds nothing, so no filter can select rows whose column
		// holds that default. For example, an example that differs only in its player id yields a
		// single _id condition.
		GameProgress defaultInstance = new GameProgress();
		if (filterByExample.getPlayerId() != defaultInstance.getPlayerId())
			query = query.eq(PlayerColumn._id, LongConverter.GET.toSql(filterByExample.getPlayerId()));
		if (filterByExample.getName() != defaultInstance.getName())
			query = query.eq(PlayerColumn.NAME, StringConverter.GET.toSql(filterByExample.getName()));
		if (filterByExample.getAttempts() != defaultInstance.getAttempts())
			query = query.eq(PlayerColumn.COINSLEFT, IntegerConverter.GET.toSql(filterByExample.getAttempts()));
		if (filterByExample.getMistakes() != defaultInstance.getMistakes())
			query = query.eq(PlayerColumn.COINSUSED, IntegerConverter.GET.toSql(filterByExample.getMistakes()));
		if (filterByExample.getTimePowerUps() != defaultInstance.getTimePowerUps())
			query = query.eq(PlayerColumn.TIMEPOWERLEFT, IntegerConverter.GET.toSql(filterByExample.getTimePowerUps()));
		if (filterByExample.getSwitchPowerUps() != defaultInstance.getSwitchPowerUps())
			query = query.eq(PlayerColumn.SWITCHPOWERLEFT, IntegerConverter.GET.toSql(filterByExample.getSwitchPowerUps()));
		if (filterByExample.getJokerPowerUps() != defaultInstance.getJokerPowerUps())
			query = query.eq(PlayerColumn.JOKERPOWERLEFT, IntegerConverter.GET.toSql(filterByExample.getJokerPowerUps()));
        return query;
	}

	public GameProgress readRow(Cursor cursor) {
		// Reads by position, so the cursor must hold all seven columns in enum order. A missing
		// column has no default fallback here.
		GameProgress instance = new GameProgress();
		instance.setPlayerId(cursor.getLong(0));
		instance.setName(cursor.getString(1));
		instance.setAttempts(cursor.getInt(2));
		instance.setMistakes(cursor.getInt(3));
		instance.setTimePowerUps(cursor.getInt(4));
		instance.setSwitchPowerUps(cursor.getInt(5));
		instance.setJokerPowerUps(cursor.getInt(6));
		return instance;
	}

	public long extractId(GameProgress instance) {
		return instance.getPlayerId();
	}

	public void assignId(GameProgress instance, long id) {
		instance.setPlayerId(id);
	}

	/**
	 * Always puts _id, which carries the instance's current player id.
	 */
	public ContentValues toContentValues(GameProgress instance) {
		// Each getter is put under the column whose position it takes in readRow, so a write
		// followed by a read returns the same field values.
		ContentValues values = new ContentValues();
		values.put("_id", instance.getPlayerId());
		values.put("NAME", instance.getName());
		values.put("COINSLEFT", instance.getAttempts());
		values.put("COINSUSED", instance.getMistakes());
		values.put("TIMEPOWERLEFT", instance.getTimePowerUps());
		values.put("SWITCHPOWERLEFT", instance.getSwitchPowerUps());
		values.put("JOKERPOWERLEFT", instance.getJokerPowerUps());
		return values;
	}

}
