/*
 * Maps Exercise objects to and from a SQLite table named Question for the Storm TableHelper
 * framework. The QuestionColumn enum, createSql, fromCursor, toContentValues, addFilters,
 * getDefaultValues, getRowValues and bindRowValues all follow the same 23-column order, so adding
 * or moving a column means changing all of them together. Reads go through fromCursor, which
 * indexes the cursor by position, and writes go through toContentValues, which keys values by
 * column name; both pair each column with the same Exercise field, so a field written under a
 * column is read back from that column. Query-by-example runs through buildFilter into addFilters,
 * and bulk copying uses getRowValues to turn a row into strings and bindRowValues to turn them
 * back into insert bindings.
 */
package com.pelrotia.app.francais4e.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.francais4e.model.Exercise;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

/**
 * The framework hooks below take and return Object, and each one casts to Exercise or delegates to
 * a typed helper that works on Exercise.
 */
public class QuestionTable extends TableHelper {

    /**
     * Declaration order matters: values() feeds getColumns, and position n here must be position n
     * in createSql, in the fromCursor indices and in the row-value arrays.
     */
    public enum QuestionColumn implements Column {
        _id,
        ORDERINEXERCICE,
        TYPE,
        KEYBOARD,
        LABEL,
        LABELT,
        IMAGEFILENAME,
        SOUNDFILENAME,
        ANSWER,
        CHOICE1,
        CHOICE2,
        CHOICE3,
        CHOICE4,
        CORRECTION,
        CORRECTIONIMAGEFILENAME,
        DIFFICULTYLEVEL,
        TIMETOANSWER,
        POINTS,
        CALCULATORALLOWED,
        ISFREETOUSE,
        IDEXERCICE,
        UNIQUEID,
        PARENTUNIQUEID;

        /**
         * Builds an ORDER BY fragment from the constant's name, for example POINTS.asc() gives
         * "POINTS ASC" and _id.desc() gives "_id DESC".
         */
        @Override public String asc() { return name()+" ASC"; }
        @Override public String desc() { return name()+" DESC"; }
    }

    /**
     * Used by createSql and dropSql, so the table name has to change only here.
     */
    @Override
    public String getTableName() { return "Question"; }

    @Override
    public Column[] getColumns() { return QuestionColumn.values(); }

    @Override
    public Column getIdCol() { return QuestionColumn._id; }

    @Override
    public String createSql() {
        // IF NOT EXISTS makes a repeated call harmless. Integer columns are NOT NULL while every
        // TEXT column is nullable, which matches the Java side, where the int and long fields can
        // never hold null but strings and enums can.
        return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "ORDERINEXERCICE INTEGER NOT NULL," +
            "TYPE TEXT," +
            "KEYBOARD TEXT," +
            "LABEL TEXT," +
            "LABELT TEXT," +
            "IMAGEFILENAME TEXT," +
            "SOUNDFILENAME TEXT," +
            "ANSWER TEXT," +
            "CHOICE1 TEXT," +
            "CHOICE2 TEXT," +
            "CHOICE3 TEXT," +
            "CHOICE4 TEXT," +
            "CORRECTION TEXT," +
            "CORRECTIONIMAGEFILENAME TEXT," +
            "DIFFICULTYLEVEL INTEGER NOT NULL," +
            "TIMETOANSWER INTEGER NOT NULL," +
            "POINTS INTEGER NOT NULL," +
            "CALCULATORALLOWED INTEGER NOT NULL," +
            "ISFREETOUSE INTEGER NOT NULL," +
            "IDEXERCICE INTEGER NOT NULL," +
            "UNIQUEID TEXT," +
            "PARENTUNIQUEID TEXT)";
    }

    /**
     * IF EXISTS makes dropping an absent table harmless, so dropSql followed by createSql works
     * whether the table exists or not.
     */
    @Override
    public String dropSql() { return "DROP TABLE IF EXISTS " + getTableName(); }

    /**
     * Returns null for every version pair, so this class supplies no upgrade statement.
     */
    @Override
    public String upgradeSql(int oldVersion, int newVersion) { return null; }

    /**
     * The framework calls this once per cursor row, and it relies on fromCursor's positional
     * reads.
     */
    @Override
    public Object newInstance(Cursor c) { return fromCursor(c); }

