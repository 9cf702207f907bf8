/*
 * Checks that the device subscribes once to the app's push topic, and that a notification carrying
 * a URL opens that page. Subscription is read from the server's recorded topicSubscriptions after
 * the registration id shows up in the preferences.
 */
package com.pelrotia.app.francais4e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelrotia.app.francais4e.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.PHONE)
public class PushTest {

    @Test
    public void theDeviceSubscribesToTheAppsTopicOnceAndANotificationOpensItsPage() throws Exception {
        NavigationActivity home = Launcher.startApp();
        AppPreferences prefs = AppPreferences.getInstance(home);
        // Polls at most 50 times every 100 ms, so up to five seconds, for the registration id to
        // be stored.
        for (int i = 0; i < 50 && prefs.getContent(AppPreferences.ContentKey.GCM_REGISTRATION_ID).isEmpty(); i++)
            Thread.sleep(100);
        // Expected endpoint prefix; the recorded subscription must start with the topic ARN, a
        // space and then this.
        String endpoint = "arn:aws:sns:us-east-1:000000000000:endpoint/GCM/YOUR_APPLICATION_NAME/";
        assertTrue(Launcher.server.topicSubscriptions.get(0).startsWith(home.getString(R.string.topic_arn) + " " + endpoint));
        Robolectric.buildActivity(NavigationActivity.class).setup();
        Thread.sleep(500);
        // A second start, given half a second, adds nothing, so only one subscription is ever
        // recorded.
        assertEquals(1, Launcher.server.topicSubscriptions.size());

        String page = "https://www.example.org/francais4e/nouveautes";
        Intent notification = new Intent(home, NavigationActivity.class).putExtra("NOTIFICATION_TAG", "NOTIFICATION_TAG_OPEN_URL")
                .putExtra("NOTIFICATION_RECEIVED_URL", page);
        NavigationActivity opened = Robolectric.buildActivity(NavigationActivity.class, notification).setup().get();
        ShadowLooper.idleMainLooper();
        // A notification with the open-URL tag makes the activity finish at once and hand the page
        // to a VIEW intent, whose data string is checked.
        assertTrue(opened.isFinishing());
        assertEquals(page, shadowOf(opened).getNextStartedActivity().getDataString());
    }
}
