/*
 * Covers buying and restoring the course, and the day count of the Amazon subscription. The first
 * two tests start the app with a play store that offers the course at a price. They check that a
 * locked chapter leads to StoreActivity showing that price, that a cancelled purchase changes no
 * chapter, and that restoring an owned purchase changes four. The third test uses
 * AmazonBillingManager alone to check the days left before, during and after a subscription.
 */
package com.pelrotia.app.francais4e.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.pelrotia.app.francais4e.FreshApp;
import com.pelrotia.app.francais4e.Launcher;
import com.pelrotia.app.francais4e.NavigationActivity;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.StoreActivity;
import com.pelrotia.app.francais4e.dao.LessonDao;
import com.pelrotia.app.francais4e.model.Category;
import com.pelrotia.app.francais4e.util.billing.AmazonBillingManager;
import com.pelrotia.app.francais4e.util.billing.BillingManager;
import com.pelrotia.app.francais4e.widget.ChapterRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.PHONE)
public class StoreTest {
    private NavigationActivity home;
    private InAppBillingStandIn playStore;

    /**
     * Installs the play store after startApp and before waiting for the theme list; both purchase
     * tests rely on its price and products.
     */
    private void startWithThePlayStore() throws Exception {
        home = Launcher.startApp();
        playStore = Launcher.installPlayStore("1,99 €");
        Launcher.until(home, ThemeListExitFragment.class);
    }

    /**
     * Counts the chapters for which isLocked returns true.
     */
    private int purchasedChapters() {
        int purchased = 0;
        for (Category chapter : new LessonDao(home).listAll())
            purchased += chapter.isLocked() ? 1 : 0;
        return purchased;
    }

    @Test
    public void aLockedChapterOpensTheStoreWhereTheCourseIsSoldButAPurchaseLeftUnpaidUnlocksNothing() throws Exception {
        startWithThePlayStore();
        ThemeListExitFragment themes = (ThemeListExitFragment) home.getCurrentFragment();
        ((ViewGroup) themes.getView().findViewById(R.id.ListTheme)).getChildAt(0).performClick();
        ChapterListFragment chapters = Launcher.until(home, ChapterListFragment.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Takes the second chapter row, index 1, whose tap is expected to start StoreActivity.
        Launcher.views(chapters.getView(), ChapterRow.class).get(1).performClick();
        Intent toStore = Launcher.started(StoreActivity.class);
        assertNotNull(toStore);

        ActivityController<StoreActivity> store = Robolectric.buildActivity(StoreActivity.class, toStore).setup();
        // Six steps let the store fetch the price it shows on the buy button.
        for (int i = 0; i < 6; i++)
            Launcher.step(store.get());
        TextView buy = store.get().findViewById(R.id.buttonUnlockAllTheme);
        assertEquals("1,99 €", buy.getText().toString());
        buy.performClick();
        ShadowLooper.idleMainLooper();
        // the store's purchase screen closes without a payment
        java.lang.reflect.Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(store.get(), 8890, Activity.RESULT_CANCELED, null);
        assertEquals(0, purchasedChapters());
    }

    @Test
    public void aCourseOwnedInTheStoreIsUnlockedByRestoringThePurchases() throws Exception {
        startWithThePlayStore();
        playStore.own("francais4e.cours");
        home.toggleRightMenu();
        Launcher.step(home);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home.findViewById(R.id.restorePurchases).performClick();
        // Steps at most 20 times until the count is no longer 0.
        for (int i = 0; i < 20 && purchasedChapters() == 0; i++)
            Launcher.step(home);
        assertEquals(4, purchasedChapters());
        assertFalse(new LessonDao(home).listAll().isEmpty());
        assertTrue(home.findViewById(R.id.restorePurchases) != null);
    }

    @Test
    public void anAmazonSubscriptionCountsItsWholeDaysLeftAndNoneOnceExpired() throws Exception {
        FreshApp.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingManager amazon = new AmazonBillingManager(activity, new Handler(Looper.getMainLooper()));
        // -1 is returned when there is no subscription.
        assertEquals(-1, amazon.getSubscriptionDaysLeft());
        BillingManager.extendSubscription(activity);
        // twenty days from a moment ago leave nineteen whole days
        Thread.sleep(1);
        assertEquals(19, amazon.getSubscriptionDaysLeft());
        // markExpired brings the count back to -1, the same value as never subscribed.
        BillingManager.markExpired(activity);
        assertEquals(-1, amazon.getSubscriptionDaysLeft());
    }
}
