/*
 * Shows the player's joker, switch and time power-up stocks in a panel that expands and collapses,
 * and turns a button press into a power-up activation. Counts and button states come from the
 * current player's progress. A press consumes one unit, refreshes the counts, broadcasts
 * POWER_ACTIVATED with the chosen type, and collapses the panel. On extra-large screens the panel
 * slides in sideways and draws a thin shaded edge. Otherwise it uses the parent's expand animation
 * and draws a gradient tab with a pointed bottom. Callers rebind it for each exercise through
 * bindExercise.
 */
package com.pelrotia.app.francais4e.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrotia.app.francais4e.Application;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.dao.PlayerDao;
import com.pelrotia.app.francais4e.model.Exercise;
import com.pelrotia.app.francais4e.model.GameProgress;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.BroadcastHelper.AppEvent;
import com.pelrotia.app.francais4e.util.BroadcastHelper.PowerEvent;
import com.pelrotia.app.francais4e.util.SoundPlayer;
import com.pelrotia.app.francais4e.util.powerups.PowerUpManager;
import com.pelrotia.app.francais4e.util.powerups.PowerUpManager.PowerUp;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

public class PowerUpsLayout extends ExpandableLinearLayout implements View.OnClickListener {
    private final PlayerDao inventoryProvider;
    private final int triangleHeight;
    private final Paint fillPaint;
    private final Path trianglePath;
    private final PowerUpManager powerUpManager;
    private final BaseSpringSystem springSystem = SpringSystem.create();
    private final SpringScaleListener springListener = new SpringScaleListener();
    private final BroadcastReceiver timerEndReceiver = new PowerUpReceiver(this);
    final Spring scaleSpring;
    /**
     * Fixed at construction; every choice between the sideways panel and the dropping tab reads
     * it.
     */
    final boolean horizontal = ScreenUtils.isXLargeScreen();
    float targetX;
    /**
     * Set by expandWithListener and read by collapse, so the close sound plays only after an
     * opening and at most once.
     */
    boolean opened = false;
    private TextView timeCountView;
    private TextView switchCountView;
    private TextView jokerCountView;
    private Button switchButton;
    private Button timeButton;
    private Button jokerButton;
    /**
     * Index of the last exercise given to bindExercise. It starts at -2, so loadInventory's index
     * 0 and a first bindExercise with any non-negative index both update the buttons.
     */
    private int lastIndex = -2;

    public PowerUpsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        powerUpManager = new PowerUpManager(context);
        inventoryProvider = new PlayerDao(context);
        triangleHeight = getContext().getResources().getDimensionPixelSize(R.dimen.exoPowerTriangleHeight);

        scaleSpring = springSystem.createSpring();
        // The listener maps spring values 0..1 to scale 1..1.25 on the axis that horizontal picks,
        // so the spring at 1 enlarges the panel by a quarter.
        scaleSpring.setEndValue(1);
        scaleSpring.addListener(springListener);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setAntiAlias(true);
        // The sideways style draws a translucent dark fill with a blurred black shadow and a 5 dp
        // stroke, and the view starts invisible.
        if (horizontal) {
            fillPaint.setColor(0x50000000);
            fillPaint.setShadowLayer(12.0f, 0.0f, 0.0f, 0xff000000);
            fillPaint.setStrokeWidth(ScreenUtils.dpToPx(5));
            setVisibility(INVISIBLE);
        }
        trianglePath = new Path();
        trianglePath.setFillType(Path.FillType.EVEN_ODD);
        // Layouts skip onDraw by default; without this the tab shape would never be painted.
        setWillNotDraw(false);

