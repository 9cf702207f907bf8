// Stand-in for Google Mobile Ads' AdView. No ad network is reached: a request fills the view with
// a plain placeholder banner of the requested size and reports it loaded to the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdListener listener;
    private AdSize size = AdSize.BANNER;
    private String unitId;
    private boolean paused;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdSize(AdSize size) {
        this.size = size;
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    /**
     * This works with no ad unit id and with the default BANNER size, whereas the SDK throws
     * IllegalStateException if the size or unit id is unset; the request is ignored.
     */
    public void loadAd(AdRequest request) {
        removeAllViews();
        TextView banner = new TextView(getContext());
        banner.setText("Publicité");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(0xFF00897B);
        float density = getResources().getDisplayMetrics().density;
        addView(banner, new LayoutParams((int) (size.getWidth() * density), (int) (size.getHeight() * density), Gravity.CENTER));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !paused) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
        listener = null;
    }
}
