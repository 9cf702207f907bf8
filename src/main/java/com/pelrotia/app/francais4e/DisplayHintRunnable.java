/*
 * Runs TextToSpeech.displayButtonForHint() as JavaScript in the web view of the HintButtonRunnable
 * that scheduled it.
 */
package com.pelrotia.app.francais4e;

class DisplayHintRunnable implements Runnable {

	final HintButtonRunnable task;
	
	DisplayHintRunnable(HintButtonRunnable hintButtonRunnable) {
		super();
		this.task = hintButtonRunnable;
	}

	@Override
	public void run() {
		task.webView.loadUrl("javascript:TextToSpeech.displayButtonForHint();");
	}
}
