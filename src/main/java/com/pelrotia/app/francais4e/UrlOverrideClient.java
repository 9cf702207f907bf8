/*
 * Web view client that keeps every link inside the same WebView by loading it there and returning
 * true, so the system does not hand the URL to another app.
 */
package com.pelrotia.app.francais4e;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class UrlOverrideClient extends WebViewClient {

	final WebViewActvity activity;

	UrlOverrideClient(WebViewActvity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

}
