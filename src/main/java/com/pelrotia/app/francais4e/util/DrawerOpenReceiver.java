/*
 * Stops text-to-speech output when a DRAWER_OPENING broadcast arrives; TextToSpeechHelper
 * registers it for that event.
 */
package com.pelrotia.app.francais4e.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

  class DrawerOpenReceiver extends BroadcastReceiver {
    final TextToSpeechHelper speaker;
    DrawerOpenReceiver(TextToSpeechHelper speaker) {
      this.speaker= speaker;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      speaker.stop();
    }
  }
