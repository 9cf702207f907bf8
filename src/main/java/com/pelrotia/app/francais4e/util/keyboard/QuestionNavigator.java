/*
 * Steps through a list of exercises set by setQuestions, or returns the one exercise set by
 * setSingleQuestion until a list is given, and keeps a hint alongside.
 */
package com.pelrotia.app.francais4e.util.keyboard;

import com.pelrotia.app.francais4e.model.Exercise;
import com.pelrotia.app.francais4e.model.Question;

import java.util.List;

public class QuestionNavigator {

    private List<Exercise> questions;
    private Exercise singleQuestion;
    private Question hint;
    private boolean shuffled;
    private int index = 0;

    public void next() {
        index ++;
    }

    public void setHint(Question hint) {
        this.hint = hint;
    }

    public void setSingleQuestion(Exercise singleQuestion) {
        this.singleQuestion = singleQuestion;
    }

    public void setQuestions(List<Exercise> questions) {
        this.index = 0;
        this.shuffled = true;
        this.questions = questions;
    }

    public Exercise current() {
        return shuffled ? questions.get(index) : singleQuestion;
    }

    public boolean hasNext() {
        // With three questions, index 1 gives 1 + 1 < 3, which is true, and index 2 gives false;
        // the result is false before any list is set.
        return shuffled && questions != null && index + 1 < questions.size();
    }

    public Question getHint() {
        return hint;
    }

}
