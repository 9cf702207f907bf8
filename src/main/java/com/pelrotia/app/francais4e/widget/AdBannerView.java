/*
 * Displays one locally stored campaign ad at a time and opens its link when tapped. The campaign
 * is fixed in the constructor. setAdSize must be called before showAd. showAd picks the next ad,
 * checks its image file, spends one capping unit, attaches a GIF or bitmap view, and reports the
 * display to the listener and to analytics.
 */
package com.pelrotia.app.francais4e.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrotia.app.francais4e.dao.AdCampaignItemDao;
import com.pelrotia.app.francais4e.dao.SessionDao;
import com.pelrotia.app.francais4e.model.BannerAd;
import com.pelrotia.app.francais4e.model.Promotion;
import com.pelrotia.app.francais4e.util.AnalyticsTracker;
import com.pelrotia.app.francais4e.util.FileUtils;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.dialog.ImageUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.util.List;

public class AdBannerView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = AdBannerView.class.getSimpleName();

    /**
     * Shared by every instance and advanced before each read, so with three ads successive showAd
     * calls pick indexes 1, 2, 0.
     */
    private static int nextAdIndex = 0;
    private final Context context;
    private final SessionDao adStore;
    private final Promotion adGroup;
    private final ImageView imageView;
    private final GifWebView gifView;
    private BannerAd currentAd;
    private AdListener adListener;
    private AdSize adSize;

    public AdBannerView(Context context) {
        super(context);

        this.context = context;
        this.adStore = new SessionDao(context);

        // A campaign whose isClickable is true is dropped here, leaving adGroup null, so hasAd is
        // false and showAd always returns false.
        Promotion aGroup = adStore.findReadyActive();
        if (aGroup != null && aGroup.isClickable()) {
            aGroup = null;
        }
        this.adGroup = aGroup;

        this.imageView = new ImageView(context);
        this.gifView = new GifWebView(context);
    }

    private void openAdUrl() {
        // currentAd is assigned only by showAd, so this relies on an ad having been displayed
        // first.
        Uri link = Uri.parse(currentAd.getUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, link);
        context.startActivity(intent);

        AnalyticsTracker.sendCampaignEvent(context, adGroup, "Banner clicks");
    }

    private ExpandableBannerLinearLayout getBannerLayout() {
        return (ExpandableBannerLinearLayout) getParent();
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean showAd() {
        // Both children are detached first, so a failed call leaves the banner empty and a
        // successful one shows exactly one view.
        removeView(gifView);
        removeView(imageView);

        if (adGroup == null || adSize == null) {
            return false;
        }

        // This local DAO shadows the SessionDao field and serves both the listing and the capping
        // update.
        AdCampaignItemDao adStore = new AdCampaignItemDao(context);
        List<BannerAd> ads = adStore.listBySession(adGroup);
        if (ads.size() == 0)
            return false;

        nextAdIndex = (nextAdIndex + 1) % ads.size();
        currentAd = ads.get(nextAdIndex);

        String path = FileUtils.getContentDirectory(context, adGroup) + currentAd.pickImageUrl(adSize);
        // A missing file returns before any capping is spent.
        if (! new File(path).exists()) {
            Logger.warning(TAG, "File " + path + " not found");
            return false;
        }
        // Capping is decremented and saved on each display, before the image is decoded.
        if (currentAd.hasCapping()) {
            currentAd.setCappingLeft(currentAd.getCappingLeft() - 1);
            adStore.update(currentAd);
        }

        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // For a GIF the decoded bitmap only supplies the size, while the web view renders the file
        // itself.
        Point displaySize = ImageUtils.scaledSize(bitmap, currentAd.getDensity());
        if (path.endsWith(".gif")) {
            LayoutParams layoutParams = new LayoutParams(displaySize.x, displaySize.y);
            layoutParams.addRule(CENTER_IN_PARENT);
            addView(gifView);
            gifView.setFilePath(path);
            gifView.setLayoutParams(layoutParams);
            gifView.setOnClickListener(this);
        }
        else {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(bitmap);
            addView(imageView, displaySize.x, displaySize.y);
            imageView.setOnClickListener(this);
        }
        // The listener and the print event fire only after a view has been attached.
        if (adListener != null) {
            adListener.onAdLoaded();
        }
        AnalyticsTracker.sendCampaignEvent(context, adGroup, "Banner prints");
        return true;
    }

    public boolean hasAd() {
        return adGroup != null;
    }

    @Override
    public void onClick(View v) {
        // Only the image or GIF child opens the link, and any other view is ignored.
        if (v == imageView || v == gifView) {
            openAdUrl();
        }
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }
}
