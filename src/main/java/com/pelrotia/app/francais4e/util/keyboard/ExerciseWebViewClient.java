/*
 * Connects the exercise web page to native Android code. Java drives the page by loading
 * "javascript:" URLs into the WebView. The page reports back by navigating to custom-scheme URLs,
 * which the inner ExerciseUrlHandler intercepts and dispatches to the keyboard controller, audio
 * and speech helpers, modal screens and the ExerciseListener. The expected order is: construct
 * (which registers four broadcast receivers), call initHtmlEngine to copy and load the page, call
 * showNextQuestion2 for each question, and call destroy at the end to release helpers and
 * unregister the receivers. exerciseInfo and question hold the question last sent to the page and
 * are read by most handlers, so they are null until the first showNextQuestion2.
 */
package com.pelrotia.app.francais4e.util.keyboard;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pelrotia.app.francais4e.ImageDisplayerActivity;
import com.pelrotia.app.francais4e.ModalActivity;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.model.Category;
import com.pelrotia.app.francais4e.model.Exercise;
import com.pelrotia.app.francais4e.model.Question;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.AudioController;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.StreamUtils;
import com.pelrotia.app.francais4e.util.TextToSpeechHelper;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ExerciseWebViewClient extends WebViewClient {
    private static final String LOG_TAG = ExerciseWebViewClient.class.getName();

    private QuestionPicker loader;
    private DecimalKeyboardController keyboardHelper;
    private TextToSpeechHelper ttsHelper;
    private Fragment fragment;

    /**
     * exerciseInfo supplies the exercise text, hint and illustration; question supplies the
     * statement, choices, expected answer, solution, hint and explanation.
     */
    private Question exerciseInfo;
    private Exercise question;

    private final BroadcastReceiver ttsOffReceiver;
    private BroadcastReceiver fontSizeReceiver;
    private final BroadcastReceiver ttsButtonReceiver;
    private AudioController audioController;
    private final BroadcastReceiver timeoutReceiver;

    private Category lesson;
    private ExerciseListener listener;

    /**
     * Package-visible so EnterKeyListener and TtsOffReceiver can reach it; destroy sets it to
     * null.
     */
    WebView webView;

    public ExerciseWebViewClient(Fragment fragment, WebView webView, Category lesson) {
        this.fragment = fragment;
        this.webView = webView;
        this.lesson = lesson;

        this.loader = new QuestionPicker(this.fragment.getActivity(), this.lesson.listSubItems(fragment.getActivity()));
        this.keyboardHelper = new DecimalKeyboardController(fragment, R.id.keyboardview, R.id.decimalEditText, this);
        this.audioController = new AudioController(fragment.getActivity(), webView);
        this.ttsHelper = new TextToSpeechHelper(fragment.getActivity());

        this.ttsOffReceiver = new TtsOffReceiver(this);
        this.fontSizeReceiver = new FontSizeReceiver(this);
        this.ttsButtonReceiver = new TtsButtonReceiver(this);
        this.timeoutReceiver = new TimeoutReceiver(this);

        // Each receiver registered here is unregistered in destroy, so any new receiver needs both
        // steps.
        BroadcastHelper.registerReceiver2(this.fragment.getActivity(),
                BroadcastHelper.AppEvent.TIMER_DID_END, this.timeoutReceiver);
        BroadcastHelper.registerReceiver2(this.fragment.getActivity(),
                BroadcastHelper.AppEvent.TEXT_SIZE_CHANGED, this.fontSizeReceiver);
        BroadcastHelper.registerReceiver2(this.fragment.getActivity(),
                BroadcastHelper.AppEvent.SPEECH_SYNTHESIS_ON_CHANGED, this.ttsButtonReceiver);
        BroadcastHelper.registerReceiver2(this.fragment.getActivity(),
                BroadcastHelper.AppEvent.SPEECH_SYNTHESIS_FINISHED_SPEAKING, this.ttsOffReceiver);
        this.webView.setOnKeyListener(new EnterKeyListener(this));
    }

    private String jsStringLiteral(String value) {
        // percent signs are written as escapes so that URL decoding cannot change the literal
        return new Gson().toJson(String.valueOf(value)).replace("%", "\\u0025");
    }

    private String hardKeyboardState(Configuration configuration) {
        // Gives the JavaScript literal true only when the configuration reports the hardware
        // keyboard as not hidden; the hidden and undefined states both give false.
        return configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO ? "true" : "false";
    }

    private void openZoomedImage(String url) {
        // A zoom request within 500 ms of the answer field getting focus is ignored; otherwise the
        // keyboard is closed and media stopped before the image screen opens.
        if (!wasRecentlyTapped()) {
            closeKeyboard();
            stopAllMedia();
            ImageDisplayerActivity.open(this.fragment.getActivity(), url);
        }
    }

    private void notifyAnswerChecked(boolean correct) {
        if (listener != null)
            listener.onAnswerChecked(correct);
        // Media stops whether or not a listener is set.
        stopAllMedia();
    }

    private void speakPart(String part) {
        // Unknown part names are ignored. For text selection the question part is read from the
        // solution, which matches the label ExerciseJsonPayload shows for that kind.
        if (part.equals("question"))
            ttsHelper.speak(question.isTextSelection() ? question.getSolution() : question.getStatement());
        else if (part.equals("exercice"))
            ttsHelper.speak(exerciseInfo.getText());
        else if (part.equals("selection"))
            ttsHelper.speak(question.getSafeName());
        else if (part.equals("choice1"))
            ttsHelper.speak("A __ " + question.getChoice1());
        else if (part.equals("choice2"))
            ttsHelper.speak("B __ " + question.getChoice2());
        else if (part.equals("choice3"))
            ttsHelper.speak("C __ " + question.getChoice3());
        else if (part.equals("choice4"))
            ttsHelper.speak("D __ " + question.getChoice4());
    }

    private void checkFreeAnswer(String answer) {
        boolean right = false;
        // An empty answer counts as wrong without calling isCorrectAnswer.
        if (answer.length() > 0 && question.isCorrectAnswer(answer)) {
            this.webView.loadUrl("javascript:markFreeAnswer(true, \"\");");
            right = true;
        } else {
            // The span's quotes are backslash-escaped because the whole message is placed inside a
            // double-quoted JavaScript string.
            String solution = this.fragment.getResources().getString(
                    R.string.good_answer_is)
                    + " <span class=\\\"selected\\\">"
                    + question.getExpectedAnswer() + "</span>";
            this.webView.loadUrl("javascript:markFreeAnswer(false, \""
                    + solution + "\" );");
        }

        // The page is marked before the listener hears the result, and the solution button check
        // follows.
        notifyAnswerChecked(right);
        showSolutionButtonIfAny();
    }

    private void closeKeyboard() {
        if (this.keyboardHelper != null)
            this.keyboardHelper.confirm();
        if (this.listener != null)
            this.listener.onKeyboardHidden();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        // 0x01000000: black with an alpha of 1, i.e. almost fully transparent
        this.webView.setBackgroundColor(16777216);
        this.webView.clearFormData();
        this.webView.setLayerType(ScreenUtils.displayMode, null);

        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSaveFormData(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // The suffix is appended to the WebView's existing user agent string.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " " + fragment.getString(R.string.user_agent_suffix));
        // Reads the same preference as updateFontSize, so both set the same size.
        webSettings.setDefaultFontSize(AppPreferences.getInstance(this.fragment.getActivity()).getTextSize());
    }

    private void expandHtmlAssets2() {
        AssetManager am = this.fragment.getActivity().getAssets();
        try {
            // Copies every file under the assets folder html/bin into files/html/, overwriting
            // existing copies; initHtmlEngine loads index.html from there. Any exception ends the
            // loop and is only logged, so the remaining files are not copied.
            String files[] = am.list("html/bin");

            for (String file : files) {
                InputStream in = this.fragment.getActivity().getAssets()
                        .open("html/bin/" + file);
                new File(this.fragment.getActivity().getFilesDir() + "/html/")
                        .mkdirs();
                File destination = new File(this.fragment.getActivity().getFilesDir()
                        + "/html/" + file);
                OutputStream out = new FileOutputStream(destination);
                StreamUtils.copyStream(in, out);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(LOG_TAG, "void expandHtmlAssets()", e);
        }
    }

    // True when the answer field got focus less than half a second ago
    private boolean wasRecentlyTapped() {
        // Because of Math.abs, a focus time slightly ahead of the clock also counts; e.g. focus at
        // 10000 and now at 10300 gives 300, so the result is true.
        long nowClick = System.currentTimeMillis();
        long lastClick = keyboardHelper.getLastFocusTime();
        if (Math.abs(lastClick - nowClick) < 500)
            return true;
        else
            return false;
    }

    private String buildExerciseJson() throws IllegalAccessException {
        // Advances the picker, so each call moves to a new question and replaces exerciseInfo and
        // question before the payload is built from them.
        QuestionNavigator nextQuestion = loader.nextQuestion();
        exerciseInfo = nextQuestion.getHint();
        question = nextQuestion.current();
        ExerciseJsonPayload jSan = new ExerciseJsonPayload(exerciseInfo,
                question, AppPreferences.getInstance(this.fragment.getActivity()).getContentDir());
        return jSan.toJson();
    }

    private void showSolutionButtonIfAny() {
        // The button is shown when the question has a non-empty hint or a non-empty explanation;
        // the current language is passed to the page.
        if ((question.getHint() != null && !question.getHint().isEmpty())
                || (question.getExplanation() != null && !question.getExplanation()
                .isEmpty())) {
            this.webView.loadUrl("javascript:showSolutionButton(\""
                    + AppSettings.getLanguage() + "\");");
        }
    }

    final void updateFontSize() {
        // Called from FontSizeReceiver; the TTS button is refreshed afterwards as well.
        int fontSize = AppPreferences.getInstance(fragment.getActivity()).getTextSize();
        this.webView.getSettings().setDefaultFontSize(fontSize);
        updateTtsButton();
    }

    final void updateTtsButton() {
        // Returns silently once destroy has set the WebView or the speech helper to null.
        if (this.webView ==
                null || this.ttsHelper == null)
            return;
        if (this.ttsHelper.isEnabled())
            this.webView.loadUrl("javascript:TextToSpeech.displayButton();");
        else
            this.webView.loadUrl("javascript:TextToSpeech.remove()");
    }

    public void submitFreeAnswer2() {
        // Makes the same page call that EnterKeyListener makes on Enter.
        this.webView.loadUrl("javascript:submitFreeAnswer();");
    }

    public void scrollUpToAnswerField(int y) {
        scrollUpToAnswerAndFocus(y, true);
    }

    public void scrollUpToAnswerAndFocus(int y, boolean refocus) {
        // The page gets the target y and the WebView's measured height for its scroll; refocus
        // decides whether the WebView takes focus back.
        this.webView
                .loadUrl("javascript:scrollToFreeAnswerField('up', " + y + ", "
                        + this.webView.getMeasuredHeight() + ");");
        if (refocus)
            this.webView.requestFocus();
    }

    public void onHardKeyboardChanged(Configuration configuration) {
        if (this.webView != null)
            this.webView.loadUrl("javascript:setHardkeyboard("
                    + hardKeyboardState(configuration) + ");");
    }

    public void setListener(ExerciseListener listener) {
        this.listener = listener;
    }

    public void setFreeAnswerValue(String value) {
        // The value goes through jsStringLiteral, so quotes, backslashes and percent signs reach
        // the page unchanged.
        this.webView.loadUrl("javascript:setFreeAnswerFieldValue(" + jsStringLiteral(value)
                + ");");
    }

    public void setWaitingForLoad(boolean waitingForLoad) {
        // showNextQuestion2 sets this flag just before it loads a question.
        if (this.webView != null)
            this.webView.loadUrl("javascript:waitExerciceFinishLoading("
                    + String.valueOf(waitingForLoad) + ");");
    }

    /**
     * Takes the focus away from the page's answer field, so it does not call the keyboard back.
     */
    public void blurInput() {
        if (this.webView != null)
            this.webView.loadUrl("javascript:document.activeElement.blur();");
    }

    public void onTimeout() {
        this.webView.loadUrl("javascript:timeout();");
    }

    public void scrollDownToAnswerField(int y) {
        this.webView
                .loadUrl("javascript:scrollToFreeAnswerField('down', " + y + ", "
                        + this.webView.getMeasuredHeight() + ");");
    }

    public void requestAnswerValue() {
        this.webView.loadUrl("javascript:getAnswerFieldValue();");
    }

    public void useJoker() {
        // Text input questions get no joker call.
        if (question.isTextSelection())
            this.webView.loadUrl("javascript:jokerTextSelection();");
        else if (question.isMultipleChoice())
            this.webView.loadUrl("javascript:jokerMultipleChoice();");
    }

    public void cancelLoading() {
        this.loader.clearCurrent();
    }

    public void initHtmlEngine() {
        try {
            // The assets are copied before the page is loaded from the copy; any exception in
            // these steps is only logged.
            expandHtmlAssets2();
            configureWebView();
            ExerciseUrlHandler wvc = new ExerciseUrlHandler();

            // Replaces the AudioController built in the constructor with a new one for the same
            // WebView.
            audioController = new AudioController(this.fragment.getActivity(), this.webView);
            // From here on, page navigations go to ExerciseUrlHandler rather than to this object.
            this.webView.setWebViewClient(wvc);
            this.webView
                    .loadUrl("file://" + this.fragment.getActivity().getFilesDir() + "/html/index.html");

        } catch (Exception e) {
            Logger.errorWithThrowable(LOG_TAG, "error while initializing html engine", e);

        }
    }

    public void showNextQuestion2() {
        String jSan;
        try {
            // Building the payload advances to the next question; the page is then told to wait,
            // receives the JSON as a JavaScript object literal through loadExercice, and audio is
            // reset and all media stopped. Loading ends when the page navigates to
            // loadExercice/finished.
            jSan = buildExerciseJson();
            setWaitingForLoad(true);
            this.webView.loadUrl("javascript:loadExercice(" + jSan + ");");
            audioController.reset();
            stopAllMedia();
        } catch (IllegalAccessException e) {
            Logger.errorWithThrowable(LOG_TAG, "void showNextQuestion()", e);
        }

    }

    public void destroy() {
        // After destroy, most fields are null and the methods that use them throw, so the instance
        // cannot be reused; the receivers are unregistered last, through the fragment's activity.
        audioController.reset();
        audioController = null;

        this.loader.release();
        this.loader = null;

        this.webView.setOnKeyListener(null);
        this.webView = null;

        this.ttsHelper.release();
        this.ttsHelper = null;

        this.keyboardHelper.release();
        this.keyboardHelper = null;

        BroadcastHelper.unregisterReceiver2(this.fragment.getActivity(), ttsOffReceiver);
        BroadcastHelper.unregisterReceiver2(this.fragment.getActivity(), ttsButtonReceiver);
        BroadcastHelper.unregisterReceiver2(this.fragment.getActivity(), fontSizeReceiver);
        BroadcastHelper.unregisterReceiver2(this.fragment.getActivity(), this.timeoutReceiver);
    }

    public Exercise getQuestion() {
        return this.question;
    }

    public void stopAllMedia() {
        // Stops the page's speech, the native speech helper and every audio track, in that order.
        this.webView.loadUrl("javascript:TextToSpeech.allOff();");
        ttsHelper.stop();
        audioController.pauseAll();
    }

    /**
     * Installed by initHtmlEngine; receives the page's custom-scheme navigations and page-load
     * events.
     */
    class ExerciseUrlHandler extends WebViewClient {

        /**
         * E.g. "a+b%20c" decodes to "a+b c" instead of "a b c"; on a decoding exception the input
         * is returned undecoded.
         */
        private String decodeUrlValue(String string) {
            try {
                // literal plus signs must survive the decoding
                string = URLDecoder.decode(string.replace("+", "%2b"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.errorWithThrowable(LOG_TAG, "Error in decoding url value", e);
            }
            return string;
        }

        private String decodeUrlValueAfterPrefix(String url, String prefix) {
            // Callers have already matched url against prefix with startsWith.
            return decodeUrlValue(url.substring(prefix.length()));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Each page load resends the hardware keyboard state and, with speech enabled, the
            // screen size flag and the TTS layout.
            onHardKeyboardChanged(fragment.getResources().getConfiguration());
            if (ttsHelper.isEnabled()) {
                webView.loadUrl("javascript:setLandscape(" + ScreenUtils.isXLargeScreen() + ");");
                webView.loadUrl("javascript:TextToSpeech.updateLayout();");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // After destroy, the WebView handles the navigation itself.
            if (webView == null)
                return false;

            // Every branch returns true and so does the fallthrough at the end, so the page never
            // navigates away while the client is alive.
            if (url.startsWith("itooch://image/zoom/")) {
                String imgUrl = decodeUrlValueAfterPrefix(url, "itooch://image/zoom/");
                openZoomedImage(imgUrl);
                return true;

            } else if (url.startsWith("itooch://answer-field/") && listener != null) {
                String value = decodeUrlValue(url.substring(
                        "itooch://answer-field/".length(), url.length() - 1));
                listener.onFreeAnswerSubmitted(value);
                return true;
            }


            if (url.startsWith("itooch://question/answer/")) {

                // Answers are disabled on the page before any result is reported. The exact true
                // and false URLs carry a result judged by the page; any other suffix is a free
                // answer, its last character dropped, judged natively by checkFreeAnswer.
                webView.loadUrl("javascript:disableAnswer();");
                if (url.equals("itooch://question/answer/true")) {
                    notifyAnswerChecked(true);
                    showSolutionButtonIfAny();

                } else if (url.equals("itooch://question/answer/false")) {
                    notifyAnswerChecked(false);
                    showSolutionButtonIfAny();
                } else {
                    String value = decodeUrlValue(url.substring(
                            "itooch://question/answer/".length(), url.length() - 1));
                    checkFreeAnswer(value);
                }
                return true;
            }

            if (url.equals("itooch://keyboard/numeric/show")) {
                // The native field is made focusable before the listener shows the numeric
                // keyboard.
                keyboardHelper.setFieldFocusable(true);

                if (listener != null)
                    listener.onNumericKeyboardShown();
                return true;
            }

            if (url.equals("itooch://keyboard/show")) {
                if (listener != null)
                    listener.onKeyboardShown();
                return true;
            }

            if (url.equals("itooch://keyboard/hide")) {
                closeKeyboard();
                return true;
            }

            if (url.equals("itooch://loadExercice/finished")) {
                // Ends the load started by showNextQuestion2: the WebView is shown if it was
                // invisible, the listener gets the question now on screen, and the TTS button is
                // refreshed.
                if (webView.getVisibility() == View.INVISIBLE)
                    webView.setVisibility(View.VISIBLE);

                if (listener != null)
                    listener.onExerciseLoaded(exerciseInfo, question);
                updateTtsButton();
                return true;
            }

            if (url.startsWith("itooch://question/solution")) {
                stopAllMedia();
                // The solution screen takes the question's hint and explanation, while the hint
                // screen below takes the exercise's hint and illustration.
                ModalActivity.showSolution(fragment.getActivity(), lesson.getImageName(), question.getHint(), question.getExplanation());
                return true;
            }

            if (url.startsWith("itooch://question/hint")) {
                stopAllMedia();
                ModalActivity.showHint(fragment.getActivity(), lesson.getImageName(), exerciseInfo.getHint(), exerciseInfo.getIllustration());
                return true;
            }

            if (url.startsWith("itooch://audio/play")) {
                // These prefixes have no trailing slash, so the decoded value keeps the leading
                // one, e.g. audio/play/a.mp3 passes "/a.mp3".
                audioController.play(decodeUrlValueAfterPrefix(url, "itooch://audio/play"));
                return true;
            }
            if (url.startsWith("itooch://audio/pause")) {
                audioController.pause(decodeUrlValueAfterPrefix(url, "itooch://audio/pause"));
                return true;
            }
            if (url.startsWith("itooch://audio/seek/")) {
                try {
                    String data = decodeUrlValueAfterPrefix(url, "itooch://audio/seek/");
                    // Data is position|resource, e.g. "12.5|a.mp3" seeks a.mp3 to 12.5. Without a
                    // bar, the whole data becomes the resource and the empty position fails to
                    // parse; the error is logged and nothing seeks.
                    int index = data.indexOf("|");
                    String resource = data.substring(index + 1);
                    String position = index < 0 ? "" : data.substring(0, index);
                    audioController.seek(resource, Double.parseDouble(position));
                } catch (NumberFormatException e) {
                    Logger.errorWithThrowable(LOG_TAG, "Error while parsing position", e);
                }
                return true;
            }
            // Must be tested before the general text-to-speech prefix, which would pass "stop" to
            // speakPart, where it matches no part.
            if (url.startsWith("itooch://text-to-speech/stop")) {
                stopAllMedia();
                return true;
            }
            if (url.startsWith("itooch://text-to-speech/")) {
                speakPart(url.substring("itooch://text-to-speech/".length()));
                return true;
            }

            // any other URL is swallowed as well
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Shows the error description in a short toast and does nothing else.
            Toast.makeText(
                    fragment.getActivity(),
                    "Error: " + description,
                    Toast.LENGTH_SHORT).show();
        }
    }

}
