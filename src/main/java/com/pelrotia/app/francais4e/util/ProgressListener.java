/*
 * On platform versions that use this listener, forwards utterance completion to
 * TextToSpeechHelper.onUtteranceDone; the start and error callbacks do nothing.
 */
package com.pelrotia.app.francais4e.util;

import android.speech.tts.UtteranceProgressListener;

class ProgressListener extends UtteranceProgressListener {
  final TextToSpeechHelper speaker;
  ProgressListener(TextToSpeechHelper speaker) {
    this.speaker= speaker;
  }

  @Override
  public void onStart(String utteranceId) {

  }

  @Override
  public void onDone(String s) {
    speaker.onUtteranceDone(s);
  }

  @Override
  public void onError(String s) {

  }
}
