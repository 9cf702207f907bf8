/*
 * Callbacks that ExerciseWebViewClient makes for keyboard, loading and answer events; each call is
 * skipped while no listener is set.
 */
package com.pelrotia.app.francais4e.util.keyboard;

import com.pelrotia.app.francais4e.model.Exercise;
import com.pelrotia.app.francais4e.model.Question;

public interface ExerciseListener {
    void onNumericKeyboardShown();

    void onKeyboardShown();

    void onKeyboardHidden();

    void onExerciseLoaded(Question exerciseInfo, Exercise exercise);

    void onAnswerChecked(boolean right);

    void onFreeAnswerSubmitted(String value);
}