    /**
     * The row id lives in the exerciseId field, so getId and extractId both read that field.
     */
    public long extractId(Exercise object) {
        return object.getExerciseId();
    }

    /**
     * Writes the id given by the framework, typically after an insert, back into exerciseId.
     */
    public void assignId(Exercise object, long id) {
        object.setExerciseId(id);
    }

    /**
     * Reads by fixed index rather than by column name, so the cursor must project all 23 columns
     * in QuestionColumn order; a query that selects fewer columns or orders them differently would
     * fill the wrong fields or fail on a missing index.
     */
    public Exercise fromCursor(Cursor c) {
        Exercise object = new Exercise();
        object.setExerciseId(c.getLong(0));
        object.setOrder(c.getInt(1));
        // A NULL TYPE gives a null enum. A non-null string must exactly match an ExerciseType
        // constant name, otherwise valueOf throws IllegalArgumentException and the whole row fails
        // to load; KEYBOARD on the next line follows the same rule.
        object.setExerciseType(c.isNull(2) ? null : Exercise.ExerciseType.valueOf(c.getString(2)));
        object.setKeyboardType(c.isNull(3) ? null : Exercise.KeyboardType.valueOf(c.getString(3)));
        object.setStatement(c.getString(4));
        object.setSolution(c.getString(5));
        object.setFeedbackCorrect(c.getString(6));
        object.setFeedbackWrong(c.getString(7));
        object.setExpectedAnswer(c.getString(8));
        object.setChoice1(c.getString(9));
        object.setChoice2(c.getString(10));
        object.setChoice3(c.getString(11));
        object.setChoice4(c.getString(12));
        object.setHint(c.getString(13));
        object.setExplanation(c.getString(14));
        // Index 15 is the DIFFICULTYLEVEL column and fills the points field; toContentValues and
        // addFilters use the same pairing, so the three stay consistent.
        object.setPoints(c.getInt(15));
        object.setTimeLimitSeconds(c.getInt(16));
        object.setBonusPoints(c.getInt(17));
        object.setPenalty(c.getInt(18));
        object.setMaxAttempts(c.getInt(19));
        // Index 20 is IDEXERCICE, read as a long into updatedAt, matching the long that
        // toContentValues and bindRowValues write there.
        object.setUpdatedAt(c.getLong(20));
        object.setAudioUrl(c.getString(21));
        object.setVideoUrl(c.getString(22));
        return object;
    }

    /**
     * Keys every value by column name, so the order of the put calls does not matter, but the
     * pairing of column and getter must match fromCursor. _id is included as well, so whatever
     * exerciseId holds is written too.
     */
    public ContentValues toContentValues(Exercise object) {
        ContentValues values = new ContentValues();
        values.put("_id", object.getExerciseId());
        values.put("ORDERINEXERCICE", object.getOrder());
        // Enums are stored as their name() text, which fromCursor turns back into a constant with
        // valueOf; renaming a constant makes rows already stored under the old name unreadable.
        values.put("TYPE", object.getExerciseType() == null ? null : object.getExerciseType().name());
        values.put("KEYBOARD", object.getKeyboardType() == null ? null : object.getKeyboardType().name());
        values.put("LABEL", object.getStatement());
        values.put("LABELT", object.getSolution());
        values.put("IMAGEFILENAME", object.getFeedbackCorrect());
        values.put("SOUNDFILENAME", object.getFeedbackWrong());
        values.put("ANSWER", object.getExpectedAnswer());
        values.put("CHOICE1", object.getChoice1());
        values.put("CHOICE2", object.getChoice2());
        values.put("CHOICE3", object.getChoice3());
        values.put("CHOICE4", object.getChoice4());
        values.put("CORRECTION", object.getHint());
        values.put("CORRECTIONIMAGEFILENAME", object.getExplanation());
        values.put("DIFFICULTYLEVEL", object.getPoints());
        values.put("TIMETOANSWER", object.getTimeLimitSeconds());
        values.put("POINTS", object.getBonusPoints());
        values.put("CALCULATORALLOWED", object.getPenalty());
        values.put("ISFREETOUSE", object.getMaxAttempts());
        values.put("IDEXERCICE", object.getUpdatedAt());
        values.put("UNIQUEID", object.getAudioUrl());
        values.put("PARENTUNIQUEID", object.getVideoUrl());
        return values;
    }

