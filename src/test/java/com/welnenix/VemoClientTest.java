/*
 * Exercises the signed HTTP client against the test server and the signature helper directly. It
 * covers each verb, a byte download that reports progress, a refused request and a path the signer
 * rejects.
 */
package com.welnenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.ProgressBar;

import com.brimelix.mobility.AppTestBase;
import com.welnenix.security.Signature;

import java.io.ByteArrayInputStream;
import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class VemoClientTest extends AppTestBase {

    private Hashtable<String, String> survey(String id) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("survey_id", id);
        params.put("email", "ana@example.org");
        return params;
    }

    private String message(String response) throws Exception {
        return new JSONObject(response).getString("message");
    }

    @Test
    public void everyMethodSendsASignedRequestThatTheServerAccepts() throws Exception {
        IVemoClient client = client();
        JSONObject body = new JSONObject().put("name", "Łucja Ōta");
        // A "No such resource" reply naming the verb and path means the request reached routing,
        // so its signature was accepted.
        assertEquals("No such resource: GET /nowhere", message(client.get("/nowhere")));
        assertEquals("No such resource: POST /nowhere", message(client.post("/nowhere", body)));
        assertEquals("No such resource: PUT /nowhere", message(client.put("/nowhere", body)));
        assertEquals("No such resource: PATCH /nowhere", message(client.patch("/nowhere", body)));
        // Posting a two-element JSON array is expected to report two created items.
        assertEquals("{\"created\": 2}", message(client.post("/u100/auth", new JSONArray("[{\"a\":1},{\"b\":2}]"))));

        // A horizontal-style bar is used so the download's progress value can be read back.
        ProgressBar progress = new ProgressBar(app, null, android.R.attr.progressBarStyleHorizontal);
        byte[] zip = client.getBytes(progress, "/surveys/download_surveys", survey("S100"));
        assertEquals("S100/S100.html", new ZipInputStream(new ByteArrayInputStream(zip)).getNextEntry().getName());
        assertEquals(100, progress.getProgress());
    }

    @Test
    public void anExpiredRequestIsRefused() throws Exception {
        IVemoClient client = client();
        Hashtable<String, String> expired = survey("S100");
        // Sets "e" to a Unix time in seconds ten seconds in the past. The test expects the server
        // to refuse the request with error id E402.
        expired.put("e", String.valueOf(System.currentTimeMillis() / 1000 - 10));
        JSONObject refusal = new JSONObject(client.get("/surveys/surveyed_objects", expired));
        assertEquals(false, refusal.getBoolean("isSuccess"));
        assertEquals("E402", refusal.getString("error_id"));
    }

    @Test
    public void signatureNeedsAPathThatStartsWithASlash() throws Exception {
        try {
            // A path without a leading slash is expected to throw URISyntaxException before any
            // signature is produced.
            new Signature().generateSignature("key", "GET", "devices/activate", new Hashtable<String, String>(), "");
            fail("a path without a leading / was signed");
        } catch (URISyntaxException e) {
            assertTrue(e.getMessage().contains("Request Path Must start with a /"));
        }
    }
}
