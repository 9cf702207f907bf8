/*
 * Close-button listener for the web screen: it stops any page load in progress, then finishes
 * WebViewActvity.
 */
package com.pelrotia.app.francais4e;

import android.view.View;
import android.webkit.WebView;

class StopClickListener implements android.view.View.OnClickListener {

	final WebViewActvity activity;
	final WebView webView;

	StopClickListener(WebViewActvity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	@Override
	public void onClick(View v) {
		webView.stopLoading();
		activity.finish();
	}
}
