/*
 * Speaks text through the platform TextToSpeech using the engine package "com.google.android.tts",
 * in the locale given by the speech_synthesis_language string. It broadcasts
 * SPEECH_SYNTHESIS_FINISHED_SPEAKING when the latest request finishes or when nothing can be
 * spoken. The constructor runs initTts and registers two receivers: one stops speech when a drawer
 * opens, and the other re-runs initTts when the app returns to the foreground. Text is split into
 * parts with a pause sound, registered through addSpeech, queued between them. Only the last part
 * carries an id from a counter. release shuts down the engine and unregisters both receivers.
 */
package com.pelrotia.app.francais4e.util;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.speech.tts.TextToSpeech;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

public class TextToSpeechHelper implements TextToSpeech.OnInitListener{
    private static final String TAG= TextToSpeechHelper.class.getName();

    private TextToSpeech tts= null;
    private final Locale locale;
    private final Context context;
    /**
     * Goes up by one for each spoken request; only a completion whose id equals the current count
     * triggers the finished broadcast, so completions of earlier requests are ignored.
     */
    private int utteranceCount= 0;
    private boolean googleEngineFound= false;
    
    /**
     * Static, so the no-engine dialog is shown at most once per process across all helpers.
     */
    private static boolean installPromptShown= false;
    private final BroadcastReceiver drawerReceiver, foregroundReceiver;

    public TextToSpeechHelper(Context context) {
        this.context= context;

        this.locale= new Locale(this.context.getString(R.string.speech_synthesis_language));
        initTts();
		
        drawerReceiver= new DrawerOpenReceiver(this);
        foregroundReceiver= new ForegroundReceiver(this);

        BroadcastHelper.registerReceiver2(context, BroadcastHelper.AppEvent.DRAWER_OPENING, drawerReceiver);
        BroadcastHelper.registerReceiver2(this.context, BroadcastHelper.AppEvent.APPLICATION_ENTERED_FOREGROUND, foregroundReceiver);
    }

