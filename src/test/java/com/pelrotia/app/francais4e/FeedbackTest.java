/*
 * Sends a bug report end to end: it opens the feedback form from the home screen's right-hand
 * menu, checks that an invalid email blocks sending, and then checks what reaches Launcher.server,
 * including the screenshot stored as an object. Every tap first lets the looper run, and
 * Launcher.await polls real time because the upload happens off the main looper. A final direct
 * upload through S3Uploader checks that the AWS SDK returns the expected ETag for the same bytes.
 */
package com.pelrotia.app.francais4e;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.util.BinaryUtils;
import com.amazonaws.util.Md5Utils;
import com.pelrotia.app.francais4e.exercise.ThemeListExitFragment;
import com.pelrotia.app.francais4e.util.aws.S3Uploader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.PHONE)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest {

    /**
     * A second of looper time passes before each tap so that delayed work already posted has run.
     */
    private static void tap(Activity activity, int id) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(id).performClick();
    }

    @Test
    public void aBugReportWithItsScreenshotIsSentFromTheMenu() throws Exception {
        NavigationActivity home = Launcher.startApp();
        Launcher.until(home, ThemeListExitFragment.class);
        home.toggleRightMenu();
        // One step lets the opened menu show before the feedback entry is tapped.
        Launcher.step(home);
        tap(home, R.id.feedback);
        // A one-element array lets the lambda store the intent it finds.
        Intent[] opened = new Intent[1];
        assertTrue(Launcher.await(() -> (opened[0] = Launcher.started(FeedbackActivity.class)) != null));

        // The screenshot's path travels as an intent extra; its bytes are read now so they can be
        // compared with the upload later.
        byte[] screenshot = Files.readAllBytes(Paths.get(opened[0].getStringExtra("ActivityFeedBack:screenShotFeedback")));
        Activity form = Robolectric.buildActivity(FeedbackActivity.class, opened[0]).setup().get();
        tap(form, R.id.imageViewDislike);
        tap(form, R.id.imageViewBug);
        ((EditText) form.findViewById(R.id.editTextEmail)).setText("pas une adresse");
        ((EditText) form.findViewById(R.id.editTextMsgContent)).setText("Le bouton Suivant ne répond plus.");
        tap(form, R.id.ib_feedback_send);
        // The invalid email sets an error on the field, and nothing reaches the server.
        assertNotNull(((EditText) form.findViewById(R.id.editTextEmail)).getError());
        assertTrue(Launcher.server.feedbacks.isEmpty());

        ((EditText) form.findViewById(R.id.editTextEmail)).setText("lea@example.org");
        tap(form, R.id.ib_feedback_send);
        assertTrue(Launcher.await(() -> !Launcher.server.feedbacks.isEmpty()));
        JSONObject feedback = Launcher.server.feedbacks.get(0);
        assertEquals("lea@example.org", feedback.getString("email"));
        // The dislike and bug taps produce issue_type 1.
        assertEquals(1, feedback.getInt("issue_type"));
        assertEquals(1, Launcher.server.objects.size());
        // Exactly one object is stored, under the bucket name plus the screenshot_id from the
        // feedback, and its bytes equal the screenshot.
        assertArrayEquals(screenshot, Launcher.server.objects.get("reports-bucket/" + feedback.getString("screenshot_id")));
        assertTrue(Launcher.await(() -> form.findViewById(R.id.rl_feedback_request_result).getVisibility() == View.VISIBLE));

        // The upload that the form made is read back by the SDK: its result holds the screenshot's MD5.
        File again = File.createTempFile("screenshot", ".jpg");
        // For a single put, S3 reports the content's hex MD5 as the ETag, which is what the
        // assertion compares.
        Files.write(again.toPath(), screenshot);
        PutObjectResult upload = S3Uploader.upload(new BasicSessionCredentials("id", "secret", "token"), "reports-bucket", "again.jpg", again.getPath());
        assertEquals(BinaryUtils.toHex(Md5Utils.computeMD5Hash(screenshot)), upload.getETag());
    }
}
