/*
 * Checks the download screen. A plain download of three surveys writes each survey page and
 * replaces every surveyed object. An update started from the survey list activates again and
 * stores the observer's new survey detail. Backing out while that activation is still waiting on
 * the server leaves the stored detail as it was. A survey the server will not serve for the
 * observer ends with an error. download starts the screen with the ids and the update flag as
 * extras.
 */
package com.brimelix.mobility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brimelix.database.Observer;
import com.brimelix.database.Setting;
import com.brimelix.database.SurveyedObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class SurveyDownloadActivityTest extends AppTestBase {

    private SurveyDownloadActivity download(String[] surveyIds, boolean update) {
        Intent intent = new Intent(app, SurveyDownloadActivity.class);
        intent.putExtra("surveyIds", surveyIds);
        intent.putExtra("updateSurveys", update);
        return Robolectric.buildActivity(SurveyDownloadActivity.class, intent).setup().get();
    }

    private String status(SurveyDownloadActivity activity) {
        return ((TextView) activity.findViewById(R.id.download_status_textView)).getText().toString();
    }

    @Test
    public void downloadExtractsEachSurveyAndReplacesTheSurveyedObjects() throws Exception {
        storeObserver("ana@example.org", "ANA-4821");
        SurveyedObject stale = new SurveyedObject();
        stale.setId(99);
        stale.setSurveyId("OLD");
        // A row under an unknown survey id has to be gone after the download, which shows the
        // table is replaced rather than added to.
        db.dao(SurveyedObject.class).create(stale);

        SurveyDownloadActivity activity = download(new String[] {"S100", "S200", "S300"}, false);
        waitUntil(() -> nextStarted() != null);

        assertEquals(ViewSurveys.class.getName(), nextStarted().getComponent().getClassName());
        for (String id : new String[] {"S100", "S200", "S300"}) {
            assertTrue(id, new File(app.getFilesDir(), "survey_data/" + id + "/" + id + ".html").isFile());
        }
        // The three surveys give seven rows, two of them for S200, and none is left for OLD.
        assertEquals(7, db.dao(SurveyedObject.class).countOf());
        assertEquals(0, db.dao(SurveyedObject.class).queryForEq("surveyId", "OLD").size());
        assertEquals(2, db.dao(SurveyedObject.class).queryForEq("surveyId", "S200").size());
        assertTrue(status(activity), status(activity).contains(activity.getString(R.string.populate_survey_success)));
    }

    @Test
    public void updateFromTheSurveyListActivatesAgainForTheCurrentSurveys() throws Exception {
        Observer observer = storeObserver("ben@example.org", "BEN-7356");
        // Emptying the stored detail first shows whether the update writes the server's detail
        // back.
        observer.setSurveyDetail("{}");
        db.dao(Observer.class).update(observer);

        ViewSurveys list = Robolectric.buildActivity(ViewSurveys.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.download);
        assertEquals(list.getString(R.string.download_confirmation_title), dialogText(R.id.dialog_title));
        latestDialog().findViewById(R.id.ok_button).performClick();
        // The menu item and OK give an intent with updateSurveys set to true. Robolectric only
        // records it, so it is started by hand below.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("updateSurveys", false));

        Robolectric.buildActivity(SurveyDownloadActivity.class, intent).setup();
        waitUntil(() -> nextStarted() != null);

        JSONObject detail = new JSONObject(db.dao(Observer.class).queryForAll().get(0).getSurveyDetail());
        // The fresh detail lists two surveys. S300's page is written, and five surveyed objects
        // are stored.
        assertEquals(2, detail.length());
        assertTrue(new File(app.getFilesDir(), "survey_data/S300/S300.html").isFile());
        assertEquals(5, db.dao(SurveyedObject.class).countOf());
    }

    /** Passes a request that was held back on to the stand-in, and its answer back. */
    private void passOn(Socket held) throws Exception {
        URI stub = URI.create(serverUrl);
        try (Socket server = new Socket(stub.getHost(), stub.getPort())) {
            InputStream request = held.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            // The request head is read byte by byte until the blank line that ends the HTTP
            // headers. That head is sent to the server, and its whole answer is copied back to the
            // held socket.
            while (!head.toString().endsWith("\r\n\r\n")) {
                head.write(request.read());
            }
            server.getOutputStream().write(head.toByteArray());
            server.getInputStream().transferTo(held.getOutputStream());
        }
    }

    @Test
    public void cancellingWhileTheUpdateActivatesKeepsTheStoredSurveys() throws Exception {
        Observer ben = storeObserver("ben@example.org", "BEN-7356");
        ben.setSurveyDetail("{}");
        db.dao(Observer.class).update(ben);
        ExecutorService background = Executors.newSingleThreadExecutor();
        // The task runs on a real thread of its own, so it can block on the socket while the test
        // thread clicks.
        ShadowPausedAsyncTask.overrideExecutor(background);

        try (ServerSocket gate = new ServerSocket(0)) {
            // Both URLs now lead to a socket the test owns, so the activation request waits until
            // the test passes it on.
            db.dao(Setting.class).updateRaw("UPDATE settings SET value = ?", "http://localhost:" + gate.getLocalPort());
            SurveyDownloadActivity activity = download(new String[0], true);
            // accept returns once the background request connects, and the request then waits for
            // an answer.
            try (Socket held = gate.accept()) {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                // Back and OK cancel while the request is held. Only afterwards is the request
                // passed on, so the answer arrives after the cancel.
                latestDialog().findViewById(R.id.ok_button).performClick();
                passOn(held);
            }
        }
        background.shutdown();
        // Ending the executor and idling the looper lets the task, and anything it posts, finish
        // before the check that the detail is still "{}".
        assertTrue(background.awaitTermination(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{}", db.dao(Observer.class).queryForAll().get(0).getSurveyDetail());
    }

    @Test
    public void aSurveyThatIsNotTheObserversEndsTheDownloadWithAnError() throws Exception {
        Observer ben = storeObserver("ben@example.org", "BEN-7356");
        // The detail is overwritten to list S200 alone. The assertions expect the server to refuse
        // S200 for this observer.
        ben.setSurveyDetail("{\"S200\":{\"survey_name\":\"Accessibility Check\"}}");
        db.dao(Observer.class).update(ben);

        SurveyDownloadActivity activity = download(new String[] {"S200"}, false);
        View done = activity.findViewById(R.id.Download_complete_button);
        // The done button becoming visible marks the end of the download, whether it succeeded or
        // failed.
        waitUntil(() -> done.getVisibility() == View.VISIBLE);

        assertTrue(status(activity), status(activity).endsWith(
                activity.getString(R.string.download_failed) + activity.getString(R.string.server_error_msg)));
        assertEquals(0, db.dao(SurveyedObject.class).countOf());
        // The status ends with the download-failed and server-error strings. No surveyed object is
        // stored, and no next screen starts.
        assertNull(nextStarted());
    }
}
