/*
 * Maps Question objects to and from rows of the SQLite table Exercice for the Storm TableHelper
 * base class. Columns are positional: the enum order, the CREATE TABLE column order, the array
 * slots in getDefaultValues and getRowValues, the cursor indexes in fromCursor and the 1-based
 * InsertHelper indexes in bindRowValues all line up. Adding or reordering a column therefore means
 * changing every one of these places together. Several Question properties are stored in columns
 * whose names differ from the property. For example, the timestamp goes to IDCHAPTER, the category
 * to UNIQUEID and the source to PARENTUNIQUEID. The Object-typed overrides cast the item and
 * delegate to the typed methods.
 */
package com.pelrotia.app.francais4e.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.francais4e.model.Question;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

/**
 * Maps:
 *   com.pelrotia.app.francais4e.model.Question
 * Table name:
 *   Exercice
 */
public class ExerciceTableHelper extends TableHelper {

    /**
     * The declared order fixes each column's position. getColumns returns values() in this order,
     * and the index-based methods below depend on it.
     */
    public enum ExerciceColumn implements Column {
        _id, ORDERINCHAPTER, LABEL, TYPE, HINT, HINTIMAGEFILENAME, IMAGEFILENAME, SOUNDFILENAME, IDCHAPTER, UNIQUEID, PARENTUNIQUEID;

        @Override
        public String asc() {
            // Builds an ORDER BY fragment from the constant's name, for example LABEL becomes
            // "LABEL ASC".
            return name() + " ASC";
        }

        @Override
        public String desc() {
            // Same as asc but descending, for example ORDERINCHAPTER gives "ORDERINCHAPTER DESC".
            return name() + " DESC";
        }
    }

    public String getTableName() {
        return "Exercice";
    }

    public Column getIdCol() {
        return ExerciceColumn._id;
    }

    public Column[] getColumns() {
        return ExerciceColumn.values();
    }

