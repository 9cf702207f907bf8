/*
 * Base download job for a Content item. create picks ObbDownloadTask when expansion files are
 * enabled and RawResourceTask otherwise, and each supplies loadSource to open a packaged stream.
 * The hooks save and reload the Content through DownloadDao, extract either the downloaded file or
 * the packaged stream, load the decrypted export into entry and install it. The silent flag splits
 * the flow: silent jobs are never prepared or complete, refresh an existing campaign instead of
 * importing one, and always delete their downloaded file.
 */
package com.pelrotia.app.francais4e.util.update;

import android.content.Context;
import android.os.Handler;

import com.pelrotia.app.francais4e.database.ContentInstaller;
import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.util.AnalyticsTracker;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.ArchiveInstaller;
import com.pelrotia.app.francais4e.util.xml.CampaignXmlEntry;
import com.pelrotia.app.francais4e.util.crypto.AesCipher;

import java.io.File;

public abstract class DownloadTask extends DownloadJob
{
    public static final String TAG = DownloadTask.class.getName();

    protected Content content;
    private CampaignXmlEntry entry;

    protected DownloadTask(Content content, Handler handler)
    {
        super(handler);

        this.content = content;
    }

    public static DownloadTask create(Content content, Handler handler)
    {
        if (AppSettings.isExpansionEnabled())
        {
            return new ObbDownloadTask(content, handler);
        }
        else
        {
            return new RawResourceTask(content, handler);
        }
    }

    private DownloadDao openDatabase(Context context)
    {
        return new DownloadDao(context);
    }

    //<editor-fold desc="Download hooks">
    @Override
    String getFileName()
    {
        return content.getName();
    }

    @Override
    void setDownloadId(long value)
    {
        content.setDownloadId(value);
    }

    @Override
    boolean isPrepared(Context context)
    {
        // Prepared means the content either reports itself prepackaged, or the app is in
        // single-content mode with the prepackaged flag on (true when unset). Silent jobs are
        // never prepared.
        return !silent &&
                (content.isPrepackaged(context)
                        || (AppSettings.isSingleContentMode()
                        && AppPreferences.getInstance(context).getFlag(
                        AppPreferences.FlagKey.PREPACKAGED_ENABLED, true)));
    }

    @Override
    long getDownloadId()
    {
        return content.getCampaignId();
    }

    @Override
    void onQueued(Context context)
    {
        openDatabase(context).update(content);
    }

    @Override
    String getKey()
    {
        // The key is the content uid, which onBegin also uses to reload the row.
        return content.getUid();
    }

    @Override
    void onBegin(Context context)
    {
        // Replaces content with the stored row, so later steps see what onQueued saved.
        content = openDatabase(context).findByUniqueId(content.getUid());
    }

    @Override
    boolean isComplete()
    {
        // Silent jobs are not handed to DownloadManager2 by the queue; UpdateManager processes
        // them itself.
        return !silent;
    }

    @Override
    boolean unzip(Context context)
    {
        // Extract the downloaded file, else the prepackaged stream
        String exportFile = null;
        // A downloaded file takes precedence over the packaged stream. The stream branches pass
        // the prepackaged code when prepared and 0 otherwise.
        if (localPath != null)
        {
            exportFile = ArchiveInstaller.extractArchiveFromPath(context, localPath, content.getUid());
        }
        else if (isPrepared(context))
        {
            exportFile = ArchiveInstaller.extractFromStream(context, stream, content.getUid(),
                    content.getPrepackagedCode());
        }
        else
        {
            exportFile = ArchiveInstaller.extractFromStream(context, stream, content.getUid(), 0);
        }

        return exportFile != null;
    }

    @Override
    boolean decrypt(Context context)
    {
        // Loads the decrypted export by uid into entry, which writeFile needs, so this must run
        // first.
        entry = AesCipher.loadExport(context, content.getUid());
        return entry != null;
    }

    @Override
    boolean writeFile(Context context)
    {
        ContentInstaller installer = new ContentInstaller(context);
        // Silent jobs refresh the existing campaign and the others import it; either way the step
        // reports success.
        if (silent)
        {
            installer.refreshCampaign(entry);
        }
        else
        {
            installer.importCampaign(entry);
        }

        return true;
    }

    @Override
    void onFinished(Context context)
    {
        if (localPath != null)
        {
            DownloadDao dao = new DownloadDao(context);
            // The downloaded file is deleted for silent jobs, or when more than one content row
            // exists; a non-silent job with a single content row keeps it.
            if (silent || dao.countAll() > 1)
            {
                File file = new File(localPath);
                if (file.exists())
                {
                    file.delete();
                }
            }
        }
    }

    /**
     * Each of the three failure steps sends an analytics event tagged with the content.
     */
    @Override
    void onRejected(Context context)
    {
        AnalyticsTracker.sendContentEvent(context, "Low storage", content);
    }

    @Override
    void onUnzipFailed(Context context)
    {
        AnalyticsTracker.sendContentEvent(context, "Unzip failed", content);
    }

    @Override
    void onDecryptFailed(Context context)
    {
        AnalyticsTracker.sendContentEvent(context, "Decrypt failed", content);
    }

    @Override
    public abstract void loadSource(Context context);
    //</editor-fold>
}
