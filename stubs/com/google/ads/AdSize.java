// Stand-in for the legacy Google Ads AdSize that the mediation interfaces pass.
package com.google.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    /**
     * These are public fields here, while the legacy SDK exposes the size through getWidth and
     * getHeight.
     */
    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
