/*
 * Broadcast receiver for ContentListFragment that, on any broadcast it gets, rebuilds the
 * fragment's content rows and then asks DownloadDao to delete finished entries.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrotia.app.francais4e.dao.DownloadDao;

class ContentRefreshReceiver extends BroadcastReceiver
{
    final ContentListFragment owner;

    ContentRefreshReceiver(ContentListFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        owner.rebuildGameList();
        new DownloadDao(context).deleteFinished();
    }
}
