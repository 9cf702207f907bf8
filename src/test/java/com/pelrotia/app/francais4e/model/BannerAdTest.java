/*
 * Checks two rules of BannerAd: which picture it picks for each ad size, and how its display cap
 * ends once no show is left.
 */
package com.pelrotia.app.francais4e.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdSize;

import org.junit.Test;

public class BannerAdTest {

    @Test
    public void theBannerPictureFollowsTheAdSize() {
        BannerAd ad = new BannerAd();
        ad.setImageSmall("small.png");
        ad.setImageMedium("medium.png");
        ad.setImageLarge("large.png");
        // LEADERBOARD is the widest of the three sizes and BANNER the narrowest, so the expected
        // file grows with the width of the slot.
        assertEquals("large.png", ad.pickImageUrl(AdSize.LEADERBOARD));
        assertEquals("medium.png", ad.pickImageUrl(AdSize.FULL_BANNER));
        assertEquals("small.png", ad.pickImageUrl(AdSize.BANNER));
    }

    @Test
    public void aCappedBannerStopsWhenNoShowIsLeft() {
        BannerAd ad = new BannerAd();
        // A new ad with no cap set is expected to be displayable; with a cap of 3, one show left
        // still counts and zero does not.
        assertTrue(ad.isDisplayable());
        ad.setCapping(3);
        ad.setCappingLeft(1);
        assertTrue(ad.isDisplayable());
        ad.setCappingLeft(0);
        assertFalse(ad.isDisplayable());
    }
}