        // Children must be inflated before bindViews looks them up, and bound before loadInventory
        // and the listeners use them.
        inflate(getContext(), R.layout.exercice_power, this);
        // A top pivot makes the vertical spring scaling grow downward from the top edge.
        setPivotY(0);
        bindViews();
        loadInventory();
        bindClickListeners();
    }

    private void updateCounts(GameProgress gameProgress) {
        timeCountView.setText("x" + gameProgress.getTimePowerUps());
        switchCountView.setText("x" + gameProgress.getSwitchPowerUps());
        jokerCountView.setText("x" + gameProgress.getJokerPowerUps());
    }

    private void updateButtons(GameProgress gameProgress, Exercise exercise, int index) {
        // A repeated index skips the update, so a second bindExercise for the same exercise keeps
        // buttons that a press or disableButtons turned off.
        if (lastIndex != index) {
            // The joker needs at least 3 choices on multiple-choice exercises
            boolean enabled = exercise == null ||
                    !exercise.isMultipleChoice() ||
                    exercise.getChoices().size() >= 3;
            // For example, a multiple-choice exercise with 2 choices disables the joker even with
            // 5 jokers in stock.
            jokerButton.setEnabled(enabled && gameProgress.getJokerPowerUps() >= 1);
            switchButton.setEnabled(gameProgress.getSwitchPowerUps() >= 1);
            timeButton.setEnabled(gameProgress.getTimePowerUps() >= 1);
        }
    }

    private void bindViews() {
        jokerCountView = (TextView) findViewById(R.id.powerJokerCount);
        switchCountView = (TextView) findViewById(R.id.powerSwitchCount);
        timeCountView = (TextView) findViewById(R.id.powerTimeCount);

        jokerButton = (Button) findViewById(R.id.powerJoker);
        switchButton = (Button) findViewById(R.id.powerSwitch);
        timeButton = (Button) findViewById(R.id.powerTime);
    }

    private void bindClickListeners() {
        jokerButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        timeButton.setOnClickListener(this);
    }

    private void loadInventory() {
        GameProgress gp = inventoryProvider.getCurrentPlayer();
        updateCounts(gp);
        // A null exercise enables each button by its stock alone, and lastIndex is left unchanged.
        updateButtons(gp, null, 0);
    }

    private void refreshInventory() {
        // Only the labels are refreshed; enabled states stay as they are, so the button just
        // pressed stays disabled.
        updateCounts(inventoryProvider.getCurrentPlayer());
    }

    @Override
    protected ValueAnimator createAnimator(int start, int finish) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, finish);
        valueAnimator.addUpdateListener(new WidthUpdateListener(this, finish));

        return valueAnimator;
    }

    @Override
    protected void prepareAnimator() {
        if (horizontal) {
            // The width animates from 0 to the panel width while the view is moved right by that
            // width, with its pivot at the full width. For example, x 100 and width 300 give
            // targetX 400.
            int width = getResources().getDimensionPixelSize(R.dimen.exoPowerLayoutWidth);
            animator = createAnimator(0, width);
            targetX = getX() + width;
            setPivotX(width);
            setX(targetX);
        } else {
            super.prepareAnimator();
        }
    }

    @Override
    public void expandWithListener(ValueAnimator.AnimatorUpdateListener listener) {
        super.expandWithListener(listener);
        SoundPlayer.playSound(getContext(), R.raw.open_kit);
        // Remembered so that the next collapse plays the close sound.
        opened = true;
    }

    public void bindExercise(Exercise exercise, int index) {
        updateButtons(inventoryProvider.getCurrentPlayer(), exercise, index);
        // Stored after the update so updateButtons compares against the previous index.
        lastIndex = index;
    }

    @Override
    public void collapse() {
        super.collapse();
        if (opened) {
            opened = false;
            SoundPlayer.playSound(getContext(), R.raw.close_kit);
        }
    }

    /**
     * lastIndex is left alone, so the buttons stay disabled until bindExercise receives a
     * different index.
     */
    public void disableButtons() {
        jokerButton.setEnabled(false);
        switchButton.setEnabled(false);
        timeButton.setEnabled(false);
    }

    @Override
    protected ValueAnimator getCollapseAnimator() {
        // The sideways panel reverses its opening animation, shrinking from the panel width to 0.
        return horizontal ? createAnimator(getResources().getDimensionPixelSize(R.dimen.exoPowerLayoutWidth), 0) : super.getCollapseAnimator();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and unregistered in onDetachedFromWindow, so the receiver lives
        // only while the view is in a window.
        BroadcastHelper.registerReceiver2(getContext(), AppEvent.TIMER_DID_END, timerEndReceiver);
    }

    @Override
    public void onClick(View view) {
        // Presses are ignored entirely unless Application.isAllowedNow returns true.
        if (Application.isAllowedNow()) {
            PowerUp selectedPowerUp = null;
            if (view == jokerButton) {
                jokerButton.setEnabled(false);
                selectedPowerUp = PowerUp.JOKER;
                SoundPlayer.playSound(getContext(), R.raw.joker);
            } else if (view == switchButton) {
                switchButton.setEnabled(false);
                selectedPowerUp = PowerUp.SWITCH;
                SoundPlayer.playSound(getContext(), R.raw.switch_sound);
            } else if (view == timeButton) {
                timeButton.setEnabled(false);
                selectedPowerUp = PowerUp.TIME;
                SoundPlayer.playSound(getContext(), R.raw.time_infinite);
            }
            // The unit is consumed before refreshInventory, so the labels show the stock after
            // this use. The broadcast carries the PowerUp under the "type" extra.
            powerUpManager.consumePowerUp(selectedPowerUp);
            refreshInventory();
            Intent intent = new Intent();
            intent.putExtra("type", selectedPowerUp);
            BroadcastHelper.sendBroadcast3(getContext(), PowerEvent.POWER_ACTIVATED, intent);
            // Cleared before collapse so the close sound is skipped and only the power-up's own
            // sound plays.
            opened = false;
            collapse();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BroadcastHelper.unregisterReceiver2(getContext(), timerEndReceiver);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        if (horizontal) {
            // The path is a 1 px strip along the right edge; what shows is mostly the 5 dp stroke
            // and the shadow around it.
            trianglePath.reset();
            trianglePath.moveTo(getWidth(), 0);
            trianglePath.lineTo(getWidth(), getHeight());
            trianglePath.lineTo(getWidth() - 1, getHeight());
            trianglePath.lineTo(getWidth() - 1, 0);
            trianglePath.close();
        } else {
            // The shader is rebuilt on each draw from the current height, because the height
            // changes while the panel animates.
            fillPaint.setShader(new LinearGradient(0f, 0f, 0f, getHeight(), getContext().getResources().getColor(R.color.power_gradient_start), getContext().getResources().getColor(R.color.power_gradient_end), Shader.TileMode.CLAMP));
            trianglePath.reset();
            // The shape is a pentagon pointing down. Width 200, height 100 and triangleHeight 20
            // give corners (0,0), (200,0), (200,80), (100,100) and (0,80).
            trianglePath.moveTo(0, 0);
            trianglePath.lineTo(getWidth(), 0);
            trianglePath.lineTo(getWidth(), getHeight() - triangleHeight);
            trianglePath.lineTo(getWidth() / 2, getHeight());
            trianglePath.lineTo(0, getHeight() - triangleHeight);
            trianglePath.lineTo(0, 0);
            trianglePath.close();
        }
        canvas.drawPath(trianglePath, fillPaint);
    }

    private class SpringScaleListener extends SimpleSpringListener {
        @Override
        public void onSpringUpdate(Spring spring) {
            // The mapping is linear. A spring value of 0.5 gives scale 1.125.
            float mappedValue = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 1, 1.25);
            if (horizontal) {
                PowerUpsLayout.this.setScaleX(mappedValue);
            } else {
                PowerUpsLayout.this.setScaleY(mappedValue);
            }
        }
    }
}
