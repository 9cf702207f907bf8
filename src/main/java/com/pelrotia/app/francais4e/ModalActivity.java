package com.pelrotia.app.francais4e;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.TextToSpeechHelper;
import com.pelrotia.app.francais4e.util.dialog.ImageUtils;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.pelrotia.app.francais4e.widget.BaseActivity;
import com.pelrotia.app.francais4e.widget.ButtonColorFilter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

public class ModalActivity extends BaseActivity implements View.OnClickListener {

    WebView webView;

    /**
     * Intent extra keys shared by showWithType and onCreate.
     */
    private static String EXTRA_TEXT = "MODAL_TEXT";
    private static String EXTRA_IMAGE = "MODAL_IMAGE";
    private static String EXTRA_TYPE = "MODAL_TYPE";
    private static String EXTRA_CHAPTER_ID = "CHAPTER_ID";
    /**
     * Static and true until a popup reaches onStart; while it is false, showWithType launches
     * nothing.
     */
    public static boolean visible = true;

    private static final String TAG = ModalActivity.class.getName();

    private ButtonColorFilter courseImage;

    private BroadcastReceiver speechReceiver;
    private TextToSpeechHelper speech;
    private String text;
    private String imagePath;

    /**
     * The stylesheet and scripts are linked by bare file name, so they load from the folder that
     * holds modal.html; white text sits on the blue background set on the web view.
     */
    private String wrapHtml(String contents) {
        String html =
                "<html><head><meta charset=\"utf-8\"><link rel=\"stylesheet\" href=\"itooch.css\">" +
                        "<script src=\"jquery-1.7.2.min.js\"></script>" +
                        "<script src=\"script.js\"></script>" +
                        "<script src=\"text-to-speech.js\"></script>" +
                        "<style type=\"text/css\">body { color: white; } img { max-width:100%; max-height:500px } * { -webkit-tap-highlight-color: rgba(0,0,0,0);-webkit-touch-callout: none; } " +
                        "</style>" +
                        "</head><body style='margin:0;'>" +
                        contents +
                        "</body></html>";
        return html;
    }

    public static void showHint(Context caller, String chapterId, String text, String image) {
        showWithType(caller, chapterId, text, image, "Hint");
    }

    /**
     * Returns without launching while another popup sits between its onStart and onStop.
     */
    private static void showWithType(Context caller, String chapterId, String text, String image, String type) {
        if (ModalActivity.visible == false) {
            return;
        }

        Intent intent = new Intent(caller, ModalActivity.class);
        intent.putExtra(EXTRA_TEXT, text);
        intent.putExtra(EXTRA_IMAGE, image);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_CHAPTER_ID, chapterId);

        caller.startActivity(intent);

