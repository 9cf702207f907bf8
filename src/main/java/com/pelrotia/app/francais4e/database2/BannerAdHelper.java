/*
 * Maps BannerAd objects to and from rows of a SQLite table named BannerAd for the storm
 * TableHelper base class. createSql and dropSql give the table's schema. readEntity rebuilds an
 * object from a cursor by column position, toContentValues turns an object into name-keyed values
 * for writes, and filterBy builds query conditions from a sample object. getRowValues,
 * getDefaultValues and bindRowValues pass a row as a string array in the order of the
 * BannerAdColumn constants, so that order must stay aligned with the CREATE TABLE column list. The
 * untyped overrides cast to BannerAd and delegate to the typed methods.
 */
package com.pelrotia.app.francais4e.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.francais4e.model.BannerAd;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.DoubleConverter;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

public class BannerAdHelper extends TableHelper {

	/**
	 * Each constant's name equals its SQL column name, and the declaration order is the column
	 * order that readEntity and the string-array methods rely on. Adding or reordering a constant
	 * means updating createSql and every hard-coded index in this class together.
	 */
	public enum BannerAdColumn implements Column {
		_id("_id"),ADCAMPAIGNID("ADCAMPAIGNID"),IMAGESMALL("IMAGESMALL"),IMAGEMEDIUM("IMAGEMEDIUM"),IMAGELARGE("IMAGELARGE"),URL("URL"),CAPPING("CAPPING"),DENSITY("DENSITY"),CAPPINGLEFT("CAPPINGLEFT");
		private final String columnName;
		private BannerAdColumn(String columnName) {
			this.columnName = columnName;
		}
		/**
		 * Builds an ORDER BY fragment from the column name, e.g. CAPPING.desc() gives "CAPPING
		 * DESC" and URL.asc() gives "URL ASC".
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
		return "DROP TABLE IF EXISTS BannerAd";
	}

	@Override
	public String createSql() {
		// ADCAMPAIGNID, CAPPING, DENSITY and CAPPINGLEFT are NOT NULL, so every insert must supply
		// them; the three image columns and URL accept NULL. The column order here must match the
		// enum order.
		return "CREATE TABLE IF NOT EXISTS BannerAd(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,ADCAMPAIGNID INTEGER NOT NULL,IMAGESMALL TEXT,IMAGEMEDIUM TEXT,IMAGELARGE TEXT,URL TEXT,CAPPING INTEGER NOT NULL,DENSITY REAL NOT NULL,CAPPINGLEFT INTEGER NOT NULL)";
	}

	@Override
	public String upgradeSql(int oldVersion, int newVersion) {
		return null;
	}

	@Override
	public Column[] getColumns() {
		return BannerAdColumn.values();
	}

	@Override
	public Column getIdCol() {
		return BannerAdColumn._id;
	}

	@Override
	public String getTableName() {
		return "BannerAd";
	}

	/**
	 * These untyped overrides cast their argument, so passing anything other than a BannerAd
	 * throws ClassCastException.
	 */
	@Override
	public long getId(Object entity) {
		return getEntityId((BannerAd) entity);
	}

	@Override
	public void setId(Object entity, long id) {
		setEntityId((BannerAd) entity, id);
	}

	@Override
	public ContentValues getEditableValues(Object entity) {
		return toContentValues((BannerAd) entity);
	}

	public long getEntityId(BannerAd entity) {
		return entity.getId();
	}

	public void setEntityId(BannerAd entity, long id) {
		entity.setId(id);
	}

	/**
	 * Reads by fixed position 0 to 8, so the cursor must hold every column in the table's declared
	 * order, as a SELECT * on this table does. A projection that reorders or omits columns would
	 * fill the wrong fields or fail.
	 */
	public BannerAd readEntity(Cursor c) {
		BannerAd entity = new BannerAd();
		entity.setId(c.getLong(0));
		entity.setAdCampaignId(c.getLong(1));
		entity.setImageSmall(c.getString(2));
		entity.setImageMedium(c.getString(3));
		entity.setImageLarge(c.getString(4));
		entity.setUrl(c.getString(5));
		entity.setCapping(c.getInt(6));
		entity.setDensity(c.getDouble(7));
		entity.setCappingLeft(c.getInt(8));
		return entity;
	}

