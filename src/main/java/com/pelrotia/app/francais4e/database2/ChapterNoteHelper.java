/*
 * Maps UserResult objects to rows of a SQLite table named ChapterNote for the storm TableHelper
 * base class. It provides schema strings, positional cursor reading, name-keyed ContentValues,
 * filters built from a sample object, and string-array copies of a row. The pairing of fields to
 * columns is fixed here: name goes to UNIQUEID, label to THEMEUID, score to NOTE and time to
 * USERID. readEntity, filterBy, toContentValues and the array methods each repeat this pairing, so
 * a change to it must be made in all of them.
 */
package com.pelrotia.app.francais4e.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.francais4e.model.UserResult;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

public class ChapterNoteHelper extends TableHelper {

	/**
	 * The constant order must match the column list in createSql, because readEntity and the array
	 * methods use the positions 0 to 4.
	 */
	public enum ChapterNoteColumn implements Column {
		_id("_id"),UNIQUEID("UNIQUEID"),THEMEUID("THEMEUID"),NOTE("NOTE"),USERID("USERID");
		private final String columnName;
		private ChapterNoteColumn(String columnName) {
			this.columnName = columnName;
		}
		/**
		 * Builds an ORDER BY fragment, e.g. NOTE.asc() gives "NOTE ASC".
		 */
		@Override
		public String desc() {
			return columnName + " DESC";
		}
		@Override
		public String asc() {
			return columnName + " ASC";
		}
	};

	@Override
	public String dropSql() {
		return "DROP TABLE IF EXISTS ChapterNote";
	}

	@Override
	public String createSql() {
		// NOTE and USERID are NOT NULL, so score and time must be present in every insert;
		// UNIQUEID and THEMEUID accept NULL.
		return "CREATE TABLE IF NOT EXISTS ChapterNote(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,UNIQUEID TEXT,THEMEUID TEXT,NOTE INTEGER NOT NULL,USERID INTEGER NOT NULL)";
	}

	@Override
	public String upgradeSql(int oldVersion, int newVersion) {
		return null;
	}

	@Override
	public Column[] getColumns() {
		return ChapterNoteColumn.values();
	}

	@Override
	public Column getIdCol() {
		return ChapterNoteColumn._id;
	}

	@Override
	public String getTableName() {
		return "ChapterNote";
	}

	/**
	 * The untyped overrides cast their argument to UserResult, so any other type throws
	 * ClassCastException.
	 */
	@Override
	public long getId(Object entity) {
		return getEntityId((UserResult) entity);
	}

	@Override
	public void setId(Object entity, long id) {
		setEntityId((UserResult) entity, id);
	}

	@Override
	public ContentValues getEditableValues(Object entity) {
		return toContentValues((UserResult) entity);
	}

	public long getEntityId(UserResult entity) {
		return entity.getId();
	}

	public void setEntityId(UserResult entity, long id) {
		entity.setId(id);
	}

	/**
	 * Reads by position: column 3 (NOTE) goes into score through getInt, and column 4 (USERID)
	 * goes into time through getLong. The cursor must list all five columns in table order.
	 */
	public UserResult readEntity(Cursor c) {
		UserResult entity = new UserResult();
		entity.setId(c.getLong(0));
		entity.setName(c.getString(1));
		entity.setLabel(c.getString(2));
		entity.setScore(c.getInt(3));
		entity.setTime(c.getLong(4));
		return entity;
	}

	/**
	 * Adds an equality condition only for fields that differ from a fresh UserResult. For example,
	 * a sample with score 15 and every other field at its default produces only NOTE = 15. A field
	 * set to its default value cannot be filtered on.
	 */
	public Query filterBy(Query q, UserResult filterByEntity) {
		UserResult defaultEntity = new UserResult();
		if (filterByEntity.getId() != defaultEntity.getId()) {
			q = q.eq(ChapterNoteColumn._id, LongConverter.GET.toSql(filterByEntity.getId()));
		}
		if (filterByEntity.getName() != defaultEntity.getName()) {
			q = q.eq(ChapterNoteColumn.UNIQUEID, StringConverter.GET.toSql(filterByEntity.getName()));
		}
		if (filterByEntity.getLabel() != defaultEntity.getLabel()) {
			q = q.eq(ChapterNoteColumn.THEMEUID, StringConverter.GET.toSql(filterByEntity.getLabel()));
		}
		if (filterByEntity.getScore() != defaultEntity.getScore()) {
			q = q.eq(ChapterNoteColumn.NOTE, IntegerConverter.GET.toSql(filterByEntity.getScore()));
		}
		if (filterByEntity.getTime() != defaultEntity.getTime()) {
			q = q.eq(ChapterNoteColumn.USERID, LongConverter.GET.toSql(filterByEntity.getTime()));
		}
		return q;
	}

