/*
 * Pins GradeScale's mapping from 0 to 6 good answers to a note up to 20 and its letter, and the
 * two thresholds it tests against.
 */
package com.pelrotia.app.francais4e.util.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GradeScaleTest {

    @Test
    public void goodAnswersOfATestGiveTheNoteAndItsLetter() {
        String[] letters = {"E", "D", "C-", "B-", "B+", "A", "A+"};
        int[] notes = {0, 3, 7, 10, 13, 17, 20};
        for (int good = 0; good <= 6; good++) {
            assertEquals(notes[good], GradeScale.thresholdAt(good));
            assertEquals(letters[good], GradeScale.gradeLabel(GradeScale.thresholdAt(good)));
        }
        // Only the seven threshold notes carry a letter; 12 falls between 10 and 13 and is
        // expected to give an empty label.
        assertEquals("", GradeScale.gradeLabel(12));
    }

    @Test
    public void fourGoodAnswersPassAndThirteenCompletesTheChapter() {
        // isPassing takes a count of good answers and reachesFourthThreshold takes a note; the two
        // meet at the same point, because thresholdAt(4) is 13.
        assertFalse(GradeScale.isPassing(3));
        assertTrue(GradeScale.isPassing(4));
        assertFalse(GradeScale.reachesFourthThreshold(12));
        assertTrue(GradeScale.reachesFourthThreshold(13));
    }
}