    @Override
    public String[] getDefaultValues() {
        // Has one slot per column, filled from a freshly constructed Question, so the defaults
        // follow whatever that constructor sets.
        String[] defaultValues = new String[getColumns().length];
        Question instance = new Question();
        // Each value goes through the same converter as stored data, first toSql and then
        // toString. This gives the text form that getRowValues falls back on and that
        // bindRowValues later parses back.
        defaultValues[0] = LongConverter.GET.toString(LongConverter.GET.toSql(instance.getQuestionId()));
        defaultValues[1] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(instance.getOrder()));
        defaultValues[2] = StringConverter.GET.toString(StringConverter.GET.toSql(instance.getText()));
        // TYPE is stored as the enum constant's name, and a null type stays null instead of going
        // through a converter.
        defaultValues[3] = (instance.getType() == null ? null : instance.getType().name());
        defaultValues[4] = StringConverter.GET.toString(StringConverter.GET.toSql(instance.getHint()));
        defaultValues[5] = StringConverter.GET.toString(StringConverter.GET.toSql(instance.getIllustration()));
        defaultValues[6] = StringConverter.GET.toString(StringConverter.GET.toSql(instance.getInstruction()));
        defaultValues[7] = StringConverter.GET.toString(StringConverter.GET.toSql(instance.getExplanation()));
        defaultValues[8] = LongConverter.GET.toString(LongConverter.GET.toSql(instance.getTimestamp()));
        defaultValues[9] = StringConverter.GET.toString(StringConverter.GET.toSql(instance.getCategory()));
        defaultValues[10] = StringConverter.GET.toString(StringConverter.GET.toSql(instance.getSource()));
        return defaultValues;
    }

    @Override
    public String createSql() {
        // IF NOT EXISTS leaves an existing Exercice table untouched. The column order here must
        // match the enum and the fixed indexes used in fromCursor.
        return "CREATE TABLE IF NOT EXISTS Exercice(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,ORDERINCHAPTER INTEGER NOT NULL,LABEL TEXT,TYPE TEXT,HINT TEXT,HINTIMAGEFILENAME TEXT,IMAGEFILENAME TEXT,SOUNDFILENAME TEXT,IDCHAPTER INTEGER NOT NULL,UNIQUEID TEXT,PARENTUNIQUEID TEXT)";
    }

    @Override
    public String dropSql() {
        return "DROP TABLE IF EXISTS Exercice";
    }

    @Override
    public String upgradeSql(int oldVersion, int newVersion) {
        // Returns null for every pair of versions, so this helper supplies no upgrade statement.
        return null;
    }

    public ContentValues getEditableValues(Object item) {
        // Casts the untyped item, so passing anything other than a Question throws
        // ClassCastException. The same holds for getId, setId and buildFilter.
        return toContentValues((Question) item);
    }

    public long getId(Object item) {
        return idOf((Question) item);
    }

    public long idOf(Question item) {
        // The question id is the value of the _id primary key.
        return item.getQuestionId();
    }

    /**
     * Reads by fixed index, so the cursor must return the table's columns in creation order, as
     * SELECT * on this table does.
     */
    public Question fromCursor(Cursor c) {
        Question item = new Question();
        item.setQuestionId(c.getLong(0));
        item.setOrder(c.getInt(1));
        item.setText(c.getString(2));
        // A NULL TYPE gives a null type. A stored name with no matching QuestionType constant
        // makes valueOf throw IllegalArgumentException.
        item.setType(c.isNull(3) ? null : Question.QuestionType.valueOf(c.getString(3)));
        item.setHint(c.getString(4));
        item.setIllustration(c.getString(5));
        item.setInstruction(c.getString(6));
        item.setExplanation(c.getString(7));
        // IDCHAPTER is read into the timestamp property, mirroring how toContentValues writes it.
        item.setTimestamp(c.getLong(8));
        item.setCategory(c.getString(9));
        item.setSource(c.getString(10));
        return item;
    }

    public Object newInstance(Cursor c) {
        return fromCursor(c);
    }

    public void setId(Object item, long id) {
        setEntityId((Question) item, id);
    }

    public void setEntityId(Question item, long id) {
        item.setQuestionId(id);
    }

    public Query buildFilter(Query query, Object item) {
        return applyFilters(query, (Question) item);
    }

    public Query applyFilters(Query query, Question item) {
        // A fresh instance supplies the reference values. With every property at its default the
        // query comes back unchanged. An item that differs from the default only in order, set to
        // 3, adds just ORDERINCHAPTER = 3.
        Question defaultItem = new Question();
        // only fields that differ from a new instance are filtered on
        if (item.getQuestionId() != defaultItem.getQuestionId()) {
            query = query.eq(ExerciceColumn._id, LongConverter.GET.toSql(item.getQuestionId()));
        }
        if (item.getOrder() != defaultItem.getOrder()) {
            query = query.eq(ExerciceColumn.ORDERINCHAPTER, IntegerConverter.GET.toSql(item.getOrder()));
        }
        if (item.getText() != defaultItem.getText()) {
            query = query.eq(ExerciceColumn.LABEL, StringConverter.GET.toSql(item.getText()));
        }
        if (item.getType() != defaultItem.getType()) {
            // TYPE is matched against the enum name, the same text that toContentValues stores.
            query = query.eq(ExerciceColumn.TYPE, (item.getType() == null ? null : item.getType().name()));
        }
        if (item.getHint() != defaultItem.getHint()) {
            query = query.eq(ExerciceColumn.HINT, StringConverter.GET.toSql(item.getHint()));
        }
        if (item.getIllustration() != defaultItem.getIllustration()) {
            query = query.eq(ExerciceColumn.HINTIMAGEFILENAME, StringConverter.GET.toSql(item.getIllustration()));
        }
        if (item.getInstruction() != defaultItem.getInstruction()) {
            query = query.eq(ExerciceColumn.IMAGEFILENAME, StringConverter.GET.toSql(item.getInstruction()));
        }
        if (item.getExplanation() != defaultItem.getExplanation()) {
            query = query.eq(ExerciceColumn.SOUNDFILENAME, StringConverter.GET.toSql(item.getExplanation()));
        }
        if (item.getTimestamp() != defaultItem.getTimestamp()) {
            query = query.eq(ExerciceColumn.IDCHAPTER, LongConverter.GET.toSql(item.getTimestamp()));
        }
        if (item.getCategory() != defaultItem.getCategory()) {
            query = query.eq(ExerciceColumn.UNIQUEID, StringConverter.GET.toSql(item.getCategory()));
        }
        if (item.getSource() != defaultItem.getSource()) {
            query = query.eq(ExerciceColumn.PARENTUNIQUEID, StringConverter.GET.toSql(item.getSource()));
        }
        return query;
    }

    public String[] getRowValues(Cursor c) {
        // Looks columns up by name, not by position, so the cursor may hold them in any order or
        // leave some out. A missing column has index -1 and takes its text from getDefaultValues.
        // A present value is turned into text by its column's converter after being read with the
        // null-aware getter.
        String[] rowValues = new String[getColumns().length];
        String[] defaultValues = getDefaultValues();
        int columnIndex;
        columnIndex = c.getColumnIndex("_id");
        rowValues[0] = (columnIndex < 0 ? defaultValues[0] : LongConverter.GET.toString(getLongOrNull(c, columnIndex)));
        columnIndex = c.getColumnIndex("ORDERINCHAPTER");
        rowValues[1] = (columnIndex < 0 ? defaultValues[1] : IntegerConverter.GET.toString(getIntOrNull(c, columnIndex)));
        columnIndex = c.getColumnIndex("LABEL");
        rowValues[2] = (columnIndex < 0 ? defaultValues[2] : StringConverter.GET.toString(getStringOrNull(c, columnIndex)));
        columnIndex = c.getColumnIndex("TYPE");
        // TYPE is already text, so it is copied without a converter.
        rowValues[3] = (columnIndex < 0 ? defaultValues[3] : getStringOrNull(c, columnIndex));
        columnIndex = c.getColumnIndex("HINT");
        rowValues[4] = (columnIndex < 0 ? defaultValues[4] : StringConverter.GET.toString(getStringOrNull(c, columnIndex)));
        columnIndex = c.getColumnIndex("HINTIMAGEFILENAME");
        rowValues[5] = (columnIndex < 0 ? defaultValues[5] : StringConverter.GET.toString(getStringOrNull(c, columnIndex)));
        columnIndex = c.getColumnIndex("IMAGEFILENAME");
        rowValues[6] = (columnIndex < 0 ? defaultValues[6] : StringConverter.GET.toString(getStringOrNull(c, columnIndex)));
        columnIndex = c.getColumnIndex("SOUNDFILENAME");
        rowValues[7] = (columnIndex < 0 ? defaultValues[7] : StringConverter.GET.toString(getStringOrNull(c, columnIndex)));
        columnIndex = c.getColumnIndex("IDCHAPTER");
        rowValues[8] = (columnIndex < 0 ? defaultValues[8] : LongConverter.GET.toString(getLongOrNull(c, columnIndex)));
        columnIndex = c.getColumnIndex("UNIQUEID");
        rowValues[9] = (columnIndex < 0 ? defaultValues[9] : StringConverter.GET.toString(getStringOrNull(c, columnIndex)));
        columnIndex = c.getColumnIndex("PARENTUNIQUEID");
        rowValues[10] = (columnIndex < 0 ? defaultValues[10] : StringConverter.GET.toString(getStringOrNull(c, columnIndex)));
        return rowValues;
    }

    public void bindRowValues(DatabaseUtils.InsertHelper ih, String[] rowValues) {
        // InsertHelper parameters are 1-based, so rowValues[i] binds to parameter i+1. A null slot
        // binds SQL NULL instead of being parsed.
        if (rowValues[0] == null) {
            ih.bindNull(1);
        } else {
            // Parses the text back with the same converter that produced it in getRowValues or
            // getDefaultValues.
            ih.bind(1, LongConverter.GET.fromString(rowValues[0]));
        }
        if (rowValues[1] == null) {
            ih.bindNull(2);
        } else {
            ih.bind(2, IntegerConverter.GET.fromString(rowValues[1]));
        }
        if (rowValues[2] == null) {
            ih.bindNull(3);
        } else {
            ih.bind(3, StringConverter.GET.fromString(rowValues[2]));
        }
        if (rowValues[3] == null) {
            ih.bindNull(4);
        } else {
            // TYPE text is bound as is, matching getRowValues, which copies it without a
            // converter.
            ih.bind(4, rowValues[3]);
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
            ih.bind(7, StringConverter.GET.fromString(rowValues[6]));
        }
        if (rowValues[7] == null) {
            ih.bindNull(8);
        } else {
            ih.bind(8, StringConverter.GET.fromString(rowValues[7]));
        }
        if (rowValues[8] == null) {
            ih.bindNull(9);
        } else {
            ih.bind(9, LongConverter.GET.fromString(rowValues[8]));
        }
        if (rowValues[9] == null) {
            ih.bindNull(10);
        } else {
            ih.bind(10, StringConverter.GET.fromString(rowValues[9]));
        }
        if (rowValues[10] == null) {
            ih.bindNull(11);
        } else {
            ih.bind(11, StringConverter.GET.fromString(rowValues[10]));
        }
    }

    public ContentValues toContentValues(Question item) {
        // Includes _id along with every other column, so these values carry the item's current id.
        ContentValues cv = new ContentValues();
        cv.put("_id", item.getQuestionId());
        cv.put("ORDERINCHAPTER", item.getOrder());
        cv.put("LABEL", item.getText());
        // The enum is stored by its name and null is kept as null, the same as in
        // getDefaultValues.
        cv.put("TYPE", (item.getType() == null ? null : item.getType().name()));
        cv.put("HINT", item.getHint());
        cv.put("HINTIMAGEFILENAME", item.getIllustration());
        cv.put("IMAGEFILENAME", item.getInstruction());
        cv.put("SOUNDFILENAME", item.getExplanation());
        cv.put("IDCHAPTER", item.getTimestamp());
        cv.put("UNIQUEID", item.getCategory());
        cv.put("PARENTUNIQUEID", item.getSource());
        return cv;
    }

}