    private void createPauseFile(Context context) {
        try {
            // Copies the raw pause resource into the public alarms directory and maps its name to
            // that file with addSpeech, so speaking that name plays the pause. Any failure is
            // logged and speech continues without the mapping.
            String ringtonePath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_ALARMS).getAbsolutePath();
            String fullPausePath= ringtonePath + File.separator + "F7C6qrzji0Ry";

            Logger.info(TAG, fullPausePath);

            // make sure the directory of the pause file exists
            File directory = new File(ringtonePath);
            directory.mkdirs();

            File file= new File(fullPausePath);
            FileOutputStream fos = new FileOutputStream(file);

            InputStream in = context.getResources().openRawResource(R.raw.tts_pause);
            StreamUtils.copyStream(in, fos);
            tts.addSpeech("F7C6qrzji0Ry", fullPausePath);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "", e);
        }
    }

    final void onUtteranceDone(String utteranceId) {
      // Ids come from nextUtteranceParams as decimal strings; any other id would make parseInt
      // throw.
      int id= Integer.parseInt(utteranceId);
      if (id == utteranceCount) {
        BroadcastHelper.sendBroadcast2(context, BroadcastHelper.AppEvent.SPEECH_SYNTHESIS_FINISHED_SPEAKING);
      }
    }

    private HashMap<String, String> nextUtteranceParams() {
        // The counter is advanced before the params are built, so the first request gets id "1".
        utteranceCount++;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, ""+utteranceCount);
        return params;
    }

	final void initTts() {
      boolean readSynthesisPreference= AppSettings.readBoolean(context, AppSettings.BoolFlag.SPEECH_SYNTHESIS_ON);
      // Does nothing when the speech setting is off or when AppSettings.isAmazonMode returns true.
      if (readSynthesisPreference && !AppSettings.isAmazonMode()) {
        // A null engine counts as having the language. On the first call the engine has not been
        // found yet, so one is created. Later calls keep the existing engine when it was found and
        // the locale is available.
        if (!isLanguageAvailable() || !googleEngineFound) {
          if (tts != null) {
            tts.shutdown();
          }
          tts = new TextToSpeech(context, this, "com.google.android.tts");
          for (TextToSpeech.EngineInfo engine : tts.getEngines()) {
            // Once set, the flag stays true because of the |= operator.
            googleEngineFound|= engine.name.equals("com.google.android.tts");
          }

          createPauseFile(context);
        }
      }
	}

    private boolean ensureEngineReady() {
      // If the engine was not found and no prompt has been shown yet, shows the no-engine dialog
      // once and returns false. Otherwise it returns true only when the engine list is non-empty
      // and the locale is available; a missing locale shows its own dialog.
      if (googleEngineFound || installPromptShown) {
        if (tts != null && !tts.getEngines().isEmpty()) {
          if (!isLanguageAvailable()) {
            Dialogs.showTtsNoLocaleDialog(context);
          } else {
            return true;
          }
        }
      } else {
        installPromptShown= true;
        Dialogs.showTtsNoEngineDialog(context);
      }

      return false;
    }

    private boolean isLanguageAvailable() {
        // Negative results from isLanguageAvailable mean the locale is missing or unsupported;
        // zero or above means some level of support.
        return tts == null || tts.isLanguageAvailable(locale) >= 0;
    }

    public void speak(String utterance) {
        if(isEnabled() && ensureEngineReady()) {
            utterance= normalizeText(utterance);
            // Speak each part in turn, separated by the pause sound.
            String[] utteranceSplitTexts = utterance.split("(_)+");
            for (int i = 0; i < utteranceSplitTexts.length - 1; i++) {
                int queueMode= (i == 0)? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD;
                tts.speak(utteranceSplitTexts[i], queueMode, null);
                tts.speak("F7C6qrzji0Ry", TextToSpeech.QUEUE_ADD, null);
            }
            // Text with no underscore skips the loop, so its only part is queued with QUEUE_ADD
            // and earlier speech is not flushed.
            tts.speak(utteranceSplitTexts[utteranceSplitTexts.length - 1], TextToSpeech.QUEUE_ADD, nextUtteranceParams());
        } else {
            // Listeners get the same finished signal whether or not anything was spoken.
            BroadcastHelper.sendBroadcast2(context, BroadcastHelper.AppEvent.SPEECH_SYNTHESIS_FINISHED_SPEAKING);
        }
    }

    public boolean isEnabled() {
      // False when there is no engine; otherwise follows the speech synthesis preference.
      return tts != null ? AppPreferences.getInstance(context).isSpeechSynthesis() : false;
    }

    public String normalizeText(String utterance) {
        // Replaces a hyphen with whitespace on both sides by a double underscore, which speak then
        // treats as a pause; a hyphen inside a word stays as it is.
        return utterance.replaceAll("\\s+-\\s+", "__");
    }

    public void stop() {
		if (tts != null) {
			tts.stop();
            // The finished broadcast is sent even if nothing was speaking.
            BroadcastHelper.sendBroadcast2(context, BroadcastHelper.AppEvent.SPEECH_SYNTHESIS_FINISHED_SPEAKING);
          }
    }
    
    public void release() {
    	if (tts != null) {
    		stop();
    		tts.shutdown();
    	}
        if (drawerReceiver != null) {
            BroadcastHelper.unregisterReceiver2(context, drawerReceiver);
        }
        if (foregroundReceiver != null) {
            BroadcastHelper.unregisterReceiver2(context, foregroundReceiver);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    public void onInit(int status) {
      if (tts != null) {
        tts.setSpeechRate(0.8f);
        tts.setLanguage(locale);
        if (Build.VERSION.SDK_INT >= 15) {
          tts.setOnUtteranceProgressListener(new ProgressListener(this));
        } else {
          tts.setOnUtteranceCompletedListener(new CompletedListener(this));
        }
      }
    }

  }
