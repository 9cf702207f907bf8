/*
 * Animator listener that, on each frame, sets the menu's vertical scroll position to the settings
 * button's top offset.
 */
package com.pelrotia.app.francais4e.exercise;

import android.animation.ValueAnimator;

class ScrollToSettingsListener implements ValueAnimator.AnimatorUpdateListener {
	
	final MenuFragment fragment;
	
	ScrollToSettingsListener(final MenuFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onAnimationUpdate(final ValueAnimator animation) {
		fragment.scrollView.scrollTo(0, fragment.settingsButton.getTop());
	}
}
