/*
 * DownloadTask whose packaged source is the export_cours raw resource bundled with the app.
 */
package com.pelrotia.app.francais4e.util.update;

import android.content.Context;
import android.os.Handler;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.model.Content;

public class RawResourceTask extends DownloadTask
{
    public static final String TAG = RawResourceTask.class.getName();

    protected RawResourceTask(Content content, Handler handler)
    {
        super(content, handler);
    }

    @Override
    public void loadSource(Context context)
    {
        // Opens the resource only when prepared and no data is loaded yet, after setting total to
        // the content's installed size.
        if (isPrepared(context) && !hasData())
        {
            total = content.getInstalledSize();
            stream = context.getResources().openRawResource(R.raw.export_cours);
        }
    }
}
