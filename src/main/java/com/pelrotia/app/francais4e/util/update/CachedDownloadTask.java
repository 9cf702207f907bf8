/*
 * Download job for a Promotion. DownloadQueue fetches the archive, then the job extracts it, reads
 * the exported JSON and, for titled promotions, also loads the decrypted campaign entry, and
 * stores both. DownloadQueue calls setDownloadId and onQueued when the request is enqueued. After
 * a successful download, isComplete lets the queue hand the job to DownloadManager2. onBegin
 * reloads item from SessionDao by name, so later steps see the stored row. decrypt fills
 * localPath2 and resource, and writeFile consumes them, so decrypt must run first.
 */
package com.pelrotia.app.francais4e.util.update;

import android.content.Context;
import android.os.Handler;

import com.pelrotia.app.francais4e.database.CampaignManager;
import com.pelrotia.app.francais4e.database.ContentInstaller;
import com.pelrotia.app.francais4e.dao.SessionDao;
import com.pelrotia.app.francais4e.model.Promotion;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.ArchiveInstaller;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.FileUtils;
import com.pelrotia.app.francais4e.util.StreamUtils;
import com.pelrotia.app.francais4e.util.ads.SkinResources;
import com.pelrotia.app.francais4e.util.xml.CampaignXmlEntry;
import com.pelrotia.app.francais4e.util.crypto.AesCipher;

import java.io.File;
import java.io.FileInputStream;

public class CachedDownloadTask extends DownloadJob
{
    private static final String TAG = CachedDownloadTask.class.getName();

    private Promotion item;
    private String localPath2;
    private CampaignXmlEntry resource;

    /**
     * Both settings of the expansion flag build the same CachedDownloadTask. This factory is the
     * only way to get one, because the constructor is private.
     */
    public static CachedDownloadTask create(Promotion item, Handler handler)
    {
        if (AppSettings.isExpansionEnabled())
        {
            return new CachedDownloadTask(item, handler);
        }
        else
        {
            return new CachedDownloadTask(item, handler);
        }
    }

    private CachedDownloadTask(Promotion item, Handler handler)
    {
        super(handler);

        this.item = item;
    }

    private SessionDao openDatabase(Context context)
    {
        return new SessionDao(context);
    }

    //<editor-fold desc="Download hooks">
    @Override
    String getFileName()
    {
        return item.getName();
    }

    @Override
    void setDownloadId(long value)
    {
        // The value written here is the download request id passed in by
        // DownloadQueue.enqueueDownload.
        item.setDownloadId(value);
    }

    @Override
    boolean isPrepared(Context context)
    {
        // Needs both the promotion to report itself ready and the job not to be silent, so a
        // silent job is never prepared.
        return item.isReady(context) && !silent;
    }

    /**
     * Opens no stream and sets no total, unlike the Content tasks that read a packaged source.
     */
    @Override
    public void loadSource(Context context)
    {
    }

    @Override
    long getDownloadId()
    {
        return item.getCampaignId();
    }

    @Override
    void onQueued(Context context)
    {
        openDatabase(context).update(item);
    }

    @Override
    String getKey()
    {
        // The key is the promotion name, the same value as the file name, so
        // DownloadQueue.findByKey matches on it.
        return getFileName();
    }

    @Override
    void onBegin(Context context)
    {
        item = openDatabase(context).findByName(item.getName());
    }

    @Override
    boolean isComplete()
    {
        // Always true, so DownloadQueue.updateFromCursor hands every successful promotion download
        // to DownloadManager2, silent or not.
        return true;
    }

    @Override
    boolean unzip(Context context)
    {
        String path;
        // Without a downloaded file there is nothing to extract, and the step fails.
        if (localPath != null)
        {
            boolean valid = false;
            // The promotion id is passed as the extraction key; a null path means extraction
            // failed.
            path  = ArchiveInstaller.extractArchive(context, localPath, String.valueOf(item.getPromotionId()));
            boolean extracted = path != null;

            // With a title, the result depends only on moving the extracted quiz
            if (item.hasTitle())
            {
                path = FileUtils.getQuizPath(context, item);
                File f = new File(path);
                // If the quiz file is missing, valid stays false even when extraction succeeded.
                if (f.exists())
                {
                    valid = FileUtils.moveFile(path, FileUtils.getExportSubPath(context, item.getTitle()));
                }
            }
            else
            {
                valid = extracted;
            }

            return valid;
        }
        else
        {
            return false;
        }
    }

    @Override
    boolean decrypt(Context context)
    {
        String s;
        try
        {
            s = FileUtils.getExportJsonPath(context, item);
            // Reads the whole export JSON into localPath2 as text; a missing file throws, and the
            // step returns false.
            localPath2 = StreamUtils.readStreamAsString(new FileInputStream(s));
            if (item.hasTitle())
            {
                // Titled promotions also need the decrypted entry, which is kept in resource for
                // writeFile.
                CampaignXmlEntry entry = AesCipher.loadExport(context, item.getTitle());
                resource = entry;
                return entry != null;
            }
            else
            {
                return localPath2 != null;
            }
        }
        catch (Exception e)
        {
            return false;
        }
    }

    @Override
    boolean writeFile(Context context)
    {
        CampaignManager x = new CampaignManager(context);
        // The step's result is only whether the JSON was persisted; the calls after it do not
        // change it.
        boolean res = x.persistCampaign(localPath2);
        // Reloads item after persisting, so the edits below start from the stored row.
        onBegin(context);
        if (silent)
        {
            // Silent runs clear the link URL and save the row again through onQueued.
            item.setLinkUrl(null);
            onQueued(context);
        }

        if (item.hasTitle())
        {
            ContentInstaller installer = new ContentInstaller(context);
            // Relies on decrypt having set resource for a titled promotion.
            installer.replaceCampaign(resource);
        }
        return res;
    }

    @Override
    void onFinished(Context context)
    {
        // Deletes the downloaded archive when handling ends; if nothing was downloaded, it does
        // nothing.
        if (localPath != null)
        {
            File file = new File(localPath);
            if (file.exists())
            {
                file.delete();
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Process">
    @Override
    DownloadJob process(Context context)
    {
        // Runs the inherited processing first. Then, for an active promotion, it initialises skin
        // resources from the content directory when enabled, and always broadcasts the
        // processing-end event.
        DownloadJob job = super.process(context);

        if (item.isActive())
        {
            if (item.isEnabled())
            {
                SkinResources.initialize(FileUtils.getContentDirectory(context, item), true);
            }
            BroadcastHelper.sendBroadcast2(context,
                    BroadcastHelper.AppEvent.ON_GOING_AD_CAMPAIGN_PROCESSING_END);
        }
        return job;
    }

    /**
     * Rejection, unzip and decrypt failures send no report for promotions, unlike DownloadTask,
     * which sends analytics events.
     */
    @Override
    void onRejected(Context context)
    {
    }

    @Override
    void onUnzipFailed(Context context)
    {
    }

    @Override
    void onDecryptFailed(Context context)
    {
    }
    //</editor-fold>
}
