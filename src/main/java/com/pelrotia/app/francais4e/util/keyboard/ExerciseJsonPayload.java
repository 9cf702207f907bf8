/*
 * Builds the JSON object that the exercise web page receives for one question. The constructor
 * first fills the fields every question shares. It then fills those for the kind the Exercise
 * reports (multiple choice, text input or text selection), and last applies the numbering rules
 * for sequential exercises. toJson serializes the fields with Gson, and the getters expose the
 * same values to Java callers.
 */
package com.pelrotia.app.francais4e.util.keyboard;

import android.text.TextUtils;

import com.pelrotia.app.francais4e.model.Exercise;
import com.pelrotia.app.francais4e.model.Question;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.Logger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ExerciseJsonPayload {
    private static final String TAG = ExerciseJsonPayload.class.getName();

    /**
     * Values for input: "number" is sent for the numeric keyboard and "text" otherwise.
     */
    public static String NUMBER = "number";
    public static String TEXT = "text";

    /**
     * Field names become the JSON keys the page reads, so renaming a field changes what the page
     * receives; fields left null are omitted by Gson's default settings.
     */
    private String exerciceLabel = null;
    private String questionLabel = null;
    private Object[] choices = null;
    private int rightChoice = 0;
    private String exerciceImage = null;
    private String exerciceMedia = null;
    private String questionImage = null;
    private String questionMedia = null;
    private String input = null;
    private String selections = null;
    private boolean clearContext = true;
    private boolean hasHint = false;
    private String language = null;

    public ExerciseJsonPayload(final Question exerciseInfo,
                               final Exercise question, String contentDir) {
        initCommon(exerciseInfo, question, contentDir);
        if (question.isMultipleChoice()) {
            initMultipleChoice(question);
        } else if (question.isTextInput()) {
            initTextInput(question);
        } else if (question.isTextSelection()) {
            initTextSelection(question);
        }
        // Runs last so the "n) " prefix goes onto whatever label the kind-specific step set,
        // including the solution text used for text selection.
        initSequentialSpecialRules(exerciseInfo, question);
    }

    private String htmlString(String string) {
        // Escapes HTML special characters, then turns each CRLF or LF into <br>; e.g. "a<b\nc"
        // becomes "a&lt;b<br>c".
        String result = TextUtils.htmlEncode(string).replaceAll("(\r\n|\n)", "<br>");
        return result;
    }

    private void initCommon(final Question exerciseInfo,
                            final Exercise question, String contentDir) {
        this.exerciceLabel = htmlString(exerciseInfo.getText());
        this.questionLabel = htmlString(question.getStatement());
        this.language = AppSettings.getLanguage();
        this.hasHint = exerciseInfo.hasAnyContent();

        // contentDir is joined without adding a separator, e.g. "/d/c/" plus "images/" gives
        // "/d/c/images/"; each of the four paths below stays null when its source value is null.
        String images = contentDir + "images/";
        String media = contentDir + "media/";

        if (exerciseInfo.getInstruction() != null) {
            this.exerciceImage = images + exerciseInfo.getInstruction();
        }
        if (exerciseInfo.getExplanation() != null) {
            this.exerciceMedia = media + exerciseInfo.getExplanation();
        }
        if (question.getFeedbackCorrect() != null) {
            this.questionImage = images + question.getFeedbackCorrect();
        }
        if (question.getFeedbackWrong() != null) {
            this.questionMedia = media + question.getFeedbackWrong();
        }
    }

    private void initMultipleChoice(final Exercise question) {
        this.choices = question.getChoices().toArray();
        // The index is passed through as the Exercise gives it; for the other kinds, rightChoice
        // keeps its default of 0 and choices stays null.
        this.rightChoice = question.getExpectedIndex();
    }

    private void initSequentialSpecialRules(final Question exerciseInfo,
                                            final Exercise question) {
        boolean isSequential = exerciseInfo.getType() == Question.QuestionType.SEQUENTIAL;
        if (isSequential) {
            // Only the first question of a sequential exercise clears the page's context and later
            // ones keep it; each label is prefixed with its order, e.g. order 2 gives "2) " before
            // the label.
            if (question.getOrder() == 1) {
                this.clearContext = true;
            } else {
                this.clearContext = false;
            }
            this.questionLabel = question.getOrder() + ") "
                    + this.questionLabel;

        } else {
            this.clearContext = true;
        }

    }

    private void initTextInput(final Exercise question) {
        // Any keyboard type other than the numeric one sends "text".
        if (question.getKeyboardType().equals(Exercise.KeyboardType.NUMERICKEYBOARD)) {
            this.input = NUMBER;
        } else {
            this.input = TEXT;
        }
    }

    private void initTextSelection(final Exercise question) {
        String statement = question.getStatement();
        String solution = question.getExpectedAnswer();

        List<Integer> goodIndexes = new ArrayList<>();

        try {
            // The expected answer is either one index or several separated by semicolons, e.g.
            // "2;6".
            if (solution.indexOf(";") == -1) {
                goodIndexes.add(Integer.parseInt(solution));
            } else {
                StringTokenizer st = new StringTokenizer(solution, ";");
                while (st.hasMoreTokens()) {
                    String string = st.nextToken();
                    int indexOfSolution = Integer.parseInt(string);
                    goodIndexes.add(indexOfSolution);
                }
            }
        } catch (NumberFormatException e) {
            // A bad token stops parsing; indices read before it are kept, and if none were read
            // every piece is rendered without the right class.
            Logger.errorWithThrowable(TAG,
                    "initTextSelection with question "
                            + question.getAudioUrl(), e);
        }
        List<String> splittedStatement = new ArrayList<>();
        // Pieces are separated by "# #" and any remaining # marks are removed, e.g. "#le# #chat#
        // #dort#" yields "le", "chat" and "dort".
        while (statement.indexOf("# #") != -1) {
            int index = statement.indexOf("# #");
            String tmp = statement.substring(0, index);
            splittedStatement.add(tmp.replace("#", ""));
            statement = statement
                    .substring(index + "# #".length());
        }
        splittedStatement.add(statement.replace("#", ""));
        this.selections = "";
        for (int i = 0; i < splittedStatement.size(); i++) {
            String tmp = splittedStatement.get(i);
            if (tmp.trim().length() < 1)
                continue;
            // Solution indices step by two per piece, so with the example above "2" marks "chat"
            // and "0;4" marks "le" and "dort"; a skipped blank piece still uses up its index.
            if (goodIndexes.contains(i * 2))
                tmp = "<span class=\"selectable right\">" + tmp + "</span>";
            else
                tmp = "<span class=\"selectable\">" + tmp + "</span>";
            this.selections += tmp + "&nbsp;";
        }
        // For this kind the page label is the solution text, not the statement split above.
        this.questionLabel = htmlString(question.getSolution());
    }

    public Object[] getChoices() {
        return this.choices;
    }

    public String getExerciceImage() {
        return this.exerciceImage;
    }

    public String getExerciceLabel() {
        return this.exerciceLabel;
    }

    public String getExerciceMedia() {
        return this.exerciceMedia;
    }

    public String getInput() {
        return this.input;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getQuestionImage() {
        return this.questionImage;
    }

    public String getQuestionLabel() {
        return this.questionLabel;
    }

    public String getQuestionMedia() {
        return this.questionMedia;
    }

    public int getRightChoice() {
        return this.rightChoice;
    }

    public String getSelections() {
        return this.selections;
    }

    public boolean isClearContext() {
        return this.clearContext;
    }

    public String toJson() {
        Gson gson = new Gson();
        // Gson skips static fields, so TAG, NUMBER and TEXT are not sent.
        String json = gson.toJson(this);
        Logger.info(TAG, "Sending JSON to HTML5: " + json);
        return json;
    }

}
