/*
 * A table row for one chapter that shows its level and name, the user's saved score, a frame
 * coloured by score band, a star for a perfect score, and a lock or play icon when no score
 * exists. create() builds the row and calls onFinishInflate itself, which inflates the chapter
 * layout once and binds the views. Taps on the row and on its play icon both go to onPlayClicked.
 * That method opens the chapter's exercises when the chapter is unlocked, or asks the current
 * chapter list fragment to open the store or unlock flow.
 */
package com.pelrotia.app.francais4e.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelrotia.app.francais4e.Application;
import com.pelrotia.app.francais4e.NavigationActivity;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.dao.NoteDao;
import com.pelrotia.app.francais4e.exercise.ChapterListFragment;
import com.pelrotia.app.francais4e.exercise.ExerciseFragment;
import com.pelrotia.app.francais4e.model.Category;
import com.pelrotia.app.francais4e.model.UserResult;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.SoundPlayer;
import com.pelrotia.app.francais4e.util.dialog.FontManager;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.pelrotia.app.francais4e.util.keyboard.GradeScale;

/**
 * Lint is silenced because the only constructor is private and takes a chapter and an unlock flag,
 * so rows come from create(), not from XML.
 */
@SuppressLint("ViewConstructor")
public class ChapterRow extends TableRow {

    private static final String TAG = ChapterRow.class.getName();

    private final Category chapter;
    /**
     * Decides whether a tap opens the chapter or goes to the store or unlock flow, and whether an
     * unscored row shows the lock icon.
     */
    private final boolean unlocked;

    ImageView chapterBg;
    ImageView playButton;
    TextView titleView;
    TextView noteView;
    ImageView starView;

    /**
     * Guards onFinishInflate so the layout is inflated and bound only once, even if the method
     * runs twice.
     */
    private boolean inflated = false;

    /**
     * Maps a score out of 20 to a frame: below 10 is red, 10 to 12 is orange, and 13 and above is
     * green. For example, 12 gives orange and 13 gives green.
     */
    private int chapterColor(int note) {
        if (note < 10) {
            return R.drawable.frame_chapter_red;
        } else if (note < 13) {
            return R.drawable.frame_chapter_orange;
        } else  {
            return R.drawable.frame_chapter_green;
        }
    }

    private ChapterRow(Context context, Category chapter, boolean unlocked) {
        super(context);
        this.chapter = chapter;
        this.unlocked = unlocked;
    }

    /**
     * Calls onFinishInflate directly because a row built in code is never inflated from XML, so
     * nothing else would inflate its children.
     */
    public static ChapterRow create(Context context, Category chapter, boolean unlocked) {
        ChapterRow chapterRow = new ChapterRow(context, chapter, unlocked);
        chapterRow.onFinishInflate();

        return chapterRow;
    }

    /**
     * Requires the context to be a NavigationActivity; any other context throws
     * ClassCastException.
     */
    private void openChapter() {
        ((NavigationActivity) getContext()).showFragmentEnter(ExerciseFragment.newInstance(chapter));
    }

    /**
     * Must run after the chapter layout is inflated into this row, since each lookup searches
     * inside it; only the play click target is null-checked before use.
     */
    protected void bindViews() {
        noteView    = findViewById(R.id.chapterNote);
        starView    = findViewById(R.id.imageViewStared);
        playButton  = findViewById(R.id.imageViewPlayChapter);
        chapterBg   = findViewById(R.id.imageViewChapterBg);
        titleView   = findViewById(R.id.chapterTitle);

        View playClick = findViewById(R.id.imageViewPlayChapter);
        if (playClick != null) {
            playClick.setOnClickListener(
                    new PlayButtonClickListener(this)
            );
        }


        titleView.setText(chapter.getLevel() + " - " + chapter.getName());

        AppPreferences prefs = AppPreferences.getInstance(getContext());
        // Builds an example record from the chapter's image name and the stored "player_id" value,
        // and NoteDao returns the matching saved result; null means the chapter has no score yet.
        UserResult     note = new UserResult();
        note.setName(chapter.getImageName());
        note.setTime(prefs.getLongValue("player_id"));
        NoteDao noteDao = new NoteDao(getContext());
        UserResult result = noteDao.getByExample(note);

        if (result != null) {
            int resultNote = result.getScore();

            // A scored chapter hides the play icon and shows the score in its place.
            playButton.setVisibility(View.INVISIBLE);
            // The "digit" notation shows the raw score, for example 14/20; any other notation
            // shows the GradeScale label enlarged 1.5 times.
            if (prefs.getNotationType().equals("digit")) {
                noteView.setText(resultNote  + "/20");
            } else {
                noteView.setText(GradeScale.gradeLabel(resultNote));
                noteView.setScaleX(1.5f);
                noteView.setScaleY(1.5f);
            }

            chapterBg.setImageResource(chapterColor(resultNote));

            // Only a score of exactly 20 makes the star visible; otherwise the star keeps the
            // visibility set by the layout.
            if (resultNote == 20) {
                starView.setVisibility(View.VISIBLE);
            }

        } else {
            // An unscored, locked chapter swaps the play icon for a lock; an unlocked one keeps
            // the icon from the layout.
            if (! unlocked) {
                playButton.setImageResource(R.drawable.button_lock_locked);
            }
            noteView.setText("");
        }

        this.noteView.setTypeface(FontManager.getDefaultTypeface());
        this.setOnClickListener(
                new ChapterRowClickListener(this)
        );

        // Shrink the row on narrow screens
        if (ScreenUtils.getScreenSize((Activity) this.getContext()).x <= 480) {
            this.setScaleX(0.9f);
            this.setScaleY(0.9f);
        }

    }

    /**
     * Nothing happens unless Application.isAllowedNow() returns true; the same check gates both
     * the click sound and the navigation.
     */
    protected void onPlayClicked() {
        if (Application.isAllowedNow()) {
            SoundPlayer.playSound(getContext(), R.raw.click);

            if(unlocked) {
                this.openChapter();
            } else {
                // For a locked chapter, the current fragment must be a ChapterListFragment, or
                // this cast fails.
                ChapterListFragment listF = ((ChapterListFragment)
                        ((NavigationActivity) getContext()).getCurrentFragment());

                listF.openStoreOrUnlock();
            }
        }
    }

    /**
     * The one-time inflation runs before super, so the child views already exist when the base
     * class finishes.
     */
    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.chapter, this);
            bindViews();
        }
        super.onFinishInflate();
    }


}
