/*
 * Web page screen. open checks connectivity and either shows a connection error dialog or starts
 * this activity with the URL in an extra. onCreate reads that URL and configures the WebView with
 * zoom, JavaScript, images and app cache but no saved form data. UrlOverrideClient keeps
 * navigation inside the view, and the close button is bound to StopClickListener, which stops
 * loading and finishes.
 */
package com.pelrotia.app.francais4e;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;
import com.pelrotia.app.francais4e.widget.BaseActivity;

public class WebViewActvity extends BaseActivity {

	/**
	 * Key shared by open, which writes the URL, and onCreate, which reads it.
	 */
	private static String URL_EXTRA = "WEB_PAGE_URL";

	public static void open(Context context, String url) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			Dialogs.showConnectionErrorDialog(context);
		} else {
			Intent intent = new Intent(context, WebViewActvity.class);
			intent.putExtra(URL_EXTRA, url);
			context.startActivity(intent);
		}
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		setPageTitle(getResources().getString(R.string.webview_activity));
		setImmersiveStatus(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		Bundle extras = getIntent().getExtras();
		// Extras must be present; starting the screen through open always puts the URL there.
		String url = extras.getString(URL_EXTRA);

		WebView webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSaveFormData(false);
		webSettings.setAppCacheEnabled(true);
		webView.setWebViewClient(new UrlOverrideClient(this));
		webView.loadUrl(url);

		// Passing the WebView lets the close button stop loading before the screen finishes.
		findViewById(R.id.close).setOnClickListener(new StopClickListener(this, webView));
	}
}
