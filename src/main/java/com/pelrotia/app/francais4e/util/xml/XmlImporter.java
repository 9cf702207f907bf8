/*
 * Walks an export document and turns each known element into a model object through its storm
 * table helper, collecting the results in a CampaignXmlEntry. readRow does the conversion. It
 * reads the helper's column names as attributes, puts them in a one-row cursor, and lets the
 * helper build the object as if from the database. Any parse or conversion failure gives null for
 * the whole document, so a caller never receives a half-read entry.
 */
package com.pelrotia.app.francais4e.util.xml;

import android.database.MatrixCursor;
import android.util.Xml;

import com.pelrotia.app.francais4e.database2.ChapterTable;
import com.pelrotia.app.francais4e.database2.ContentTableHelper;
import com.pelrotia.app.francais4e.database2.ExerciceTableHelper;
import com.pelrotia.app.francais4e.database2.QuestionTable;
import com.pelrotia.app.francais4e.database2.ThemeTableHelper;
import com.pelrotia.app.francais4e.model.Category;
import com.pelrotia.app.francais4e.model.Chapter;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.model.Exercise;
import com.pelrotia.app.francais4e.model.Question;
import com.pelrotia.app.francais4e.util.Logger;
import com.turbomanage.storm.TableHelper;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads the export.xml of a content package: one element per row, named after its table
 * (Content, Theme, Chapter, Exercice, Question), with the table's columns as attributes, e.g.
 * {@code <Chapter UNIQUEID="F4E.T1.C1" PARENTUNIQUEID="F4E.T1" ORDERINTHEME="1" TITLE="..."/>}.
 * A column left out is null, or 0 for a number.
 */
public class XmlImporter {
    private static final String TAG = XmlImporter.class.getName();

    /**
     * @return the rows, or null when the text is not such a document or holds no Content row
     */
    public static CampaignXmlEntry parse(Reader reader, String contentUid) {
        CampaignXmlEntry entry = new CampaignXmlEntry();
        try {
            XmlPullParser parser = Xml.newPullParser();
            // The reader is not closed here; it stays with the caller.
            parser.setInput(reader);
            // next() visits elements at every depth, so rows may be nested or flat. Only start
            // tags are read.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // Names are compared exactly, so any other name, even one differing only in case,
                // is skipped.
                String table = parser.getName();
                if ("Content".equals(table)) {
                    // A second Content element replaces the first. The given uid fills UNIQUEID
                    // when the element leaves it out.
                    entry.content = (Content) readRow(parser, new ContentTableHelper(), "UNIQUEID", contentUid);
                } else if ("Theme".equals(table)) {
                    // A Theme row gets the given uid as CONTENTUID when it lacks one; the other
                    // tables take their columns exactly as written.
                    entry.chapters.add((Chapter) readRow(parser, new ThemeTableHelper(), "CONTENTUID", contentUid));
                } else if ("Chapter".equals(table)) {
                    entry.categories.add((Category) readRow(parser, new ChapterTable(), null, null));
                } else if ("Exercice".equals(table)) {
                    entry.tasks.add((Question) readRow(parser, new ExerciceTableHelper(), null, null));
                } else if ("Question".equals(table)) {
                    entry.resources.add((Exercise) readRow(parser, new QuestionTable(), null, null));
                }
            }
        } catch (XmlPullParserException | IOException | IllegalArgumentException e) {
            Logger.errorWithThrowable(TAG, "Unreadable export", e);
            return null;
        }
        // A document without a Content element is refused; for example, a file holding only Theme
        // rows gives null.
        return entry.content != null ? entry : null;
    }

    /**
     * Builds the row's object with its table helper, from a cursor over the element's attributes.
     */
    private static Object readRow(XmlPullParser parser, TableHelper helper, String defaultColumn, String defaultValue) {
        // Columns come from the helper, so attributes that no column names are ignored.
        TableHelper.Column[] columns = helper.getColumns();
        String[] names = new String[columns.length];
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            names[i] = columns[i].toString();
            // Attributes are read without a namespace. Every value goes in as a string, leaving
            // conversion to the helper.
            row[i] = parser.getAttributeValue(null, names[i]);
            // The default applies only to a missing attribute; an empty one is kept as written.
            if (row[i] == null && names[i].equals(defaultColumn)) {
                row[i] = defaultValue;
            }
        }
        // A one-row cursor moved onto its row, so newInstance reads it as it would a database
        // result. It is closed once the object is built.
        MatrixCursor cursor = new MatrixCursor(names, 1);
        cursor.addRow(row);
        cursor.moveToFirst();
        Object instance = helper.newInstance(cursor);
        cursor.close();
        return instance;
    }
}
