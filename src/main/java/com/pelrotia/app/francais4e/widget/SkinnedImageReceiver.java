/*
 * Re-applies its SkinnedImageView's stored image id when a broadcast arrives; an id of -1 means
 * none and is skipped.
 */
package com.pelrotia.app.francais4e.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SkinnedImageReceiver extends BroadcastReceiver {

	final SkinnedImageView view;


	SkinnedImageReceiver(SkinnedImageView view) {
		this.view = view;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (view.resourceId > -1) {
			view.setImageResource(view.resourceId);
		}
	}
}
