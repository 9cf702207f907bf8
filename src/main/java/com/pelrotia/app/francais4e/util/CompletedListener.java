/*
 * Passes utterance ids from the older text-to-speech completion callback to
 * TextToSpeechHelper.onUtteranceDone.
 */
package com.pelrotia.app.francais4e.util;

import android.speech.tts.TextToSpeech;

class CompletedListener implements TextToSpeech.OnUtteranceCompletedListener {
  final TextToSpeechHelper speaker;
  CompletedListener(TextToSpeechHelper speaker) {
    this.speaker= speaker;
  }

  @Override
  public void onUtteranceCompleted(String utteranceId) {
    speaker.onUtteranceDone(utteranceId);
  }
}
