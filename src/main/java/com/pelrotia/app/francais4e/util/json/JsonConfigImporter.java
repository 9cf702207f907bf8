/*
 * Imports a server JSON configuration into local storage and preferences. importFromStream reads
 * the stream into a JSONObject with readJson, then hands it to importJson, which first rejects
 * unsupported versions. importJson then imports contents with their themes, then ad campaigns,
 * then ad timing preferences, and returns a status code. Content import holds the DownloadDao lock
 * for the whole loop and ends by reconciling contents the server no longer sends. loadColorMap
 * reuses readJson for a separate file that maps keys to parsed colors.
 */
package com.pelrotia.app.francais4e.util.json;

import android.content.Context;
import android.graphics.Color;

import com.pelrotia.app.francais4e.database.CampaignManager;
import com.pelrotia.app.francais4e.database.ContentInstaller;
import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.dao.PageDao;
import com.pelrotia.app.francais4e.dao.SessionDao;
import com.pelrotia.app.francais4e.model.Chapter;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.model.Promotion;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonConfigImporter
{

    private static final String TAG = JsonConfigImporter.class.getName();

    /**
     * Returns the status of importJson, or 2 when reading or importing throws a RuntimeException.
     */
    public static int importFromStream(final InputStream pStream, final Context pContext)
    {
        try
        {
            // readJson returns null on a read or parse failure, and importJson turns that null
            // into status 2.
            final JSONObject json = readJson(pStream);

            return importJson(json, pContext);
        }
        catch (final RuntimeException e)
        {
            Logger.errorWithThrowable(TAG, "Error while parsing json", e);
            return 2;
        }
    }

    // returns 1 on success, 3 when the json version is newer than supported, 2 on error
    private synchronized static int importJson(final JSONObject pJson, final Context pContext)
    {
        // Being synchronized and static, this method lets only one import run at a time across the
        // process.
        try
        {
            if (pJson != null)
            {
                // The version check comes before any write, so a file that is too new leaves
                // stored data untouched.
                if (pJson.getInt("json_version") > 1)
                {
                    return 3;
                }
                // An exception part way through returns 2, but writes already made by earlier
                // steps stay in place.
                importProducts(pJson.getJSONArray("contents"), pContext);
                importAdCampaigns(pJson, pContext);
                savePreferences(pJson, pContext);
                return 1;
            }
        }
        catch (final Exception e)
        {
            Logger.errorWithThrowable(TAG, "Error while parsing json", e);
        }
        return 2;
    }

    /**
     * Linear search by id that returns the first match, or null when pProduct is not in pProducts.
     */
    private static Content findMatchingProduct(final Content pProduct, final List<Content> pProducts)
    {
        for (final Content i : pProducts)
        {
            if (i.getId() == pProduct.getId())
            {
                return i;
            }
        }
        return null;
    }

    /**
     * A new Content is inserted with only its uid set, so that the caller's later dao.update has a
     * stored row to change.
     */
    private static Content getOrCreateProduct(final String pContentUId, final Context pContext)
    {
        final DownloadDao dao = new DownloadDao(pContext);
        Content product = dao.findByUniqueId(pContentUId);
        if (product == null)
        {
            product = new Content();
            product.setUid(pContentUId);
            dao.insert(product);
        }
        return product;
    }

    /**
     * Returns the URL to update an installed content from its current version to pProductVersion.
     * The first delta in array order whose id is at least the version gap is chosen. For example,
     * client version 3 and server version 5 give a gap of 2, and deltas with ids [1, 2, 4] select
     * id 2. When no delta qualifies, the full download URL is used. The result is null when the
     * client version is 0 or the versions are equal.
     */
    private static String getDeltaUrl(final JSONArray json, final Content pProduct, final int pProductVersion) throws JSONException
    {
        final int clientVersion = (int) pProduct.getVersion();
        final int versionSpread = pProductVersion - clientVersion;
        String url = null;

        if (clientVersion != 0 && versionSpread != 0)
        {
            boolean continueLoop = true;
            for (int i = 0; i < json.length() && continueLoop; i++)
            {
                final JSONObject delta = json.getJSONObject(i);
                final int deltaId = delta.getInt("id");
                if (deltaId >= versionSpread)
                {
                    url = delta.getString("delta_url");
                    continueLoop = false;
                }
            }

            if (url == null)
            {
                url = pProduct.getDownloadUrl();
            }
        }
        return url;
    }

    /**
     * Maps each top-level key to the int from Color.parseColor of its string value. For example,
     * {"k":"#FF0000"} gives k mapped to 0xFFFF0000. Color.parseColor throws
     * IllegalArgumentException for an unknown color string.
     */
    public static HashMap<String, Integer> loadColorMap(final File pColorFile) throws FileNotFoundException, JSONException
    {
        final JSONObject json = readJson(new FileInputStream(pColorFile));

        final HashMap<String, Integer> map = new HashMap<String, Integer>();
        for (final Iterator<?> iter = json.keys(); iter.hasNext();)
        {
            final String isbn = (String) iter.next();
            map.put(isbn, Color.parseColor(json.getString(isbn)));
        }
        return map;
    }

    /**
     * Returns null instead of throwing when reading, closing or parsing fails. Callers must
     * therefore handle a null result.
     */
    public static JSONObject readJson(final InputStream pStream)
    {
        String line;
        JSONObject json = null;

        try
        {
            // join the json
            final StringBuffer jsonData = new StringBuffer();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(pStream));
            while ((line = reader.readLine()) != null)
            {
                // Each line is trimmed and appended with no separator, so line breaks and
                // surrounding indentation disappear before parsing.
                jsonData.append(line.trim());
            }
            reader.close();

            json = new JSONObject(jsonData.toString());
        }
        catch (final IOException e)
        {
            Logger.errorWithThrowable(TAG, "Error while reading or closing json", e);
        }
        catch (final JSONException e)
        {
            Logger.errorWithThrowable(TAG, "Error while parsing json", e);
        }
        return json;
    }

    /**
     * Reconciles contents stored before the import with those just received. A content the server
     * no longer sends is kept if it is installed. Otherwise its campaign and files are removed and
     * its pending version is cleared. The JSON_PARSED broadcast is sent after this pass.
     */
    private static void refreshProducts(final Context pContext, final DownloadDao pDao, final List<Content> pNewProducts, final List<Content> pOldProducts)
    {
        // Delivered contents already hold sort keys 0 to n-1, so dropped installed ones continue
        // from n. For example, three delivered contents get 0, 1 and 2, and two dropped installed
        // ones get 3 and 4.
        long keyCounter = pNewProducts.size();
        final ContentInstaller installer = new ContentInstaller(pContext);

        for (final Content product : pOldProducts)
        {
            final Content remoteProduct = findMatchingProduct(product, pNewProducts);
            if (remoteProduct != null)
            {
                // still delivered, nothing to do
            }
            else
            {
                // a product no longer delivered is kept with a new sort key
                if (product.isInstalled())
                {
                    product.setPendingVersion(keyCounter++);
                    pDao.update(product);
                }
                else
                {
                    // otherwise its files are removed and it is reset
                    installer.removeCampaign(product, true);
                    installer.clearCampaignFiles(product);
                    product.clearPendingVersion();
                    pDao.update(product);
                }
            }
        }
        BroadcastHelper.sendBroadcast2(pContext, BroadcastHelper.AppEvent.JSON_PARSED);
    }

    /**
     * Creates or updates one Content per element of "contents", with its themes, while holding the
     * DownloadDao lock. It then calls refreshProducts.
     */
    private static void importProducts(final JSONArray pProductsJson, final Context pContext) throws JSONException
    {
        final DownloadDao dao = new DownloadDao(pContext);
        String uniqueProductUId = "";
        // This list is captured before any insert, so contents created in this import are not
        // treated as old ones.
        final List<Content> oldProducts = dao.listAll();
        final List<Content> receivedProducts = new ArrayList<Content>();
        boolean locked = false;

        try
        {
            // locked is set only after the lock is acquired, so the finally block releases only a
            // lock this method actually holds.
            dao.acquireLock();
            locked = true;
            for (int i = 0; i < pProductsJson.length(); i++)
            {
                final JSONObject productJson = pProductsJson.getJSONObject(i);
                uniqueProductUId = productJson.getString("id");
                final Content product = getOrCreateProduct(uniqueProductUId, pContext);
                receivedProducts.add(product);
                product.setName(productJson.getString("name"));
                // The position in the server array becomes the content's sort key.
                product.setPendingVersion((long) i);

                final Integer productVersion = productJson.getInt("version");

                product.setPackageName(productJson.getString("in_app_android"));
                product.setDownloadUrl(productJson.getString("latest_full"));
                if (!productJson.isNull("free_chapters"))
                {
                    product.setSortOrder(productJson.getInt("free_chapters"));
                }

                // An update URL, and so the "deltas" array, is needed only for installed contents.
                if (product.isInstalled())
                {
                    product.setUpdateUrl(getDeltaUrl(productJson.getJSONArray("deltas"), product, productVersion));
                }

                if (!productJson.isNull("last_full_size"))
                {
                    product.setInstalledSize(productJson.getLong("last_full_size"));
                }

                if (!productJson.isNull("prepackaged_position"))
                {
                    product.setPrepackagedCode(productJson.getLong("prepackaged_position"));
                }

                dao.update(product);

                // Themes are imported after the content row is updated, and each theme is linked
                // to it by uid.
                importInAppProducts(productJson.getJSONArray("themes"), pContext, product);
            }
            refreshProducts(pContext, dao, receivedProducts, oldProducts);
        }
        catch (final InterruptedException e)
        {
        }
        finally
        {
            if (locked)
            {
                dao.releaseLock();
            }
        }
        // when only one content is delivered, it is selected automatically
        if (pProductsJson.length() == 1)
        {
            final AppPreferences pref = AppPreferences.getInstance(pContext);
            // With exactly one element, uniqueProductUId holds that element's id from the loop.
            pref.setContentUid(uniqueProductUId);

        }
    }

    /**
     * Creates or updates one Chapter per theme. Each Chapter's subtitle holds the owning content's
     * uid, and each Chapter is saved before moving to the next theme.
     */
    private static void importInAppProducts(final JSONArray pThemesJson, final Context pContext, final Content pProduct) throws JSONException
    {
        final PageDao pageDao = new PageDao(pContext);
        for (int i = 0; i < pThemesJson.length(); i++)
        {
            final JSONObject themeJson = pThemesJson.getJSONObject(i);
            final String uniqueInAppProductId = themeJson.getString("id");
            final Chapter inAppProduct = getOrCreateInAppProduct(uniqueInAppProductId, pContext);
            inAppProduct.setSlug(themeJson.getString("in_app_code"));
            inAppProduct.setSubtitle(pProduct.getUid());
            if (!themeJson.isNull("start"))
            {
                inAppProduct.setStartText(themeJson.getString("start"));
            }
            if (!themeJson.isNull("end"))
            {
                inAppProduct.setEndText(themeJson.getString("end"));
            }
            pageDao.update(inAppProduct);
        }

    }

    /**
     * Looks up the Chapter by its unique id. A new Chapter is given that id through
     * setThumbnailUrl before being inserted, so the row exists for the later update.
     */
    private static Chapter getOrCreateInAppProduct(final String pUniqueInAppProductId, final Context pContext)
    {
        final PageDao pageDao = new PageDao(pContext);

        Chapter chaper = pageDao.findByUniqueId(pUniqueInAppProductId);
        if (chaper == null)
        {
            chaper = new Chapter();
            chaper.setThumbnailUrl(pUniqueInAppProductId);
            pageDao.insert(chaper);
        }

        return chaper;
    }

    /**
     * Copies three optional ad timing values into preferences as ints. An absent or null key
     * leaves the stored value unchanged.
     */
    private static void savePreferences(final JSONObject pJson, final Context pContext) throws JSONException
    {
        final AppPreferences pref = AppPreferences.getInstance(pContext);

        if (!pJson.isNull("interstitial_occurrence"))
        {
            pref.setInt("gfsoe75fdszeRrf", pJson.getInt("interstitial_occurrence"));
        }
        if (!pJson.isNull("banner_duration"))
        {
            pref.setInt("a0rhzuiFZrzhuo", pJson.getInt("banner_duration"));
        }
        if (!pJson.isNull("banner_timelaps"))
        {
            pref.setInt("&p7654vd", pJson.getInt("banner_timelaps"));
        }
    }

    private static void importAdCampaigns(final JSONObject pJson, final Context pContext) throws JSONException
    {
        final SessionDao sessionDao = new SessionDao(pContext);

        // Campaigns stored before this import are captured first, so that removeStaleCampaigns can
        // compare them with the ones received.
        final List<Promotion> oldActiveCampaigns = sessionDao.listAll();
        final List<Promotion> neww = new ArrayList<Promotion>();

        if (!pJson.isNull("ad_campaigns"))
        {
            final JSONArray campaingsJson = pJson.getJSONArray("ad_campaigns");
            for (int i = 0; i < campaingsJson.length(); i++)
            {
                final JSONObject campaignJson = campaingsJson.getJSONObject(i);
                // An unknown name gets a new stored campaign, to be downloaded from its data url.
                final Promotion activeCampaign = sessionDao.findOrCreate(campaignJson.getString("name"));
                activeCampaign.setStartDate(campaignJson.getString("start"));
                activeCampaign.setEndDate(campaignJson.getString("end"));
                final int rank = campaignJson.getInt("version");

                // The update url and the update broadcast happen only for an enabled campaign
                // whose incoming version exceeds the stored rank; the rank itself is not updated
                // here.
                if (activeCampaign.isEnabled() && rank > activeCampaign.getRank())
                {
                    activeCampaign.setLinkUrl(campaignJson.getString("data"));
                    BroadcastHelper.sendBroadcast2(pContext, BroadcastHelper.AppEvent.ON_GOING_CAMPAIGN_UPDATE_AVAILABLE);
                }
                activeCampaign.setTitle(campaignJson.getString("quiz"));
                // The image URL is set from "data" on every import, while the link URL is set only
                // on an update.
                activeCampaign.setImageUrl(campaignJson.getString("data"));
                sessionDao.update(activeCampaign);
                neww.add(activeCampaign);
            }
        }
        final CampaignManager campaignManager = new CampaignManager(pContext);
        // When "ad_campaigns" is absent or empty, an empty received list is passed.
        campaignManager.removeStaleCampaigns(neww, oldActiveCampaigns);
    }

}
