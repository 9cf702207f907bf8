/*
 * Re-applies its ResourceTextView's stored text id when a broadcast arrives, so the text resolves
 * again; -1 is skipped.
 */
package com.pelrotia.app.francais4e.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ResourceTextReceiver extends BroadcastReceiver {

	final ResourceTextView owner;

	ResourceTextReceiver(ResourceTextView owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (owner.textResId > -1) {
			owner.setTextResId(owner.textResId);
		}
	}
}
