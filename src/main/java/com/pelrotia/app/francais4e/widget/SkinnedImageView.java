/*
 * Image view whose image can be replaced by a skin asset. setImageResource asks SkinResources for
 * a resolver for the resource id; when one exists, the view shows its bitmap at a scaled size
 * instead of the resource. While a skin image is shown, wrap_content layout dimensions are pinned
 * to that scaled size, and wrap_content is restored once no skin applies. The view listens for
 * ON_GOING_CAMPAIGN_DELETED from construction until it is detached.
 */
package com.pelrotia.app.francais4e.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.BroadcastHelper.AppEvent;
import com.pelrotia.app.francais4e.util.ads.DrawableVariantResolver;
import com.pelrotia.app.francais4e.util.ads.SkinResources;
import com.pelrotia.app.francais4e.util.dialog.ImageUtils;

public class SkinnedImageView extends ImageView {
    /**
     * Sentinel meaning that no layout dimension has been saved.
     */
    private static int UNSET_VALUE = -1234;
    DrawableVariantResolver adAsset;
    int imageWidth;
    int imageHeight;
    int resourceId = -1;
    int savedHeight = UNSET_VALUE;
    int savedWidth = UNSET_VALUE;
    BroadcastReceiver campaignReceiver = new SkinnedImageReceiver(this);

    public SkinnedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // The android:src id is read here so the initial image also goes through the skin
            // lookup in setImageResource.
            int resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src",
                    0);
            if (resId != 0) {
                setImageResource(resId);
            }
        }
        BroadcastHelper.registerReceiver2(getContext(), AppEvent.ON_GOING_CAMPAIGN_DELETED, campaignReceiver);
    }

    private void applyLayoutSize() {
        ViewGroup.LayoutParams layoutParam = getLayoutParams();
        if (layoutParam != null) {
            if (adAsset != null) {
                // && binds tighter than ||. The width is resized when it is wrap_content, or when
                // it was wrap_content earlier and no longer matches the image. For example, a
                // wrap_content width with a 120 px skin becomes 120 and savedWidth becomes
                // WRAP_CONTENT; a later 90 px skin changes it to 90.
                if (savedWidth == ViewGroup.LayoutParams.WRAP_CONTENT && layoutParam.width != imageWidth || layoutParam.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    savedWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParam.width = imageWidth;
                }
                if (savedHeight == ViewGroup.LayoutParams.WRAP_CONTENT && layoutParam.height != imageHeight || layoutParam.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    savedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParam.height = imageHeight;
                }
            } else {
                // With no skin, a remembered WRAP_CONTENT is put back and the sentinel is reset.
                // Explicit sizes are never changed.
                if (savedHeight != UNSET_VALUE) {
                    layoutParam.height = savedHeight;
                    savedHeight = UNSET_VALUE;
                }
                if (savedWidth != UNSET_VALUE) {
                    layoutParam.width = savedWidth;
                    savedWidth = UNSET_VALUE;
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BroadcastHelper.unregisterReceiver2(getContext(), campaignReceiver);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // Runs after the normal measure so the pinned sizes are rechecked on each pass.
        applyLayoutSize();
    }

    @Override
    public void setImageResource(int resId) {
        resourceId = resId;
        adAsset = SkinResources.getResolver(getContext(), resId);
        if (adAsset != null) {
            Bitmap bitmap = adAsset.loadBitmap();
            Point effectiveScale = ImageUtils.scaledSize(bitmap,
                    adAsset.getScale());
            imageWidth = effectiveScale.x;
            imageHeight = effectiveScale.y;
            setImageBitmap(bitmap);
        } else {
            super.setImageResource(resId);
        }
        // Runs even without an asset, so sizing left from an earlier skin is undone.
        applyLayoutSize();
    }
}
