/*
 * Turns touches on a GifWebView into clicks: on each ACTION_UP it calls the stored listener with
 * the web view, and it returns false so the web view still handles the touch itself.
 */
package com.pelrotia.app.francais4e.widget;

import android.view.MotionEvent;
import android.view.View;

/* package local */ class ClickTouchListener implements View.OnTouchListener {

    final GifWebView webView;
    final View.OnClickListener listener;

    ClickTouchListener(GifWebView webView, View.OnClickListener listener) {
        this.webView = webView;
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.listener.onClick(this.webView);
        }

        return false;
    }
}
