/*
 * DownloadTask whose packaged source is the app's OBB expansion file, opened as a plain file
 * stream.
 */
package com.pelrotia.app.francais4e.util.update;

import android.content.Context;
import android.os.Handler;

import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.expansion.ExpansionDownloader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ObbDownloadTask extends DownloadTask
{
    public static final String TAG = ObbDownloadTask.class.getName();

    protected ObbDownloadTask(Content content, Handler handler)
    {
        super(content, handler);
    }

    @Override
    public void loadSource(Context context)
    {
        // Acts only when prepared and no data is loaded yet. total is set to the content's
        // installed size first, and a missing file leaves stream unset and sets status 776.
        if (isPrepared(context) && !hasData())
        {
            total = content.getInstalledSize();

            try
            {
                stream = new FileInputStream(ExpansionDownloader.getObbFile(context));
            }
            catch (FileNotFoundException e)
            {
                Logger.warning(getClass().getName(), "Can't find obb");
                status = 776;
            }
        }
    }
}
