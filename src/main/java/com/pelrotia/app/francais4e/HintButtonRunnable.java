/*
 * When run, posts a DisplayHintRunnable with a 250 ms delay on a Handler bound to the calling
 * thread's Looper, so the hint script runs a quarter second later on that thread.
 */
package com.pelrotia.app.francais4e;

import android.os.Handler;
import android.webkit.WebView;

class HintButtonRunnable implements Runnable {

	final ModalActivity.ModalWebViewClient owner;
	final WebView webView;
	
	HintButtonRunnable(final ModalActivity.ModalWebViewClient modalWebViewClient, final WebView webView) {
		super();
		this.owner = modalWebViewClient;
		this.webView = webView;
	}

	@Override
	public void run() {
		final Handler handler = new Handler();
		handler.postDelayed(new DisplayHintRunnable(this), 250L);
	}
}
