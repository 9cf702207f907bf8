/*
 * Serves quiz questions from a set of categories in shuffled rounds, giving out each stored entry
 * once per round before any entry repeats. The constructor turns every category into entries in
 * selections. nextQuestion picks one of the unpicked entries and wraps it in a QuestionNavigator,
 * and later calls step through that navigator until it runs out. remaining counts the unpicked
 * entries at the front of selections and is -1 when there are none at all. After release empties
 * the picker, nextQuestion can no longer be used.
 */
package com.pelrotia.app.francais4e.util.keyboard;

import android.content.Context;

import com.pelrotia.app.francais4e.dao.ResourceDao;
import com.pelrotia.app.francais4e.dao.TaskDao;
import com.pelrotia.app.francais4e.model.Exercise;
import com.pelrotia.app.francais4e.model.Question;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class QuestionPicker {

	private Random random;
	private ResourceDao questionDao;
	private TaskDao exerciseDao;
	/**
	 * Number of entries at the front of selections not yet picked this round; -1 means the list is
	 * empty.
	 */
	private int remaining;
	private ArrayList<QuestionRef> selections;
	private QuestionNavigator current;

	public QuestionPicker(Context context, List<Question> questions) {
		selections = new ArrayList<>();
		remaining = -1;
		random = new Random();
		questionDao = new ResourceDao(context);
		exerciseDao = new TaskDao(context);
		for (Question cat : questions) {
			Exercise example = new Exercise();
			example.setVideoUrl(cat.getCategory());
			List<Exercise> questionList = questionDao.listByExample(example);
			// A sequential category gets a single entry for its first exercise, because its
			// navigator later loads the whole list; every other category gets one entry per
			// exercise.
			if (cat.getType() == Question.QuestionType.SEQUENTIAL &&
					questionList.size() > 0) {
				addSelection(cat, questionList.get(0), true);
			} else {
				for(Exercise question : questionList) {
					addSelection(cat, question, false);
				}
			}
		}
		remaining = selections.size() > 0 ? selections.size() : -1;
	}

	// Moves the picked entry to the end, so the entries not yet picked stay at the front.
	private QuestionRef takeSelection(int index) {
		QuestionRef ref = selections.get(index);
		selections.remove(index);
		selections.add(ref);
		return ref;
	}

	private void addSelection(Question cat, Exercise question, boolean sequential) {
		QuestionRef ref = new QuestionRef();
		ref.setExerciseId(cat.getCategory());
		ref.setQuestionId(question.getAudioUrl());
		ref.setSequential(sequential);
		selections.add(ref);
	}

	/**
	 * Points back to one stored entry: exerciseId holds the category, questionId the exercise's
	 * audio URL, and sequential says whether to load the whole category.
	 */
	private class QuestionRef {
		private String exerciseId;
		private String questionId;
		private boolean sequential;

		public String getExerciseId() {
			return exerciseId;
		}

		public void setExerciseId(String exerciseId) {
			this.exerciseId = exerciseId;
		}

		public void setSequential(boolean sequential) {
			this.sequential = sequential;
		}

		public String getQuestionId() {
			return questionId;
		}

		public void setQuestionId(String questionId) {
			this.questionId = questionId;
		}

		public boolean isSequential() {
			return sequential;
		}
	}

	/**
	 * Makes the next nextQuestion call pick a fresh entry even if the current navigator has more
	 * to give.
	 */
	public void clearCurrent() {
		current = null;
	}

	public void release() {
		questionDao = null;
		exerciseDao = null;
		current = null;
		selections.clear();
		selections = null;
		random = null;
	}

	public QuestionNavigator nextQuestion() throws IllegalAccessException {
		if (remaining == -1) {
			throw new IllegalAccessException("Chapter does not have questions");
		} else if (current == null || !current.hasNext()) {
			QuestionRef ref;
			// random.nextInt(remaining) only reaches the front, unpicked part: with [a,b,c] and
			// remaining 3, index 1 gives [a,c,b] and remaining 2, so b can't come back until the
			// round restarts.
			switch (remaining) {
				case 0:
					// every entry was picked once: start a new round over the whole list
					remaining = selections.size();
					ref = takeSelection(random.nextInt(remaining));
					break;
				// With one entry left, the only unpicked entry sits at index 0.
				case 1:
					ref = takeSelection(0);
					break;
				default:
					ref = takeSelection(random.nextInt(remaining));
					break;
			}

			remaining--;
			current = new QuestionNavigator();
			Question catExample = new Question();
			catExample.setCategory(ref.getExerciseId());
			current.setHint(exerciseDao.getByExample(catExample));
			Exercise example = new Exercise();
			if (ref.isSequential()) {
				example.setVideoUrl(ref.getExerciseId());
				current.setQuestions(questionDao.listByExample(example));
			} else {
				example.setAudioUrl(ref.getQuestionId());
				current.setSingleQuestion(questionDao.getByExample(example));
			}
			// A failed lookup throws after remaining has already dropped, so that entry still
			// counts as picked for this round.
			if (current.getHint() == null) {
				throw new IllegalAccessException("Can't find the exercice, OMG");
			}
			if (current.current() == null) {
				throw new IllegalAccessException("Can't find the question, OMG");
			}
		} else {
			current.next();
		}
		return current;
	}
}
