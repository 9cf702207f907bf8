/*
 * Turns an advertising configuration JSON string into the app's model objects: one Promotion, an
 * Advertiser, and lists of BannerAd, InterstitialAd2 and StartupAd. The constructor parses the
 * string once, and each parse method then reads its own keys from that shared root object, so the
 * methods can be called in any order and any number of times. Optional keys are read only when
 * present and not JSON null. Required keys, or values of the wrong type, make the call throw
 * JSONException.
 */
package com.pelrotia.app.francais4e.util.json;

import com.pelrotia.app.francais4e.model.Advertiser;
import com.pelrotia.app.francais4e.model.BannerAd;
import com.pelrotia.app.francais4e.model.InterstitialAd2;
import com.pelrotia.app.francais4e.model.Promotion;
import com.pelrotia.app.francais4e.model.StartupAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigParser
{

    /**
     * Root object parsed once by the constructor and only read afterwards, so every parse method
     * sees the same data.
     */
    private final JSONObject json;

    /**
     * Malformed JSON fails here, before any parse method can run.
     */
    public AdConfigParser(final String pJson) throws JSONException
    {
        this.json = new JSONObject(pJson);
    }

    /**
     * Returns the "url" string of the child object named pName, or null when the child or its
     * "url" is absent or JSON null. For example, {"image_small":{"url":"a.png"}} gives "a.png",
     * and {"image_small":null} gives null. A child that is present but not an object throws
     * JSONException.
     */
    private String getNestedUrl(final JSONObject pParent, final String pName) throws JSONException
    {
        if (!pParent.isNull(pName))
        {
            final JSONObject child = pParent.getJSONObject(pName);
            if (!child.isNull("url"))
            {
                return child.getString("url");
            }
        }
        return null;
    }

    /**
     * Builds a Promotion from top-level keys. "name", "start_date", "end_date" and "version" are
     * required. The other keys are optional and are copied into the setters shown below, so a
     * field whose key is absent keeps the Promotion's default.
     */
    public Promotion parseCampaign() throws JSONException
    {

        final Promotion result = new Promotion();

        result.setName(this.json.getString("name"));
        result.setStartDate(this.json.getString("start_date"));
        result.setEndDate(this.json.getString("end_date"));
        if (!this.json.isNull("quiz"))
        {
            result.setTitle(this.json.getString("quiz"));
        }
        if (!this.json.isNull("contest_id"))
        {
            result.setPriority(this.json.getInt("contest_id"));
        }
        if (!this.json.isNull("contest_jackpot"))
        {
            result.setTargetUrl(this.json.getString("contest_jackpot"));
        }
        if (!this.json.isNull("contest_image_url"))
        {
            result.setIconUrl(this.json.getString("contest_image_url"));
        }
        if (!this.json.isNull("contest_term_of_service_url"))
        {
            result.setBannerUrl(this.json.getString("contest_term_of_service_url"));
        }
        if (!this.json.isNull("admob_on"))
        {
            result.setClickable(this.json.getBoolean("admob_on"));
        }
        // "version" is read last, so if it is missing the exception is thrown after the other
        // fields are filled, and no Promotion is returned.
        result.setRank(this.json.getInt("version"));

        return result;
    }

    /**
     * The "banner_ads" array is required, but an empty array gives an empty list. Each element
     * becomes one BannerAd, in array order, with each of its three image URLs resolved through
     * getNestedUrl.
     */
    public List<BannerAd> parseBannerAds() throws JSONException
    {
        final List<BannerAd> result = new ArrayList<BannerAd>();
        final JSONArray bannerAds = this.json.getJSONArray("banner_ads");
        for (int i = 0; i < bannerAds.length(); i++)
        {
            final JSONObject object = bannerAds.getJSONObject(i);

            final BannerAd bannerAd = new BannerAd();
            bannerAd.setImageSmall(this.getNestedUrl(object, "image_small"));
            bannerAd.setImageMedium(this.getNestedUrl(object, "image_medium"));
            bannerAd.setImageLarge(this.getNestedUrl(object, "image_large"));
            if (!object.isNull("image_density"))
            {
                bannerAd.setDensity(object.getDouble("image_density"));
            }
            if (!object.isNull("capping"))
            {
                // The remaining count starts equal to the configured capping. For example,
                // "capping":3 gives capping 3 and cappingLeft 3.
                bannerAd.setCapping(object.getInt("capping"));
                bannerAd.setCappingLeft(bannerAd.getCapping());
            }
            if (!object.isNull("url"))
            {
                bannerAd.setUrl(object.getString("url"));
            }
            result.add(bannerAd);
        }

        return result;
    }

    /**
     * The "advertizer" object itself is required and throws JSONException when absent. All four of
     * its fields are optional.
     */
    public Advertiser parseAdvertizer() throws JSONException
    {
        final Advertiser advertiser = new Advertiser();
        final JSONObject advertizer = this.json.getJSONObject("advertizer");
        if (!advertizer.isNull("name"))
        {
            advertiser.setName(advertizer.getString("name"));
        }
        if (!advertizer.isNull("facebook_url"))
        {
            advertiser.setFacebookUrl(advertizer.getString("facebook_url"));
        }
        if (!advertizer.isNull("googleplus_url"))
        {
            advertiser.setGooglePlusUrl(advertizer.getString("googleplus_url"));
        }
        if (!advertizer.isNull("twitter_url"))
        {
            advertiser.setTwitterUrl(advertizer.getString("twitter_url"));
        }
        return advertiser;
    }

    /**
     * Reads the required "interstitial_image_ads" array the same way parseBannerAds reads banners,
     * with one InterstitialAd2 per element and cappingLeft starting at the capping value.
     */
    public List<InterstitialAd2> parseInterstitialImageAds() throws JSONException
    {
        final List<InterstitialAd2> result = new ArrayList<InterstitialAd2>();

        final JSONArray interstitialImageArray = this.json.getJSONArray("interstitial_image_ads");
        for (int i = 0; i < interstitialImageArray.length(); i++)
        {
            final JSONObject object = interstitialImageArray.getJSONObject(i);
            final InterstitialAd2 interstitialAd = new InterstitialAd2();
            interstitialAd.setImageSmall(this.getNestedUrl(object, "image_small"));
            interstitialAd.setImageMedium(this.getNestedUrl(object, "image_medium"));
            interstitialAd.setImageLarge(this.getNestedUrl(object, "image_large"));
            if (!object.isNull("image_density"))
            {
                interstitialAd.setDensity(object.getDouble("image_density"));
            }
            if (!object.isNull("url"))
            {
                interstitialAd.setUrl(object.getString("url"));
            }
            if (!object.isNull("capping"))
            {
                interstitialAd.setCapping(object.getInt("capping"));
                interstitialAd.setCappingLeft(interstitialAd.getCapping());
            }
            result.add(interstitialAd);
        }
        return result;
    }

    /**
     * For each element of the required "interstitial_video_ads" array, the nested "video" URL is
     * stored in the image-medium field and "video_link" in the image-large field. Capping is
     * stored here without setting a remaining count.
     */
    public List<StartupAd> parseInterstitialVideoAds() throws JSONException
    {
        final List<StartupAd> result = new ArrayList<StartupAd>();
        final JSONArray videoArray = this.json.getJSONArray("interstitial_video_ads");
        for (int i = 0; i < videoArray.length(); i++)
        {
            final JSONObject object = videoArray.getJSONObject(i);
            final StartupAd startupAd = new StartupAd();
            startupAd.setImageMedium(this.getNestedUrl(object, "video"));
            if (!object.isNull("minimum_playback"))
            {
                startupAd.setMinimumPlayback(object.getInt("minimum_playback"));
            }
            if (!object.isNull("video_link"))
            {
                startupAd.setImageLarge(object.getString("video_link"));
            }
            if (!object.isNull("minimum_playback"))
            {
                startupAd.setMinimumPlayback(object.getInt("minimum_playback"));
            }
            if (!object.isNull("url"))
            {
                startupAd.setUrl(object.getString("url"));
            }
            if (!object.isNull("presentation"))
            {
                startupAd.setPresentationType(object.getInt("presentation"));
            }
            if (!object.isNull("capping"))
            {
                startupAd.setCapping(object.getInt("capping"));
            }
            result.add(startupAd);
        }
        return result;
    }
}
