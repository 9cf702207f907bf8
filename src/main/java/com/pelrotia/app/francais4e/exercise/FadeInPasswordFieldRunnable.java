/*
 * Delayed task that fades in the login fragment's password field by attaching the given animation
 * and making the field visible, so the fade plays when it is drawn.
 */
package com.pelrotia.app.francais4e.exercise;

import android.view.View;
import android.view.animation.Animation;

class FadeInPasswordFieldRunnable implements Runnable {

	final LoginFragment loginFragment;
	final Animation animation;
	
	FadeInPasswordFieldRunnable(final LoginFragment loginFragment, final Animation animation) {
		this.loginFragment = loginFragment;
		this.animation = animation;
	}
	@Override
	public void run() {
		loginFragment.passwordField.setAnimation(animation);
		loginFragment.passwordField.setVisibility(View.VISIBLE);
	}

}
