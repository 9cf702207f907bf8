/*
 * Re-runs TextToSpeechHelper.initTts when the app broadcasts that it entered the foreground, which
 * rebuilds the engine only when initTts finds it needed.
 */
package com.pelrotia.app.francais4e.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ForegroundReceiver extends BroadcastReceiver {
  final TextToSpeechHelper speaker;
  ForegroundReceiver(TextToSpeechHelper speaker) {
    this.speaker= speaker;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    speaker.initTts();
  }
}
