/*
 * TextView whose text comes from a resource id and is resolved again when the campaign-deleted
 * broadcast arrives. The constructor registers a ResourceTextReceiver, and detaching from the
 * window unregisters it.
 */
package com.pelrotia.app.francais4e.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.ads.SkinResources;

public class ResourceTextView extends TextView {

	private final BroadcastReceiver receiver;
	/**
	 * Stays -1 until setTextResId is called; the receiver checks it.
	 */
	int textResId = -1;

	public ResourceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		receiver = new ResourceTextReceiver(this);
		BroadcastHelper.registerReceiver2(getContext(), BroadcastHelper.AppEvent.ON_GOING_CAMPAIGN_DELETED, receiver);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		BroadcastHelper.unregisterReceiver2(getContext(), receiver);
	}

	public void setTextResId(int resId) {
		textResId = resId;
		// A localized string from SkinResources takes precedence, and null falls back to the app's
		// own string resource.
		String value = SkinResources.getLocalizedString(getContext(), resId);
		if (value != null) {
			this.setText(value);
		} else {
			this.setText(resId);
		}
	}
}
