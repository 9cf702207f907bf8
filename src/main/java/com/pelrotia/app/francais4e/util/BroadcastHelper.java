/*
 * Sends and receives app-wide events through LocalBroadcastManager, using each enum constant's
 * name as the intent action. AppEvent broadcasts carry no extras, while PowerEvent broadcasts
 * reuse an intent built by the caller, so they can carry data. Receivers register for one event at
 * a time and are removed from every filter at once.
 */
package com.pelrotia.app.francais4e.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastHelper {

  /**
   * Marker type that lets registerReceiver2 accept constants from either enum.
   */
  public static interface BroadcastEvent {
	}

	public static enum AppEvent implements BroadcastEvent {
	  CALCULATOR_MODE_CHANGED,
	  TEXT_SIZE_CHANGED,
	  NOTATION_CHANGED,
      SPEECH_SYNTHESIS_ON_CHANGED,
      SPEECH_SYNTHESIS_FINISHED_SPEAKING,
      DATA_RESETTED,
      CALCULATOR_ASKED,
      LESSON_ASKED,
      BLACKBOARD_ASKED,
      STORE_CLOSED,
      JSON_PARSED,
      DRAWER_OPENING,
      PURCHASED_ITEM_RESTORED,
      ON_GOING_AD_CAMPAIGN_PROCESSING_END,
	  JSON_PROCESSING_ENDED,
	  BANNER_LAYOUT_EXPANDED,
	  BANNER_LAYOUT_COLLAPSED,
	  COINS_UPDATED,
	  APPLICATION_ENTERED_FOREGROUND,
      TIMER_DID_END,
      ON_GOING_CAMPAIGN_DELETED,
	  ON_GOING_CAMPAIGN_UPDATE_AVAILABLE
	}

  public static enum PowerEvent implements BroadcastEvent {
    POWER_ACTIVATED,
    INTERSTITIAL_TOGGLE
  }

  public static void sendBroadcast2(Context context, final AppEvent event) {
    // The action is the constant's name, such as "DRAWER_OPENING", which matches the filter that
    // registerReceiver2 builds for the same constant.
    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(event.toString()));
	}

	public static void sendBroadcast3(Context context, final PowerEvent event, Intent intent) {
		// Replaces any action the caller had already set on the intent.
		intent.setAction(event.toString());
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	public static void registerReceiver2(Context context, BroadcastEvent event, BroadcastReceiver receiver) {
		// A null receiver is ignored.
		if (receiver != null) {
			LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(event.toString()));
		}
	}

	public static void unregisterReceiver2(Context context, BroadcastReceiver receiver) {
		if (receiver != null) {
			// Removes the receiver from every filter it was registered with.
			LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
		}
	}
}
