/*
 * Checks the popups that open around the home screen: the first-visit notice, the privacy page,
 * the store rating, the parents' mail subscription, the messenger install offer and the
 * narrow-screen warning. Each test starts the app through Launcher and waits for the theme list.
 * It then finds the popup's intent with Launcher.started or the shadow's started-activity queue
 * and builds that popup on its own with Robolectric, so its result can be checked apart from the
 * home screen. A one-second idle of the main looper comes before each popup tap.
 */
package com.pelrotia.app.francais4e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;

import com.pelrotia.app.francais4e.dao.LessonDao;
import com.pelrotia.app.francais4e.database.CampaignSelector;
import com.pelrotia.app.francais4e.exercise.BaseSplashFragment;
import com.pelrotia.app.francais4e.model.Category;
import com.pelrotia.app.francais4e.exercise.ThemeListExitFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.PHONE)
public class PopupsTest {

    @Test
    public void theNoticeShowsOnTheFirstVisitUntilItIsAccepted() throws Exception {
        NavigationActivity home = Launcher.startApp();
        Launcher.until(home, ThemeListExitFragment.class);
        // The notice intent is only looked for after three further Launcher.step calls past the
        // theme list.
        for (int i = 0; i < 3; i++)
            Launcher.step(home);
        Intent notice = Launcher.started(NoticePopupActivity.class);
        assertNotNull(notice);

        // The popup is kept as a controller so it can be paused, stopped and destroyed before the
        // home screen restarts.
        ActivityController<NoticePopupActivity> popup = Robolectric.buildActivity(NoticePopupActivity.class, notice).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        popup.get().findViewById(R.id.agree).performClick();
        assertTrue(popup.get().isFinishing());
        popup.pause().stop().destroy();

        // A full stop and restart of the home screen runs its start-up path again; with the notice
        // accepted, no NoticePopupActivity is started this time.
        Launcher.app.pause().stop().restart().start().resume();
        assertEquals(null, Launcher.started(NoticePopupActivity.class));
    }

    @Test
    public void thePrivacyPolicyOpensFromTheMenuInTheAppsWebWindow() throws Exception {
        NavigationActivity home = Launcher.startApp();
        Launcher.until(home, ThemeListExitFragment.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home.findViewById(R.id.privacy).performClick();
        Intent page = Launcher.started(WebViewActvity.class);
        Activity window = Robolectric.buildActivity(WebViewActvity.class, page).setup().get();
        WebView web = window.findViewById(R.id.webView);
        // The page shown is the one loaded into the app's own WebView, compared with the
        // privacy_policy_url resource, and not a link handed to another app.
        assertEquals(home.getString(R.string.privacy_policy_url), shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Counts the chapters from LessonDao that CampaignSelector reports as available, building a
     * new selector on each call.
     */
    private static int openChapters(Context context) {
        CampaignSelector selector = CampaignSelector.create(context);
        int open = 0;
        for (Category chapter : new LessonDao(context).listAll())
            open += selector.isAvailable(chapter) ? 1 : 0;
        return open;
    }

    @Test
    public void ratingTheAppInTheStoreOpensOneMoreChapterOfEachTheme() throws Exception {
        NavigationActivity home = Launcher.startApp();
        Launcher.until(home, ThemeListExitFragment.class);
        // The store intent is kept so its data URI can be matched with what the rating popup
        // opens. Before rating, two chapters are open.
        Intent market = Launcher.installStore(home);
        assertEquals(2, openChapters(home));

        ActivityController<RatingActivity> rating = Robolectric.buildActivity(RatingActivity.class).setup();
        RatingActivity popup = rating.get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        popup.findViewById(R.id.rating_accept).performClick();
        // Accepting the rating starts an activity whose data is the same store URI.
        assertEquals(market.getData(), shadowOf(popup).getNextStartedActivity().getData());
        // Pausing and resuming the popup stands for coming back from the store. Only then does the
        // message change to the chapters-unlocked text and the count go from 2 to 4.
        rating.pause().resume();
        assertEquals(home.getString(R.string.rating_message_chapters_unlocked), ((TextView) popup.findViewById(R.id.message)).getText().toString());
        assertEquals(4, openChapters(home));

        popup.onBackPressed();
        // Once the popup is left after rating, canShowRating turns false, so the rating is not
        // offered again.
        assertFalse(RatingActivity.canShowRating(home));
    }

    @Test
    public void theParentsMailIsCheckedThenSubscribedAndRetriedAtTheNextStartWhenTheServerWasAway() throws Exception {
        NavigationActivity home = Launcher.startApp();
        Launcher.until(home, ThemeListExitFragment.class);
        Intent ask = Launcher.started(ParentMailActivity.class);
        assertNotNull(ask);
        // The configured server is saved first, so it can be put back before the retry at the next
        // start.
        String server = System.getProperty("francais4e.server");
        // Port 1 on the local host, where nothing answers, so the first subscription request
        // cannot get through.
        System.setProperty("francais4e.server", "http://127.0.0.1:1/");
        Activity popup = Robolectric.buildActivity(ParentMailActivity.class, ask).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextView email = popup.findViewById(R.id.editTextEmail);
        // An address without an at sign shows the error line and does not move the popup on.
        email.setText("parent.example.org");
        popup.findViewById(R.id.mail_submit).performClick();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.mail_error_message).getVisibility());

        email.setText("parent@example.org");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        popup.findViewById(R.id.mail_submit).performClick();
        // The thanks title shows even though the server cannot be reached. The one-second sleep
        // and the idle let the failed request finish before the server's list is seen to stay
        // empty.
        assertEquals(popup.getString(R.string.mail_thanks), ((TextView) popup.findViewById(R.id.title)).getText().toString());
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertTrue(Launcher.server.subscriptions.isEmpty());

        System.setProperty("francais4e.server", server);
        // Starting a new NavigationActivity runs the start-up path, which is where the stored
        // address is sent again.
        Robolectric.buildActivity(NavigationActivity.class).setup();
        assertTrue(Launcher.await(() -> !Launcher.server.subscriptions.isEmpty()));
        assertEquals("parent@example.org", Launcher.server.subscriptions.get(0).getString("email"));
        // The subscription carries the address and the mailing_list id from the mailinglist_id
        // resource.
        assertEquals(home.getString(R.string.mailinglist_id), Launcher.server.subscriptions.get(0).getString("mailing_list"));
    }

    @Test
    public void askingFriendsOffersToInstallTheMessengerFromTheStore() throws Exception {
        Launcher.startApp();
        Activity ask = Robolectric.buildActivity(AskFriendsActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ask.findViewById(R.id.button_install_app).performClick();
        Intent store = shadowOf(ask).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The install button opens a VIEW intent whose data names the messenger package.
        assertTrue(store.getData().toString().contains("com.pelrotia.messenger"));
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void aScreenNarrowerThan480PixelsIsWarnedBeforeTheStartGoesOn() throws Exception {
        NavigationActivity activity = Launcher.startApp();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // Six steps pass while the warning is showing and the splash fragment is still current, so
        // the start waits on the dialog.
        for (int i = 0; i < 6; i++)
            Launcher.step(activity);
        assertTrue(activity.getCurrentFragment() instanceof BaseSplashFragment);
        // Only the positive button lets the start go on to the theme list, and the warning is gone
        // once it is reached.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.until(activity, ThemeListExitFragment.class);
        assertFalse(warning.isShowing());
    }
}
