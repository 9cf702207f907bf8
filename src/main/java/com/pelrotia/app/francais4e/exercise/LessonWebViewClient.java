/*
 * Reapplies the stored zoom each time a lesson page finishes loading, so every new page opens at
 * the chosen scale.
 */
package com.pelrotia.app.francais4e.exercise;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class LessonWebViewClient extends WebViewClient {
    final LessonFragment owner;

    LessonWebViewClient(LessonFragment owner) {
        super();
        this.owner = owner;
    }

    public void onPageFinished(WebView view, String url) {
        owner.applyZoom();
    }
}
