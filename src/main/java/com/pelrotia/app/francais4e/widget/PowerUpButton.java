/*
 * Sets the button background from the current player's power-up state: once in the constructor,
 * and again each time updateBackground is called. A broadcast receiver for power-activation events
 * is registered while the view is attached to a window and removed when it detaches.
 */
package com.pelrotia.app.francais4e.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.AttributeSet;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.dao.PlayerDao;
import com.pelrotia.app.francais4e.model.GameProgress;
import com.pelrotia.app.francais4e.util.BroadcastHelper;

/**
 * Button whose background shows whether the current player has power-ups.
 */

public class PowerUpButton extends ButtonColorFilter {

	private final PlayerDao settings;
	private final BroadcastReceiver powerReceiver = new PowerUpButtonReceiver(this);

	public PowerUpButton(Context context) {
		this(context, null);
	}

	public PowerUpButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		settings = new PlayerDao(getContext());

		// The background is chosen here, before the view is attached, so it is correct even before
		// any power event arrives.
		updateBackground();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// This pairs with the unregister in onDetachedFromWindow, so the receiver stays registered
		// only while the view is attached.
		BroadcastHelper.registerReceiver2(getContext(), BroadcastHelper.PowerEvent.POWER_ACTIVATED, powerReceiver);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		BroadcastHelper.unregisterReceiver2(getContext(), powerReceiver);
	}

	final void updateBackground() {
		GameProgress player = settings.getCurrentPlayer();
		// With no current player, the background is left as the layout or an earlier call set it.
		if (player != null) {
			int resId = player.hasPowerUps() ? R.drawable.button_home_power : R.drawable.button_home_power_none;
			setBackgroundResource(resId);
		}
	}
}