    /**
     * These three hooks cast to Exercise, so passing any other type throws ClassCastException.
     */
    @Override public long getId(Object object) { return extractId((Exercise) object); }
    @Override public void setId(Object object, long id) { assignId(((Exercise) object), id); }
    @Override public ContentValues getEditableValues(Object object) { return toContentValues((Exercise) object); }

    // Every field that differs from a freshly constructed instance becomes an equality filter.
    public Query addFilters(Query query, Exercise filter) {
        // The prototype supplies the default value of each field, and a field of the filter that
        // still equals its default adds no clause. This means a filter cannot ask for rows whose
        // value is exactly the default.
        Exercise proto = new Exercise();
        if (filter.getExerciseId() != proto.getExerciseId()) {
            // Each eq result is assigned back to query, so the clauses pile up in field order and
            // all of them must match.
            query = query.eq(QuestionColumn._id, LongConverter.GET.toSql(filter.getExerciseId()));
        }
        if (filter.getOrder() != proto.getOrder()) {
            query = query.eq(QuestionColumn.ORDERINEXERCICE, IntegerConverter.GET.toSql(filter.getOrder()));
        }
        if (filter.getExerciseType() != proto.getExerciseType()) {
            // Enum filters compare against the stored name() text, the same form that
            // toContentValues writes, so a set type matches rows saved with that constant.
            query = query.eq(QuestionColumn.TYPE, filter.getExerciseType() == null ? null : filter.getExerciseType().name());
        }
        if (filter.getKeyboardType() != proto.getKeyboardType()) {
            query = query.eq(QuestionColumn.KEYBOARD, filter.getKeyboardType() == null ? null : filter.getKeyboardType().name());
        }
        if (filter.getStatement() != proto.getStatement()) {
            query = query.eq(QuestionColumn.LABEL, StringConverter.GET.toSql(filter.getStatement()));
        }
        if (filter.getSolution() != proto.getSolution()) {
            query = query.eq(QuestionColumn.LABELT, StringConverter.GET.toSql(filter.getSolution()));
        }
        if (filter.getFeedbackCorrect() != proto.getFeedbackCorrect()) {
            query = query.eq(QuestionColumn.IMAGEFILENAME, StringConverter.GET.toSql(filter.getFeedbackCorrect()));
        }
        if (filter.getFeedbackWrong() != proto.getFeedbackWrong()) {
            query = query.eq(QuestionColumn.SOUNDFILENAME, StringConverter.GET.toSql(filter.getFeedbackWrong()));
        }
        if (filter.getExpectedAnswer() != proto.getExpectedAnswer()) {
            query = query.eq(QuestionColumn.ANSWER, StringConverter.GET.toSql(filter.getExpectedAnswer()));
        }
        if (filter.getChoice1() != proto.getChoice1()) {
            query = query.eq(QuestionColumn.CHOICE1, StringConverter.GET.toSql(filter.getChoice1()));
        }
        if (filter.getChoice2() != proto.getChoice2()) {
            query = query.eq(QuestionColumn.CHOICE2, StringConverter.GET.toSql(filter.getChoice2()));
        }
        if (filter.getChoice3() != proto.getChoice3()) {
            query = query.eq(QuestionColumn.CHOICE3, StringConverter.GET.toSql(filter.getChoice3()));
        }
        if (filter.getChoice4() != proto.getChoice4()) {
            query = query.eq(QuestionColumn.CHOICE4, StringConverter.GET.toSql(filter.getChoice4()));
        }
        if (filter.getHint() != proto.getHint()) {
            query = query.eq(QuestionColumn.CORRECTION, StringConverter.GET.toSql(filter.getHint()));
        }
        if (filter.getExplanation() != proto.getExplanation()) {
            query = query.eq(QuestionColumn.CORRECTIONIMAGEFILENAME, StringConverter.GET.toSql(filter.getExplanation()));
        }
        if (filter.getPoints() != proto.getPoints()) {
            // The points field filters on DIFFICULTYLEVEL, following the same column and field
            // pairing as fromCursor and toContentValues.
            query = query.eq(QuestionColumn.DIFFICULTYLEVEL, IntegerConverter.GET.toSql(filter.getPoints()));
        }
        if (filter.getTimeLimitSeconds() != proto.getTimeLimitSeconds()) {
            query = query.eq(QuestionColumn.TIMETOANSWER, IntegerConverter.GET.toSql(filter.getTimeLimitSeconds()));
        }
        if (filter.getBonusPoints() != proto.getBonusPoints()) {
            query = query.eq(QuestionColumn.POINTS, IntegerConverter.GET.toSql(filter.getBonusPoints()));
        }
        if (filter.getPenalty() != proto.getPenalty()) {
            query = query.eq(QuestionColumn.CALCULATORALLOWED, IntegerConverter.GET.toSql(filter.getPenalty()));
        }
        if (filter.getMaxAttempts() != proto.getMaxAttempts()) {
            query = query.eq(QuestionColumn.ISFREETOUSE, IntegerConverter.GET.toSql(filter.getMaxAttempts()));
        }
        if (filter.getUpdatedAt() != proto.getUpdatedAt()) {
            query = query.eq(QuestionColumn.IDEXERCICE, LongConverter.GET.toSql(filter.getUpdatedAt()));
        }
        if (filter.getAudioUrl() != proto.getAudioUrl()) {
            query = query.eq(QuestionColumn.UNIQUEID, StringConverter.GET.toSql(filter.getAudioUrl()));
        }
        if (filter.getVideoUrl() != proto.getVideoUrl()) {
            query = query.eq(QuestionColumn.PARENTUNIQUEID, StringConverter.GET.toSql(filter.getVideoUrl()));
        }
        // If no field differs from the prototype, the query comes back without any added clause.
        return query;
    }

