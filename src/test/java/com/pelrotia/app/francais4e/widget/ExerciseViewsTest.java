/*
 * Robolectric tests for custom widgets. Each test builds a fresh plain Activity with native
 * graphics, so layout and text measuring are real. show wraps a view in a FrameLayout of the given
 * size, makes it the content and drains the main looper. The tests then advance the looper clock
 * to play animations and timers, and record listener calls in the events list.
 */
package com.pelrotia.app.francais4e.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelrotia.app.francais4e.FreshApp;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.powerups.PowerUpManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExerciseViewsTest {
    private Activity activity;
    /**
     * Starts empty in each test, because JUnit builds a new instance for every test method.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void openAScreen() throws Exception {
        // Runs before the activity is built, so each test starts from a newly installed app state.
        FreshApp.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void show(View view, int width, int height) {
        FrameLayout screen = new FrameLayout(activity);
        screen.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(screen);
        // Drains posted work so measuring and layout are done before the test asserts anything.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theTopPanelSlidesOpenAndShutAndTellsItsListener() {
        Panel panel = new Panel(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.panelPosition, "top").build());
        View content = new View(activity);
        content.setId(R.id.panelContent);
        panel.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        View handle = new View(activity);
        handle.setId(R.id.panelHandle);
        panel.addView(handle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
        // Called by hand because the panel is built in code rather than inflated; both children
        // must already carry the panelContent and panelHandle ids.
        panel.onFinishInflate();
        panel.setOnPanelListener(new Panel.PanelListener() {
            @Override public void onPanelOpened(Panel p) { events.add("opened"); }
            @Override public void onPanelClosed(Panel p) { events.add("closed"); }
        });
        show(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        assertFalse(panel.isOpen());

        panel.setOpen(true, true);
        // Two seconds of looper time let the slide finish before isOpen is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(panel.isOpen());
        panel.setOpen(false, true);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(panel.isOpen());
        // One listener call per finished change, in order, proves that both animated moves
        // completed.
        assertEquals(List.of("opened", "closed"), events);
    }

    @Test
    public void theCountDownGoesFromThreeToZeroThenTellsItsDelegate() {
        CountDownView countDown = new CountDownView(activity, null);
        countDown.setOnCountDownDelegate(new CountDownView.CountDownDelegate() {
            @Override public void onCountDownReset(CountDownView v) { events.add("zero"); }
            @Override public void onCountDownEvent(CountDownView v, PowerUpManager.PowerUp p) { }
        });
        show(countDown, 200, 200);
        countDown.start(true);
        ShadowLooper.idleMainLooper();
        // The first idle shows 3; two more seconds show 1, so the count drops by one each second.
        assertEquals("3", countDown.getText().toString());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("1", countDown.getText().toString());
        // The delegate must not be told anything before the count reaches zero.
        assertTrue(events.isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The third second brings zero, which fires onCountDownReset once and hides the view.
        assertEquals(List.of("zero"), events);
        assertEquals(View.INVISIBLE, countDown.getVisibility());
    }

    @Test
    public void aLongTextShrinksToFitItsViewAndAShortOneKeepsItsSize() {
        AutoResizeTextView text = new AutoResizeTextView(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.textSize, "40px").build());
        show(text, 200, 60);
        text.setText("12");
        // "12" fits in 200 pixels at 40px, so the declared size stays as it is.
        assertEquals(40f, text.getTextSize(), 0f);
        text.setText("123456789012345");
        assertTrue(text.getTextSize() < 40f);
        // The 15-character text must shrink until its measured width is at most the view's 200
        // pixels.
        assertTrue(text.getPaint().measureText("123456789012345") <= 200);
    }

    @Test
    public void aSwitchButtonDeclaredCheckedStartsCheckedInItsOnColour() {
        TitleMenuToggleButton button = new TitleMenuToggleButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textOn, "Oui").addAttribute(android.R.attr.checked, "true").build());
        assertTrue(button.isChecked());
        // A checked button must start with the white text colour.
        assertEquals(activity.getResources().getColor(R.color.white), button.getCurrentTextColor());
    }

    @Test
    public void theScratchCardReleasesItsSoundsWhenItsScreenGoes() {
        List<MediaPlayer> players = new ArrayList<>();
        // An empty MediaInfo for every source lets each player load, and the create listener
        // collects every player the view makes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        show(new ErasableImageView(activity, Robolectric.buildAttributeSet().build()), 300, 420);
        // Showing the scratch card must create three players.
        assertEquals(3, players.size());
        // Replacing the content detaches the view, after which every player must be in the END
        // state, that is released.
        activity.setContentView(new FrameLayout(activity));
        for (MediaPlayer player : players)
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