	/**
	 * A field becomes an equality condition only when it differs from the value a newly
	 * constructed BannerAd holds, so fields left at their defaults match anything. For example, a
	 * sample whose only non-default field is adCampaignId 7 yields the single condition
	 * ADCAMPAIGNID = 7. As a result, no filter can be made for a field equal to its default. Each
	 * eq result is reassigned to q so that the conditions accumulate.
	 */
	public Query filterBy(Query q, BannerAd filterByEntity) {
		BannerAd defaultEntity = new BannerAd();
		if (filterByEntity.getId() != defaultEntity.getId()) {
			q = q.eq(BannerAdColumn._id, LongConverter.GET.toSql(filterByEntity.getId()));
		}
		if (filterByEntity.getAdCampaignId() != defaultEntity.getAdCampaignId()) {
			q = q.eq(BannerAdColumn.ADCAMPAIGNID, LongConverter.GET.toSql(filterByEntity.getAdCampaignId()));
		}
		if (filterByEntity.getImageSmall() != defaultEntity.getImageSmall()) {
			q = q.eq(BannerAdColumn.IMAGESMALL, StringConverter.GET.toSql(filterByEntity.getImageSmall()));
		}
		if (filterByEntity.getImageMedium() != defaultEntity.getImageMedium()) {
			q = q.eq(BannerAdColumn.IMAGEMEDIUM, StringConverter.GET.toSql(filterByEntity.getImageMedium()));
		}
		if (filterByEntity.getImageLarge() != defaultEntity.getImageLarge()) {
			q = q.eq(BannerAdColumn.IMAGELARGE, StringConverter.GET.toSql(filterByEntity.getImageLarge()));
		}
		if (filterByEntity.getUrl() != defaultEntity.getUrl()) {
			q = q.eq(BannerAdColumn.URL, StringConverter.GET.toSql(filterByEntity.getUrl()));
		}
		if (filterByEntity.getCapping() != defaultEntity.getCapping()) {
			q = q.eq(BannerAdColumn.CAPPING, IntegerConverter.GET.toSql(filterByEntity.getCapping()));
		}
		if (filterByEntity.getDensity() != defaultEntity.getDensity()) {
			q = q.eq(BannerAdColumn.DENSITY, DoubleConverter.GET.toSql(filterByEntity.getDensity()));
		}
		if (filterByEntity.getCappingLeft() != defaultEntity.getCappingLeft()) {
			q = q.eq(BannerAdColumn.CAPPINGLEFT, IntegerConverter.GET.toSql(filterByEntity.getCappingLeft()));
		}
		return q;
	}

	/**
	 * Delegates to readEntity, so it has the same requirement on column positions.
	 */
	@Override
	public Object newInstance(Cursor c) {
		return readEntity(c);
	}

	/**
	 * The keys come from name(), which equals each column name, so they line up with createSql.
	 * The id is included, so the values also carry the entity's current id.
	 */
	public ContentValues toContentValues(BannerAd entity) {
		ContentValues cv = new ContentValues();
		cv.put(BannerAdColumn._id.name(), entity.getId());
		cv.put(BannerAdColumn.ADCAMPAIGNID.name(), entity.getAdCampaignId());
		cv.put(BannerAdColumn.IMAGESMALL.name(), entity.getImageSmall());
		cv.put(BannerAdColumn.IMAGEMEDIUM.name(), entity.getImageMedium());
		cv.put(BannerAdColumn.IMAGELARGE.name(), entity.getImageLarge());
		cv.put(BannerAdColumn.URL.name(), entity.getUrl());
		cv.put(BannerAdColumn.CAPPING.name(), entity.getCapping());
		cv.put(BannerAdColumn.DENSITY.name(), entity.getDensity());
		cv.put(BannerAdColumn.CAPPINGLEFT.name(), entity.getCappingLeft());
		return cv;
	}

