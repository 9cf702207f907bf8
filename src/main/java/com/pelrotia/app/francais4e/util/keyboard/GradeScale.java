/*
 * Grade helpers over a fixed table of seven threshold scores from 0 to 20.
 */
package com.pelrotia.app.francais4e.util.keyboard;

public class GradeScale {
    private static final int[] gradeThresholds = new int[]{0, 3, 7, 10, 13,
            17, 20};

    public static String gradeLabel(int scale) {
        String result = "";
        // Only the seven threshold values have a label, e.g. 13 gives "B+"; any other score, such
        // as 12, gives an empty string.
        switch (scale) {
            case 0:
                result = "E";
                break;
            case 3:
                result = "D";
                break;
            case 7:
                result = "C-";
                break;
            case 10:
                result = "B-";
                break;
            case 13:
                result = "B+";
                break;
            case 17:
                result = "A";
                break;
            case 20:
                result = "A+";
                break;
        }
        return result;
    }

    public static int thresholdAt(int rank) {
        // rank must be 0 to 6, e.g. thresholdAt(4) is 13; other ranks throw
        // ArrayIndexOutOfBoundsException.
        return gradeThresholds[rank];
    }

    public static boolean isPassing(int scale) {
        return scale >= 4;
    }

    public static boolean reachesFourthThreshold(int score) {
        // Same as score >= 13.
        return score >= gradeThresholds[4];
    }
}