	@Override
	public Object newInstance(Cursor c) {
		return readEntity(c);
	}

	/**
	 * The keys are the enum names, which equal the column names, and the id is included among the
	 * values.
	 */
	public ContentValues toContentValues(UserResult entity) {
		ContentValues cv = new ContentValues();
		cv.put(ChapterNoteColumn._id.name(), entity.getId());
		cv.put(ChapterNoteColumn.UNIQUEID.name(), entity.getName());
		cv.put(ChapterNoteColumn.THEMEUID.name(), entity.getLabel());
		cv.put(ChapterNoteColumn.NOTE.name(), entity.getScore());
		cv.put(ChapterNoteColumn.USERID.name(), entity.getTime());
		return cv;
	}

	@Override
	public String[] getRowValues(Cursor c) {
		String[] rowVals = new String[getColumns().length];
		String[] defaultVals = getDefaultValues();
		int i;
		i = c.getColumnIndex(ChapterNoteColumn._id.name());
		rowVals[0] = (i < 0) ? defaultVals[0] : LongConverter.GET.toString(getLongOrNull(c, i));
		i = c.getColumnIndex(ChapterNoteColumn.UNIQUEID.name());
		rowVals[1] = (i < 0) ? defaultVals[1] : StringConverter.GET.toString(getStringOrNull(c, i));
		i = c.getColumnIndex(ChapterNoteColumn.THEMEUID.name());
		rowVals[2] = (i < 0) ? defaultVals[2] : StringConverter.GET.toString(getStringOrNull(c, i));
		i = c.getColumnIndex(ChapterNoteColumn.NOTE.name());
		rowVals[3] = (i < 0) ? defaultVals[3] : IntegerConverter.GET.toString(getIntOrNull(c, i));
		i = c.getColumnIndex(ChapterNoteColumn.USERID.name());
		rowVals[4] = (i < 0) ? defaultVals[4] : LongConverter.GET.toString(getLongOrNull(c, i));
		return rowVals;
	}

	@Override
	public String[] getDefaultValues() {
		// Each value passes through toSql and then toString, so the defaults have the same string
		// form as the output of getRowValues.
		String[] defaultVals = new String[getColumns().length];
		UserResult defaultEntity = new UserResult();
		defaultVals[0] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultEntity.getId()));
		defaultVals[1] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultEntity.getName()));
		defaultVals[2] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultEntity.getLabel()));
		defaultVals[3] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(defaultEntity.getScore()));
		defaultVals[4] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultEntity.getTime()));
		return defaultVals;
	}

	@Override
	public void bindRowValues(DatabaseUtils.InsertHelper inserter, String[] rowVals) {
		if (rowVals[0] == null) {
			inserter.bindNull(1);
		} else {
			inserter.bind(1, LongConverter.GET.fromString(rowVals[0]));
		}
		if (rowVals[1] == null) {
			inserter.bindNull(2);
		} else {
			inserter.bind(2, StringConverter.GET.fromString(rowVals[1]));
		}
		if (rowVals[2] == null) {
			inserter.bindNull(3);
		} else {
			inserter.bind(3, StringConverter.GET.fromString(rowVals[2]));
		}
		if (rowVals[3] == null) {
			inserter.bindNull(4);
		} else {
			inserter.bind(4, IntegerConverter.GET.fromString(rowVals[3]));
		}
		if (rowVals[4] == null) {
			inserter.bindNull(5);
		} else {
			inserter.bind(5, LongConverter.GET.fromString(rowVals[4]));
		}
	}

	@Override
	public Query buildFilter(Query q, Object filterByEntity) {
		return filterBy(q, (UserResult) filterByEntity);
	}

}