	@Override
	public String[] getRowValues(Cursor c) {
		// Looks up each column by name rather than by position, so the cursor's columns may come
		// in any order. A column the cursor lacks makes getColumnIndex return -1, and that slot
		// then takes the matching value from getDefaultValues.
		String[] rowVals = new String[getColumns().length];
		String[] defaultVals = getDefaultValues();
		int i;
		i = c.getColumnIndex(BannerAdColumn._id.name());
		rowVals[0] = (i < 0) ? defaultVals[0] : LongConverter.GET.toString(getLongOrNull(c, i));
		i = c.getColumnIndex(BannerAdColumn.ADCAMPAIGNID.name());
		rowVals[1] = (i < 0) ? defaultVals[1] : LongConverter.GET.toString(getLongOrNull(c, i));
		i = c.getColumnIndex(BannerAdColumn.IMAGESMALL.name());
		rowVals[2] = (i < 0) ? defaultVals[2] : StringConverter.GET.toString(getStringOrNull(c, i));
		i = c.getColumnIndex(BannerAdColumn.IMAGEMEDIUM.name());
		rowVals[3] = (i < 0) ? defaultVals[3] : StringConverter.GET.toString(getStringOrNull(c, i));
		i = c.getColumnIndex(BannerAdColumn.IMAGELARGE.name());
		rowVals[4] = (i < 0) ? defaultVals[4] : StringConverter.GET.toString(getStringOrNull(c, i));
		i = c.getColumnIndex(BannerAdColumn.URL.name());
		rowVals[5] = (i < 0) ? defaultVals[5] : StringConverter.GET.toString(getStringOrNull(c, i));
		i = c.getColumnIndex(BannerAdColumn.CAPPING.name());
		rowVals[6] = (i < 0) ? defaultVals[6] : IntegerConverter.GET.toString(getIntOrNull(c, i));
		i = c.getColumnIndex(BannerAdColumn.DENSITY.name());
		rowVals[7] = (i < 0) ? defaultVals[7] : DoubleConverter.GET.toString(getDoubleOrNull(c, i));
		i = c.getColumnIndex(BannerAdColumn.CAPPINGLEFT.name());
		rowVals[8] = (i < 0) ? defaultVals[8] : IntegerConverter.GET.toString(getIntOrNull(c, i));
		return rowVals;
	}

	@Override
	public String[] getDefaultValues() {
		// Each default passes through toSql and then toString, so it has the same string form as
		// the values getRowValues reads from a cursor. Slot k matches the k-th enum constant.
		String[] defaultVals = new String[getColumns().length];
		BannerAd defaultEntity = new BannerAd();
		defaultVals[0] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultEntity.getId()));
		defaultVals[1] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultEntity.getAdCampaignId()));
		defaultVals[2] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultEntity.getImageSmall()));
		defaultVals[3] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultEntity.getImageMedium()));
		defaultVals[4] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultEntity.getImageLarge()));
		defaultVals[5] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultEntity.getUrl()));
		defaultVals[6] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(defaultEntity.getCapping()));
		defaultVals[7] = DoubleConverter.GET.toString(DoubleConverter.GET.toSql(defaultEntity.getDensity()));
		defaultVals[8] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(defaultEntity.getCappingLeft()));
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
			inserter.bind(2, LongConverter.GET.fromString(rowVals[1]));
		}
		if (rowVals[2] == null) {
			inserter.bindNull(3);
		} else {
			inserter.bind(3, StringConverter.GET.fromString(rowVals[2]));
		}
		if (rowVals[3] == null) {
			inserter.bindNull(4);
		} else {
			inserter.bind(4, StringConverter.GET.fromString(rowVals[3]));
		}
		if (rowVals[4] == null) {
			inserter.bindNull(5);
		} else {
			inserter.bind(5, StringConverter.GET.fromString(rowVals[4]));
		}
		if (rowVals[5] == null) {
			inserter.bindNull(6);
		} else {
			inserter.bind(6, StringConverter.GET.fromString(rowVals[5]));
		}
		if (rowVals[6] == null) {
			inserter.bindNull(7);
		} else {
			inserter.bind(7, IntegerConverter.GET.fromString(rowVals[6]));
		}
		if (rowVals[7] == null) {
			inserter.bindNull(8);
		} else {
			inserter.bind(8, DoubleConverter.GET.fromString(rowVals[7]));
		}
		if (rowVals[8] == null) {
			inserter.bindNull(9);
		} else {
			inserter.bind(9, IntegerConverter.GET.fromString(rowVals[8]));
		}
	}

	@Override
	public Query buildFilter(Query q, Object filterByEntity) {
		return filterBy(q, (BannerAd) filterByEntity);
	}

}
