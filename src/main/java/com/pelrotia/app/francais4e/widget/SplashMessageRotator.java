/*
 * Runnable that shows a randomly chosen waiting message on its SplashWaitingMessage, then reposts
 * itself on the owner's handler every 6 seconds.
 */
package com.pelrotia.app.francais4e.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class SplashMessageRotator implements Runnable {

	final SplashWaitingMessage owner;

	private final List<Integer> shownMessages;
	private final Random random;

	SplashMessageRotator(SplashWaitingMessage owner) {
		this.owner = owner;
		shownMessages = new ArrayList<Integer>();
		random = new Random();
	}

	/**
	 * Redraws until it finds an index not yet shown. Once all have been shown, the loop exits at
	 * once and the list is cleared, so the first pick of a new round may repeat the last message.
	 */
	private int pickMessage() {
		int pos = random.nextInt(SplashWaitingMessage.WAITING_MESSAGES.length);
		while (shownMessages.contains(pos) && shownMessages.size() < SplashWaitingMessage.WAITING_MESSAGES.length) {
			pos = random.nextInt(SplashWaitingMessage.WAITING_MESSAGES.length);
		}
		if (shownMessages.size() >= SplashWaitingMessage.WAITING_MESSAGES.length) {
			shownMessages.clear();
		}
		shownMessages.add(pos);
		return SplashWaitingMessage.WAITING_MESSAGES[pos];
	}


	@Override
	public void run() {
		owner.setTextResId(pickMessage());
		owner.setVisibility(View.VISIBLE);
		owner.handler.postDelayed(this, 6000);
	}
}
