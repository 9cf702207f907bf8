/*
 * A WebView that shows one image file. It writes a small HTML page, with a transparent background
 * and an img tag for the file, into the app's files directory and then loads that page. Each call
 * to setFilePath rebuilds and reloads the page, and click listeners fire on touch-up through
 * ClickTouchListener.
 */
package com.pelrotia.app.francais4e.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class GifWebView extends WebView {

    private String htmlPath;
    private String filePath;

    public GifWebView(Context ctx) {
        super(ctx);
        // filePath is still null at this point, so this call returns at once; the real setup
        // happens in setFilePath.
        prepareHtml();
    }

    private String wrapHtml(String content) {
        return "<html><head><style type=\"text/css\">body { background-color: transparent; margin: 0; } img { max-width:100%; max-height:100%; margin: 0 auto; } * { -webkit-tap-highlight-color: rgba(0,0,0,0);-webkit-touch-callout: none; } </style></head><body>" + content + "</body></html>";
    }

    private void prepareHtml() {
        // Leaves everything unchanged when no path is set or the file does not exist.
        if (filePath == null || !new File(filePath).exists()) return;

        setPadding(0, 0, 0, 0);
        setScrollContainer(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // 0x01000000 is black at alpha 1 out of 255, so the background is almost fully
        // transparent.
        setBackgroundColor(0x01000000);
        setLayerType(ScreenUtils.displayMode, null);

        getSettings().setSupportZoom(false);

        File gifWebview = null;
        BufferedWriter bw = null;
        try {
            String htmlBody = "<img src=\"" + filePath + "\"/>";
            String html = wrapHtml(htmlBody);

            // All instances share this one file path, and each call overwrites the file.
            htmlPath = getContext().getFilesDir() + "/GifWebView.html";
            gifWebview = new File(htmlPath);

            bw = new BufferedWriter(new FileWriter(gifWebview));

            bw.write(html);
            bw.flush();

            bw.close();
        } catch (Exception e) {
        }
    }

    public void setFilePath(String path) {
        filePath = path;

        // refresh
        prepareHtml();

        // htmlPath stays null until a page has been written once, so nothing loads for a first
        // missing file; after that, a missing file reloads the page written earlier.
        if (htmlPath != null) {
            loadUrl("file://" + htmlPath);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setOnClickListener(View.OnClickListener l) {
        // The click listener is wrapped as a touch listener, so a click fires on touch-up, and
        // this replaces any touch listener set before.
        setOnTouchListener(new ClickTouchListener(this, l));
    }

}