    /**
     * Entry point for query-by-example: the example object's non-default fields become equality
     * filters through addFilters.
     */
    @Override public Query buildFilter(Query query, Object exampleObject) { return addFilters(query, (Exercise) exampleObject); }

    @Override
    public String[] getDefaultValues() {
        // Builds one string per column from a freshly constructed Exercise. getRowValues uses it
        // to fill in columns that a cursor does not have.
        String[] values = new String[getColumns().length];
        Exercise object = new Exercise();
        // Numbers go through toSql and then toString, so each default is held in the same text
        // form that getRowValues produces and bindRowValues parses back.
        values[0] = LongConverter.GET.toString(LongConverter.GET.toSql(object.getExerciseId()));
        values[1] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(object.getOrder()));
        // Enum defaults skip the converters: a null type stays null, otherwise the constant's name
        // is used directly.
        values[2] = object.getExerciseType() == null ? null : object.getExerciseType().name();
        values[3] = object.getKeyboardType() == null ? null : object.getKeyboardType().name();
        values[4] = StringConverter.GET.toString(StringConverter.GET.toSql(object.getStatement()));
        values[5] = StringConverter.GET.toString(StringConverter.GET.toSql(object.getSolution()));
        values[6] = StringConverter.GET.toString(StringConverter.GET.toSql(object.getFeedbackCorrect()));
        values[7] = StringConverter.GET.toString(StringConverter.GET.toSql(object.getFeedbackWrong()));
        values[8] = StringConverter.GET.toString(StringConverter.GET.toSql(object.getExpectedAnswer()));
        values[9] = StringConverter.GET.toString(StringConverter.GET.toSql(object.getChoice1()));
        values[10] = StringConverter.GET.toString(StringConverter.GET.toSql(object.getChoice2()));
        values[11] = StringConverter.GET.toString(StringConverter.GET.toSql(object.getChoice3()));
        values[12] = StringConverter.GET.toString(StringConverter.GET.toSql(object.getChoice4()));
        values[13] = StringConverter.GET.toString(StringConverter.GET.toSql(object.getHint()));
        values[14] = StringConverter.GET.toString(StringConverter.GET.toSql(object.getExplanation()));
        values[15] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(object.getPoints()));
        values[16] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(object.getTimeLimitSeconds()));
        values[17] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(object.getBonusPoints()));
        values[18] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(object.getPenalty()));
        values[19] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(object.getMaxAttempts()));
        values[20] = LongConverter.GET.toString(LongConverter.GET.toSql(object.getUpdatedAt()));
        values[21] = StringConverter.GET.toString(StringConverter.GET.toSql(object.getAudioUrl()));
        values[22] = StringConverter.GET.toString(StringConverter.GET.toSql(object.getVideoUrl()));
        return values;
    }

    @Override
    public String[] getRowValues(Cursor c) {
        String[] values = new String[getColumns().length];
        // Computed once per row so that each missing column can take its slot from the same array.
        String[] defValues = getDefaultValues();
        int idx;
        // getColumnIndex returns -1 when the cursor lacks the column. In that case the default
        // goes in slot 0; for example, a cursor without _id gets the prototype's exerciseId
        // rendered as text.
        if ((idx = c.getColumnIndex("_id")) < 0) { values[0] = defValues[0]; }
        else { values[0] = LongConverter.GET.toString(getLongOrNull(c, idx)); }
        if ((idx = c.getColumnIndex("ORDERINEXERCICE")) < 0) { values[1] = defValues[1]; }
        else { values[1] = IntegerConverter.GET.toString(getIntOrNull(c, idx)); }
        if ((idx = c.getColumnIndex("TYPE")) < 0) { values[2] = defValues[2]; }
        else { values[2] = getStringOrNull(c, idx); }
        if ((idx = c.getColumnIndex("KEYBOARD")) < 0) { values[3] = defValues[3]; }
        else { values[3] = getStringOrNull(c, idx); }
        if ((idx = c.getColumnIndex("LABEL")) < 0) { values[4] = defValues[4]; }
        else { values[4] = StringConverter.GET.toString(getStringOrNull(c, idx)); }
        if ((idx = c.getColumnIndex("LABELT")) < 0) { values[5] = defValues[5]; }
        else { values[5] = StringConverter.GET.toString(getStringOrNull(c, idx)); }
        if ((idx = c.getColumnIndex("IMAGEFILENAME")) < 0) { values[6] = defValues[6]; }
        else { values[6] = StringConverter.GET.toString(getStringOrNull(c, idx)); }
        if ((idx = c.getColumnIndex("SOUNDFILENAME")) < 0) { values[7] = defValues[7]; }
        else { values[7] = StringConverter.GET.toString(getStringOrNull(c, idx)); }
        if ((idx = c.getColumnIndex("ANSWER")) < 0) { values[8] = defValues[8]; }
        else { values[8] = StringConverter.GET.toString(getStringOrNull(c, idx)); }
        if ((idx = c.getColumnIndex("CHOICE1")) < 0) { values[9] = defValues[9]; }
        else { values[9] = StringConverter.GET.toString(getStringOrNull(c, idx)); }
        if ((idx = c.getColumnIndex("CHOICE2")) < 0) { values[10] = defValues[10]; }
        else { values[10] = StringConverter.GET.toString(getStringOrNull(c, idx)); }
        if ((idx = c.getColumnIndex("CHOICE3")) < 0) { values[11] = defValues[11]; }
        else { values[11] = StringConverter.GET.toString(getStringOrNull(c, idx)); }
        if ((idx = c.getColumnIndex("CHOICE4")) < 0) { values[12] = defValues[12]; }
        else { values[12] = StringConverter.GET.toString(getStringOrNull(c, idx)); }
        if ((idx = c.getColumnIndex("CORRECTION")) < 0) { values[13] = defValues[13]; }
        else { values[13] = StringConverter.GET.toString(getStringOrNull(c, idx)); }
        if ((idx = c.getColumnIndex("CORRECTIONIMAGEFILENAME")) < 0) { values[14] = defValues[14]; }
        else { values[14] = StringConverter.GET.toString(getStringOrNull(c, idx)); }
        if ((idx = c.getColumnIndex("DIFFICULTYLEVEL")) < 0) { values[15] = defValues[15]; }
        else { values[15] = IntegerConverter.GET.toString(getIntOrNull(c, idx)); }
        if ((idx = c.getColumnIndex("TIMETOANSWER")) < 0) { values[16] = defValues[16]; }
        else { values[16] = IntegerConverter.GET.toString(getIntOrNull(c, idx)); }
        if ((idx = c.getColumnIndex("POINTS")) < 0) { values[17] = defValues[17]; }
        else { values[17] = IntegerConverter.GET.toString(getIntOrNull(c, idx)); }
        if ((idx = c.getColumnIndex("CALCULATORALLOWED")) < 0) { values[18] = defValues[18]; }
        else { values[18] = IntegerConverter.GET.toString(getIntOrNull(c, idx)); }
        if ((idx = c.getColumnIndex("ISFREETOUSE")) < 0) { values[19] = defValues[19]; }
        else { values[19] = IntegerConverter.GET.toString(getIntOrNull(c, idx)); }
        if ((idx = c.getColumnIndex("IDEXERCICE")) < 0) { values[20] = defValues[20]; }
        else { values[20] = LongConverter.GET.toString(getLongOrNull(c, idx)); }
        if ((idx = c.getColumnIndex("UNIQUEID")) < 0) { values[21] = defValues[21]; }
        else { values[21] = StringConverter.GET.toString(getStringOrNull(c, idx)); }
        if ((idx = c.getColumnIndex("PARENTUNIQUEID")) < 0) { values[22] = defValues[22]; }
        else { values[22] = StringConverter.GET.toString(getStringOrNull(c, idx)); }
        return values;
    }

    @Override
    public void bindRowValues(DatabaseUtils.InsertHelper ih, String[] values) {
        // A null entry binds SQL NULL; any other entry is parsed back into a long or int. A string
        // that is not a valid number would fail at this point, and a null bound to a NOT NULL
        // integer column would make the insert fail.
        if (values[0] == null) { ih.bindNull(1); } else { ih.bind(1, LongConverter.GET.fromString(values[0]).longValue()); }
        if (values[1] == null) { ih.bindNull(2); } else { ih.bind(2, IntegerConverter.GET.fromString(values[1]).intValue()); }
        // Enum columns bind their stored name text directly, without a converter.
        if (values[2] == null) { ih.bindNull(3); } else { ih.bind(3, values[2]); }
        if (values[3] == null) { ih.bindNull(4); } else { ih.bind(4, values[3]); }
        if (values[4] == null) { ih.bindNull(5); } else { ih.bind(5, StringConverter.GET.fromString(values[4])); }
        if (values[5] == null) { ih.bindNull(6); } else { ih.bind(6, StringConverter.GET.fromString(values[5])); }
        if (values[6] == null) { ih.bindNull(7); } else { ih.bind(7, StringConverter.GET.fromString(values[6])); }
        if (values[7] == null) { ih.bindNull(8); } else { ih.bind(8, StringConverter.GET.fromString(values[7])); }
        if (values[8] == null) { ih.bindNull(9); } else { ih.bind(9, StringConverter.GET.fromString(values[8])); }
        if (values[9] == null) { ih.bindNull(10); } else { ih.bind(10, StringConverter.GET.fromString(values[9])); }
        if (values[10] == null) { ih.bindNull(11); } else { ih.bind(11, StringConverter.GET.fromString(values[10])); }
        if (values[11] == null) { ih.bindNull(12); } else { ih.bind(12, StringConverter.GET.fromString(values[11])); }
        if (values[12] == null) { ih.bindNull(13); } else { ih.bind(13, StringConverter.GET.fromString(values[12])); }
        if (values[13] == null) { ih.bindNull(14); } else { ih.bind(14, StringConverter.GET.fromString(values[13])); }
        if (values[14] == null) { ih.bindNull(15); } else { ih.bind(15, StringConverter.GET.fromString(values[14])); }
        if (values[15] == null) { ih.bindNull(16); } else { ih.bind(16, IntegerConverter.GET.fromString(values[15]).intValue()); }
        if (values[16] == null) { ih.bindNull(17); } else { ih.bind(17, IntegerConverter.GET.fromString(values[16]).intValue()); }
        if (values[17] == null) { ih.bindNull(18); } else { ih.bind(18, IntegerConverter.GET.fromString(values[17]).intValue()); }
        if (values[18] == null) { ih.bindNull(19); } else { ih.bind(19, IntegerConverter.GET.fromString(values[18]).intValue()); }
        if (values[19] == null) { ih.bindNull(20); } else { ih.bind(20, IntegerConverter.GET.fromString(values[19]).intValue()); }
        // IDEXERCICE is parsed as a long, matching the long form that getRowValues and
        // getDefaultValues produce for slot 20.
        if (values[20] == null) { ih.bindNull(21); } else { ih.bind(21, LongConverter.GET.fromString(values[20]).longValue()); }
        if (values[21] == null) { ih.bindNull(22); } else { ih.bind(22, StringConverter.GET.fromString(values[21])); }
        if (values[22] == null) { ih.bindNull(23); } else { ih.bind(23, StringConverter.GET.fromString(values[22])); }
    }

}