        if (caller instanceof Activity)
            ((Activity)caller).overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
    }

    public static void showSolution(Context caller, String chapterId, String text, String image) {
        showWithType(caller, chapterId, text, image, "Solution");
    }

    /**
     * Adds the course image button to the base close button; onCreate calls this after setting the
     * title.
     */
    @Override
    protected void bindCloseButton(){
        super.bindCloseButton();
        courseImage = (ButtonColorFilter)findViewById(R.id.imageViewCourse);
        courseImage.setOnClickListener(this);
    }

    @Override
    public void finish(){
        super.finish();
    }

    @Override
    public void onBackPressed(){
        finish();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        speech = new TextToSpeechHelper(getApplicationContext());

        setContentView(R.layout.activity_modal);

        // Extras and a type must be present; a type other than Solution or Hint leaves the title
        // and title image unset.
        Bundle params = getIntent().getExtras();
        String type = params.getString(EXTRA_TYPE);

        ImageView modalTitleImage = (ImageView)findViewById(R.id.imageViewModalTitle);
        if (type.equals("Solution")){
            this.setPageTitle("Solution");
            modalTitleImage.setImageResource(R.drawable.text_popup_solution);
        }else if (type.equals("Hint")){
            this.setPageTitle("Hint");
            modalTitleImage.setImageResource(R.drawable.text_popup_hint);
        }
        bindCloseButton();

        text = getIntent().getExtras().getString(EXTRA_TEXT);
        imagePath = getIntent().getExtras().getString(EXTRA_IMAGE);

        // The image extra is relative to the images/ subfolder of the content folder and becomes
        // absolute here; the zoom link reuses that absolute path.
        String imageContent = "";
        if (imagePath != null) {
            String basePath = AppPreferences.getInstance(this).getContentDir() + "images/";
            imagePath = basePath + imagePath;

            String clickAttribute = ImageUtils.isLargeForScreen(imagePath)
                    ? "onClick=\"javascript:window.location = 'itooch://image/zoom';\""
                    : "";
            imageContent = "<center><img src=\"" + imagePath + "\"" + clickAttribute + " /></center>";
        }

        // Null or blank text leaves just the image; otherwise the text follows in a paragraph, so
        // no image and text abc gives <p>abc</p>.
        String htmlContent = (text == null || text.trim().equals("")) ? imageContent : imageContent + "<p>" + text + "</p>";
        try {
            // Every popup overwrites the page at this same path.
            String pathToHtml = getFilesDir() + "/html/modal.html";
            File file = new File(pathToHtml);
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));

            bw.write(wrapHtml(htmlContent));
            bw.flush();
            bw.close();

            // The web view is looked up only after the write succeeds; on an I/O error it stays
            // null, which onStop checks.
            webView = (WebView)findViewById(R.id.webViewModal);
            WebSettings webSettings = webView.getSettings();

            // Extra-large screens get 110 percent text zoom, other screens 125.
            webSettings.setTextZoom(ScreenUtils.isXLargeScreen() ? 110 : 125);

            webView.setBackgroundColor(getResources().getColor(R.color.blue_popup));

            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setDefaultTextEncodingName("utf-8");

            ModalWebViewClient webViewClient = new ModalWebViewClient();
            webView.setWebViewClient(webViewClient);

            webView.loadUrl("file://" + pathToHtml);
            webView.setVisibility(View.VISIBLE);
            webView.setHorizontalScrollBarEnabled(false);
            // Small screens use a fixed default font size of 16; other screens use the user's text
            // size.
            if(!ScreenUtils.isSmallScreen()){
                webSettings.setDefaultFontSize(AppPreferences.getInstance(this).getTextSize());
            }else{
                webSettings.setDefaultFontSize(16);
            }

            // With speech on, the left margin is halved on extra-large screens and removed
            // elsewhere, so a margin of 40 becomes 20 or 0.
            if (speech.isEnabled()) {
                ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams)webView .getLayoutParams();

                int leftMargin = ScreenUtils.isXLargeScreen()
                                ? params2.leftMargin / 2
                                : 0;
                params2.setMargins(leftMargin, params2.topMargin, params2.rightMargin, params2.bottomMargin);
                webView.setLayoutParams(params2);
            }

        } catch (FileNotFoundException e) {
            Logger.warning(TAG, "Could not find the modal.html");
        } catch (IOException e) {
            Logger.warning(TAG, "Error while writing / closing modal.html");
        }

        // The receiver is registered only in onStart.
        speechReceiver = new AllOffReceiver(this);
    }

    @Override
    public void onSingleClick(View v) {
        super.onSingleClick(v);

        switch (v.getId()) {
            case R.id.imageViewCourse:
                // The course image broadcasts LESSON_ASKED and then closes the popup.
                BroadcastHelper.sendBroadcast2(this, BroadcastHelper.AppEvent.LESSON_ASKED);
                finish();
                break;

            default: break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        visible = false;
        BroadcastHelper.registerReceiver2(this, BroadcastHelper.AppEvent.SPEECH_SYNTHESIS_FINISHED_SPEAKING, speechReceiver);
    }

    @Override
    protected void onStop() {
        // Stopping speech also resets the page's speech controls through its TextToSpeech.allOff
        // script; the web view is null if writing the page failed.
        if (speech != null) {
            speech.stop();
            if (webView != null) {
                webView.loadUrl("javascript:TextToSpeech.allOff();");
            }
        }
        visible = true;
        BroadcastHelper.unregisterReceiver2(this, speechReceiver);
        super.onStop();
    }

    /**
     * Intercepts every navigation in the popup page and returns true, so the web view never loads
     * another page on its own.
     */
    class ModalWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.equals("itooch://image/zoom")) {
                ImageDisplayerActivity.open(ModalActivity.this, imagePath);
            } else if (url.equals("itooch://text-to-speech/stop")) {
                speech.stop();
            } else if (url.startsWith("itooch://text-to-speech/")) {
                // Any other text-to-speech link reads the whole popup text.
                speech.speak(text);
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The hint button runnable is posted only while speech is enabled.
            if (speech.isEnabled()) {
                runOnUiThread(new HintButtonRunnable(this, view));
            }
        }
    }
}
