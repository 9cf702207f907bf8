/*
 * Provides the shared start-up used by the other tests and, as its own test, starts the app and
 * saves a PNG of each screen it reaches. prepareDevice must run before an activity is built: it
 * resets the app, fakes storage and device id, and restarts the local API server with the bundled
 * catalogue. The static server and app fields carry that state to the callers. step, until and
 * await advance the main looper and real time together, because the app also works on its own
 * threads.
 */
package com.pelrotia.app.francais4e;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.InAppBillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import standin.ApiServerStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the app in its host, Robolectric, as a phone would: the real Application and
 * NavigationActivity, the main looper and the app's own threads left to run, and a PNG of each
 * screen it reaches written under target/screens/. The app's servers are stood in on this machine. Run it with {@code mvn -B test -Dtest=Launcher}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.PHONE)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    public static final String PHONE = "w411dp-h731dp-normal-port-xhdpi";

    /**
     * Builds the launcher activity on a freshly prepared device.
     */
    public static NavigationActivity startApp() throws Exception {
        prepareDevice();
        // Replaces the app controller of any earlier start.
        app = Robolectric.buildActivity(NavigationActivity.class).setup();
        return app.get();
    }

    /**
     * A fresh install on a phone with free storage and a device id, with the app's servers stood
     * in on this machine.
     */
    public static void prepareDevice() throws Exception {
        FreshApp.install();
        // 1<<20 blocks in all, with 1<<19 (524,288) free and available, half of the volume.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // A fixed, non-empty ANDROID_ID gives each run the same device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e0c2a9b7d4e31");
        // Only one server runs at a time: the previous test's server is stopped first.
        if (server != null)
            server.stop();
        server = ApiServerStandIn.start(RuntimeEnvironment.getApplication());
        // The bundled R.raw.json catalogue is published under "francais4e".
        try (InputStream catalogue = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.json)) {
            server.publishCatalogue("francais4e", new String(catalogue.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The stand-in of the app's servers, on this machine. */
    public static ApiServerStandIn server;

    /** The launcher activity of the last start, to pause and resume it. */
    public static ActivityController<NavigationActivity> app;

    /**
     * Lets half a second of the main looper and a tenth of a second of real time pass, for the
     * app's threads; returns the screen then shown.
     */
    public static Fragment step(Activity activity) throws InterruptedException {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Thread.sleep(100);
        // This may be null while no fragment fills R.id.mainLayout.
        return activity.getFragmentManager().findFragmentById(R.id.mainLayout);
    }

    /**
     * Steps until the given screen shows, for fifteen seconds of real time at most.
     */
    public static <T extends Fragment> T until(Activity activity, Class<T> screen) throws InterruptedException {
        // 150 steps give 75 s of looper time and at least 15 s of real sleep.
        for (int i = 0; i < 150; i++) {
            Fragment shown = step(activity);
            if (screen.isInstance(shown))
                return screen.cast(shown);
        }
        throw new AssertionError(screen.getSimpleName() + " never showed");
    }

    /**
     * Lets real time and the main looper run until the condition holds, for ten seconds at most;
     * tells whether it holds.
     */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 100 rounds of 100 ms give about 10 s; the condition is checked once more after the last
        // round, and true on the first check returns without idling.
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return condition.getAsBoolean();
    }

    /** The last window of the given kind started since the last call, or null. */
    public static Intent started(Class<?> window) {
        Intent found = null;
        // Drains every started intent from the application, so intents of other classes are
        // consumed too; if A, B and A were started, the second A is returned and the queue is left
        // empty.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(window.getName()))
                found = intent;
        return found;
    }

    /** The views of the given kind under a screen, in their order. */
    public static <T extends View> List<T> views(View view, Class<T> kind) {
        List<T> found = new ArrayList<>();
        // Descent stops at a match, so a match nested inside another match is not listed.
        if (kind.isInstance(view))
            found.add(kind.cast(view));
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(views(((ViewGroup) view).getChildAt(i), kind));
        return found;
    }

    /** Installs a store app that opens the app's page, as a device has; returns that page's intent. */
    public static Intent installStore(Activity activity) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.uri_app_market) + activity.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // Registering the intent lets the package manager resolve the market intent, which a
        // device without a store cannot do.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        return market;
    }

    /** Puts the Play store stand-in where the app's billing binds, selling each item at the price; returns it. */
    public static InAppBillingStandIn installPlayStore(String price) {
        InAppBillingStandIn playStore = new InAppBillingStandIn(RuntimeEnvironment.getApplication(), price);
        // A bindService call for that component name receives playStore as its binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), playStore);
        return playStore;
    }

    @Test
    public void start() throws Exception {
        NavigationActivity activity = startApp();
        File folder = new File("target/screens");
        folder.mkdirs();
        Fragment shown = null;
        int count = 0;
        // Twenty steps at most; a PNG is written only when a different fragment instance with a
        // view appears, so a new instance of the same class counts as a new screen.
        for (int i = 0; i < 20; i++) {
            Fragment screen = step(activity);
            if (screen != shown && screen != null && screen.getView() != null) {
                shown = screen;
                // The numbered prefix keeps the files in the order the screens appeared.
                File png = new File(folder, ++count + "-" + screen.getClass().getSimpleName() + ".png");
                save(activity.getWindow().getDecorView(), png);
                System.out.println("Screen " + screen.getClass().getSimpleName() + ": " + png);
            }
        }
    }

    private static void save(View view, File png) throws Exception {
        // The decor view must already be laid out; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
