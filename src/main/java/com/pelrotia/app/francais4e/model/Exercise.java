/*
 * Holds one exercise and checks the answers given for it. Statement, solution, expected answer,
 * the four choices and the hint pass through DatabaseCrypt.encrypt when set and
 * DatabaseCrypt.decrypt when read, so readers go through the getters. isCorrectAnswer picks a text
 * or a numeric comparison from the keyboard type. getChoices, getExpectedIndex and getAnswerPrefix
 * derive presentation data from the decrypted values. Type and keyboard can be set either from
 * enum values or from their ordinal positions.
 */
package com.pelrotia.app.francais4e.model;

import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.crypto.DatabaseCrypt;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class Exercise {

    /**
     * statement, solution, expectedAnswer, choice1 to choice4 and hint only ever receive
     * DatabaseCrypt output from their setters; explanation and the feedback texts are stored and
     * returned as given.
     */
    private String statement;
    private String solution;
    private String expectedAnswer;
    private String choice1;
    private String choice2;
    private String choice3;
    private String choice4;
    private String hint;
    private String explanation;

    private String feedbackCorrect;
    private String feedbackWrong;

    private int points;
    private int timeLimitSeconds;
    private int bonusPoints;
    private int penalty;
    private int order;
    private int maxAttempts;

    private String videoUrl;
    private String audioUrl;

    private long exerciseId;
    private long updatedAt;

    private ExerciseType exerciseType;
    private KeyboardType keyboardType;

    /**
     * Maps a position to ExerciseType: 0 UNKNOWN, 1 TEXTSELECTION, 2 TEXTINPUT, 3 MULTIPLECHOICE;
     * any other value throws ArrayIndexOutOfBoundsException.
     */
    public void setExerciseType(final int order) {
        this.exerciseType = ExerciseType.values()[order];
    }

    public void setExerciseId(long exerciseId) {
        this.exerciseId = exerciseId;
    }

    public void setKeyboardType(KeyboardType type) {
        this.keyboardType = type;
    }

    public void setExerciseType(final ExerciseType exerciseType) {
        this.exerciseType = exerciseType;
    }

    public void setStatement(final String statement) {
        this.statement = DatabaseCrypt.encrypt(statement);
    }

    public int getOrder() {
        return order;
    }

    /**
     * Keyboard positions map to 0 NOKEYBOARD, 1 STANDARDKEYBOARD, 2 NUMERICKEYBOARD; out-of-range
     * values throw ArrayIndexOutOfBoundsException.
     */
    public void setKeyboardType(final int order) {
        this.keyboardType = KeyboardType.values()[order];
    }

    public void setUpdatedAt(final long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setSolution(final String solution) {
        this.solution = DatabaseCrypt.encrypt(solution);
    }

    public ExerciseType getExerciseType() {
        return exerciseType;
    }

    public void setOrder(final int order) {
        this.order = order;
    }

    public void setFeedbackCorrect(final String feedbackCorrect) {
        this.feedbackCorrect = feedbackCorrect;
    }

    public KeyboardType getKeyboardType() {
        return keyboardType;
    }

    public void setPoints(final int points) {
        this.points = points;
    }

    public void setFeedbackWrong(final String feedbackWrong) {
        this.feedbackWrong = feedbackWrong;
    }

    public String getStatement() {
        return DatabaseCrypt.decrypt(statement);
    }

    public void setTimeLimitSeconds(final int timeLimitSeconds) {
        this.timeLimitSeconds = timeLimitSeconds;
    }

    public void setExpectedAnswer(final String expectedAnswer) {
        this.expectedAnswer = DatabaseCrypt.encrypt(expectedAnswer);
    }

    public String getSolution() {
        return DatabaseCrypt.decrypt(solution);
    }

    public void setBonusPoints(final int bonusPoints) {
        this.bonusPoints = bonusPoints;
    }

    public void setChoice1(final String choice1) {
        this.choice1 = DatabaseCrypt.encrypt(choice1);
    }

    public String getFeedbackCorrect() {
        return feedbackCorrect;
    }

    public void setChoice2(final String choice2) {
        this.choice2 = DatabaseCrypt.encrypt(choice2);
    }

    public void setPenalty(final int penalty) {
        this.penalty = penalty;
    }

    public String getFeedbackWrong() {
        return feedbackWrong;
    }

    public void setChoice3(final String choice3) {
        this.choice3 = DatabaseCrypt.encrypt(choice3);
    }

    public void setMaxAttempts(final int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    public String getExpectedAnswer() {
        return DatabaseCrypt.decrypt(expectedAnswer);
    }

    public void setChoice4(String choice4) {
        this.choice4 = DatabaseCrypt.encrypt(choice4);
    }

    public String getChoice1() {
        return DatabaseCrypt.decrypt(choice1);
    }

    public void setHint(final String hint) {
        this.hint = DatabaseCrypt.encrypt(hint);
    }

    public String getChoice2() {
        return DatabaseCrypt.decrypt(choice2);
    }

    public void setExplanation(final String explanation) {
        this.explanation = explanation;
    }

    public String getChoice3() {
        return DatabaseCrypt.decrypt(choice3);
    }

    public void setAudioUrl(final String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getChoice4() {
        return DatabaseCrypt.decrypt(choice4);
    }

    public void setVideoUrl(final String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getHint() {
        return DatabaseCrypt.decrypt(hint);
    }

    /**
     * Trims the input first, so a null answer throws NullPointerException. Text keyboards compare
     * the trimmed input with the expected answer, ignoring case but not inner spacing. The numeric
     * branch strips every character except digits and the decimal mark, which is a comma for
     * French and a dot otherwise. It then parses both sides with the app locale's DecimalFormat
     * and compares the two doubles exactly.
     */
    public boolean isCorrectAnswer(final String answer) {
        final String normalizedInput = answer.trim();

        boolean result;

        // Example: expected "Paris" matches input "  paris ", but not "par is".
        if (getKeyboardType() != KeyboardType.NUMERICKEYBOARD) {
            result = getExpectedAnswer().equalsIgnoreCase(normalizedInput);
        } else {
            try {
                final DecimalFormat decimalFormatter = (DecimalFormat) DecimalFormat.getInstance(AppSettings.getLocale());

                String normalizedAnswer;
                String normalizedExpectedAnswer;

                // Example: in French "3,5 cm" is reduced to "3,5"; otherwise "1,000.5" loses its
                // comma and becomes "1000.5" before parsing.
                if (AppSettings.getLanguage().equals("fr")) {
                    normalizedAnswer = normalizedInput.replaceAll("[^0-9,]", "");
                    normalizedExpectedAnswer = getExpectedAnswer().replaceAll("[^0-9,]", "");
                } else {
                    normalizedAnswer = normalizedInput.replaceAll("[^0-9\\.]", "");
                    normalizedExpectedAnswer = getExpectedAnswer().replaceAll("[^0-9\\.]", "");
                }

                // DecimalFormat.parse reads from the start and stops at the first character it
                // cannot use, so "1.2.3" under the dot rule yields 1.2. A side with no digits left
                // throws ParseException, which the catch turns into a wrong answer.
                final double numericAnswer = decimalFormatter.parse(normalizedAnswer).doubleValue();
                final double numericExpectedAnswer = decimalFormatter.parse(normalizedExpectedAnswer).doubleValue();

                // Equality is exact, so "2,50" and "2,5" match while "2,49" and "2,5" do not.
                result = numericAnswer == numericExpectedAnswer;
            } catch (ParseException e) {
                Logger.errorWithThrowable(Exercise.class.getName(), "Error while parsing answer", e);
                result = false;
            }
        }

        return result;
    }

    public String getExplanation() {
        return this.explanation;
    }

    public int getPoints() {
        return points;
    }

    public int getTimeLimitSeconds() {
        return timeLimitSeconds;
    }

    /**
     * Example: 30 seconds gives 30000; int multiplication overflows above 2147483 seconds.
     */
    public int getTimeLimitMillis() {
        return getTimeLimitSeconds() * 1000;
    }

    public long getExerciseId() {
        return exerciseId;
    }

    public int getBonusPoints() {
        return bonusPoints;
    }

    public int getPenalty() {
        return penalty;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Only a penalty of exactly 1 counts; values such as 2 or -1 give false.
     */
    public boolean isPenalized() {
        return getPenalty() == 1;
    }

    /**
     * Builds a name from the decrypted statement; single spaces survive. Example: "Le # chat -
     * noir  x" loses its '#' to become "Le  chat - noir  x", then "Le  chat__noir  x", then
     * "Le__chat__noir__x".
     */
    public String getSafeName() {
        String name = getStatement();

        // Drop '#' characters.
        name = name.replace("#", "");

        // Dash separators surrounded by whitespace become "__".
        name = name.replaceAll("\\s+-\\s+", "__");

        // Runs of two or more whitespace characters become "__".
        return name.replaceAll("\\s\\s+", "__");
    }

    /**
     * Reads the type through getExerciseType(), so an exercise whose type was never set throws
     * NullPointerException here, in isTextSelection and in isTextInput.
     */
    public boolean isMultipleChoice() {
        return getExerciseType().equals(ExerciseType.MULTIPLECHOICE);
    }

    /**
     * Keeps choices in order 1 to 4 and drops any that come back null, so positions shift: with
     * only choices 1 and 3 present, choice 3 sits at index 1.
     */
    public List<String> getChoices() {
        final String[] choices = new String[]{getChoice1(), getChoice2(), getChoice3(), getChoice4()};
        final List<String> result = new ArrayList<>();

        for (String choice : choices) {
            if (choice != null) {
                result.add(choice);
            }
        }

        return result;
    }

    /**
     * Turns the one-based expected answer into a zero-based index: "3" gives 2 and "0" gives -1.
     * Non-numeric or null text throws NumberFormatException, which falls back to 0.
     */
    public int getExpectedIndex() {
        int result;

        try {
            result = Integer.parseInt(getExpectedAnswer()) - 1;
        } catch (NumberFormatException e) {
            Logger.errorWithThrowable("", "", e);
            result = 0;
        }

        return result;
    }

    public boolean isTextSelection() {
        return getExerciseType().equals(ExerciseType.TEXTSELECTION);
    }

    public boolean isTextInput() {
        return getExerciseType().equals(ExerciseType.TEXTINPUT);
    }

    /**
     * For text-input exercises returns the first two characters of the expected answer, or the
     * only one if its length is 1. Example: "maison" gives "ma". Other types, and null or empty
     * answers, give "".
     */
    public String getAnswerPrefix() {
        final String expectedAnswer = getExpectedAnswer();
        final int prefixLength = expectedAnswer != null && !expectedAnswer.isEmpty() ? (expectedAnswer.length() > 1 ? 2 : 1) : 0;
        return isTextInput() && expectedAnswer != null && !expectedAnswer.isEmpty() ? expectedAnswer.substring(0, prefixLength) : "";
    }

    /**
     * setExerciseType(int) indexes values() by position, so adding a constant anywhere but the end
     * changes what stored positions mean.
     */
    public enum ExerciseType {
        UNKNOWN,
        TEXTSELECTION,
        TEXTINPUT,
        MULTIPLECHOICE
    }

    public enum KeyboardType {
        NOKEYBOARD,
        STANDARDKEYBOARD,
        NUMERICKEYBOARD
    }

    @Override
    public String toString() {
        // Decrypts the statement, giving the same text as getStatement.
        return DatabaseCrypt.decrypt(this.statement);
    }
}
