/*
 * Background task that takes the first FeedbackDraft passed to execute and, if the draft has a
 * screenshot file, deletes that file off the main thread. It returns nothing.
 */
package com.pelrotia.app.francais4e;

import android.os.AsyncTask;

import com.pelrotia.app.francais4e.util.FileUtils;
import com.pelrotia.app.francais4e.util.license2.FeedbackClient.FeedbackDraft;

class FeedbackTask extends AsyncTask<FeedbackDraft,Void,Void> {

	final FeedbackActivity activity;
	
	FeedbackTask(FeedbackActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(FeedbackDraft... params) {
		final FeedbackDraft draft = params[0];
		if(draft.hasScreenshotFile()) {
			FileUtils.deleteFile(draft.screenshotFile);
		}
		return null;
	}
}
