/*
 * Shared setup for the activity tests. Before each test it fixes a device id, starts
 * stubs/survey_server.py on a port the system picks and reads the URL from the first line the
 * script prints. It then opens the app's database helper and points every settings row at that
 * URL. After each test it stops the server, clears ORMLite's static helper and checks that no
 * media-mounted broadcast was sent. Its helpers let tests activate an observer directly, wait for
 * background work, and read the next started activity or the latest dialog.
 */
package com.brimelix.mobility;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.brimelix.database.Observer;
import com.brimelix.database.Setting;
import com.brimelix.helper.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.welnenix.IVemoClient;
import com.welnenix.VemoClientFactory;
import com.welnenix.security.ActivationResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Gives each test a device id, its own stand-in server from stubs/ on a free port, and the
 * settings rows pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected DatabaseHelper db;
    protected String serverUrl;
    private Process server;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The fixed id is what stored responses carry as survey_client_id, which ViewQuestionsTest
        // checks.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device-1");
        // Argument 0 asks the script for a free port. The readLine below blocks until the script
        // prints its banner, so the URL is known before any test body runs.
        server = new ProcessBuilder("python3", "stubs/survey_server.py", "0").redirectErrorStream(true).start();
        String banner = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        serverUrl = banner.substring(banner.indexOf("http://"));
        db = new DatabaseHelper(app);
        // With no WHERE clause, both server rows get the same URL.
        db.dao(Setting.class).updateRaw("UPDATE settings SET value = ?", serverUrl);
    }

    @After
    public void stopHost() {
        server.destroy();
        // Clearing the helper that OpenHelperManager holds statically keeps it from being carried
        // into the next test.
        OpenHelperManager.setHelper(null);
        // A device refuses this system-only broadcast from an app with a SecurityException.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertNotEquals("a system-only broadcast", Intent.ACTION_MEDIA_MOUNTED, sent.getAction());
        }
    }

    protected IVemoClient client() throws Exception {
        IVemoClient client = new VemoClientFactory().getClient(app);
        // Both URLs are set on the client here rather than read from the settings rows.
        client.setActivationServerUrl(serverUrl);
        client.setAPIServerUrl(serverUrl);
        return client;
    }

    /** Activates through the client and stores the observer the way ActivationActivity does. */
    protected Observer storeObserver(String email, String code) throws Exception {
        ActivationResult result = client().activate(email, code);
        // If activation is refused, the server's message becomes the failure text.
        assertTrue(result.getMessage(), result.isSuccess());
        Observer observer = new Observer();
        observer.setEmail(email);
        observer.setActivationCode(code);
        observer.setName(email);
        observer.setOrganization(result.getOrganization());
        // The survey detail is stored as JSON text.
        observer.setSurveyDetail(result.getSurveyDetail().toString());
        db.dao(Observer.class).create(observer);
        return observer;
    }

    /** Lets background tasks run and the main looper handle what they post, until done. */
    protected void waitUntil(BooleanSupplier done) throws InterruptedException {
        // The limit is 20 seconds. Each pass idles the main looper, so results posted by
        // background tasks are handled, then tests the condition and sleeps 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected Intent nextStarted() {
        // This only peeks, so the intent stays queued and can be read again after a waitUntil on
        // it.
        return shadowOf(app).peekNextStartedActivity();
    }

    protected Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected String dialogText(int id) {
        return ((TextView) latestDialog().findViewById(id)).getText().toString();
    }
}
