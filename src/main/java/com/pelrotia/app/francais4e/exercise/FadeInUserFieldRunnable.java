/*
 * Delayed task that fades in the login fragment's user field by attaching the shared animation and
 * switching the field from invisible to visible.
 */
package com.pelrotia.app.francais4e.exercise;

import android.view.View;
import android.view.animation.Animation;

class FadeInUserFieldRunnable implements Runnable {
	
	final LoginFragment loginFragment;
	final Animation animation;
	
	FadeInUserFieldRunnable(final LoginFragment loginFragment, final Animation animation) {
		this.loginFragment = loginFragment;
		this.animation = animation;
	}

	public void run() {
		loginFragment.userField.setAnimation(animation);
		loginFragment.userField.setVisibility(View.VISIBLE);
	}

}
