/*
 * Row view that shows one power-up type: its name, its small icon and how many the current player
 * holds, shown as x followed by the count. bindPower must be called before the view is attached or
 * clicked, because onAttachedToWindow and onClick both read the type it stores. Tapping the row,
 * the icon or the detail text opens a dialog describing the power-up.
 */
package com.pelrotia.app.francais4e.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotia.app.francais4e.Application;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.model.GameProgress;
import com.pelrotia.app.francais4e.dao.PlayerDao;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.pelrotia.app.francais4e.util.powerups.PowerUpManager;
import com.pelrotia.app.francais4e.util.powerups.PowerUpManager.PowerUp;
import com.pelrotia.app.francais4e.util.SoundPlayer;

public class PowerUpView extends LinearLayout implements View.OnClickListener {

    private TextView nameView;
    private TextView countView;
    private ImageViewColorFilter iconView;
    private PowerUp powerType;

    public PowerUpView(Context context) {
        this(context, null);
    }

    public PowerUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The row layout is inflated into this view itself, so bindViews can find the name, count
        // and icon views as direct children.
        inflate(getContext(), R.layout.power_detail, this);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.power_detail_border);

        bindViews();
        setListeners();
    }

    private void bindViews() {
        nameView = (TextView) findViewById(R.id.name);
        countView = (TextView) findViewById(R.id.powerCount);
        iconView = (ImageViewColorFilter) findViewById(R.id.power);
    }

    private void setListeners() {
        setOnClickListener(this);
        // The icon gets the same listener as the row, so tapping it opens the same dialog.
        iconView.setOnClickListener(this);
        // tapping the "details" text will also call onClick
        findViewById(R.id.detail).setOnClickListener(this);
    }

    public void bindPower(PowerUp powerType) {
        this.powerType = powerType;
        nameView.setText(PowerUpManager.getName(getContext(), this.powerType));
        iconView.setImageResource(PowerUpManager.getSmallIcon(this.powerType));

        // The count is read again from the current player on every bind.
        PlayerDao dao = new PlayerDao(getContext());
        GameProgress gameState = dao.getCurrentPlayer();
        int powerCount = 0;

        // Only TIME, JOKER and SWITCH have counts; any other type keeps 0.
        switch (powerType) {
            case TIME:
                powerCount = gameState.getTimePowerUps();
                break;
            case JOKER:
                powerCount = gameState.getJokerPowerUps();
                break;
            case SWITCH:
                powerCount = gameState.getSwitchPowerUps();
                break;
        }
        countView.setText("x" + powerCount);
        // Zero or fewer power-ups apply the default filter to the icon; this method never removes
        // it.
        if (powerCount < 1) {
            iconView.applyDefaultFilter();
        }
        iconView.setFeedback(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The height is forced to the powerDetailHeight dimension each time the view is attached
        // to a window.
        getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.powerDetailHeight);

        // overlap the box above, except for the time power-up
        if (powerType != PowerUp.TIME) {
            ((LinearLayout.LayoutParams)getLayoutParams()).topMargin = -ScreenUtils.dpToPx(3);
        }
    }

    @Override
    public void onClick(View v) {
        // The sound and dialog are shown only when Application.isAllowedNow() returns true;
        // otherwise the click does nothing.
        if (Application.isAllowedNow()) {
            final Context context = getContext();
            SoundPlayer.playSound(context, R.raw.click);
            // The dialog cannot be cancelled, and its positive button has no listener, so that
            // button only closes it.
            new AlertDialog.Builder(context)
                    .setTitle(PowerUpManager.getName(context, powerType))
                    .setMessage("\n" + PowerUpManager.getDescription(context, powerType) + "\n")
                    .setPositiveButton(R.string.yes, null)
                    .setCancelable(false)
                    .show();
        }
    }

}
