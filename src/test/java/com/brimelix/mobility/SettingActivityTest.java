/*
 * Checks the server settings screen. It opens showing the URL stored in both settings rows, saves
 * trimmed valid URLs and finishes. It refuses blank or invalid values with a separate toast for
 * each case and keeps the rows as they were. It reports a failed save when the settings table is
 * gone. save fills both fields, clicks save and returns the latest toast text.
 */
package com.brimelix.mobility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.brimelix.database.Setting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends AppTestBase {

    private String save(SettingActivity activity, String apiUrl, String activationUrl) {
        ((EditText) activity.findViewById(R.id.api_serverurledittext)).setText(apiUrl);
        ((EditText) activity.findViewById(R.id.act_serverurledittext)).setText(activationUrl);
        activity.findViewById(R.id.serverurlsavebutton).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private String stored(String name) {
        // Reads the first row whose name column matches; each name is expected to occur once.
        return db.dao(Setting.class).queryForEq("name", name).get(0).getValue();
    }

    @Test
    public void showsAndSavesBothServerUrls() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(serverUrl, ((EditText) activity.findViewById(R.id.api_serverurledittext)).getText().toString());
        assertEquals(serverUrl, ((EditText) activity.findViewById(R.id.act_serverurledittext)).getText().toString());

        // The spaces around the activation URL are dropped before it is stored.
        assertEquals(activity.getString(R.string.toast_serverurl_saved), save(activity, "http://localhost:9001/api", " http://localhost:9002 "));
        assertEquals("http://localhost:9001/api", stored("api_server"));
        assertEquals("http://localhost:9002", stored("activation_server"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesBlankAndInvalidUrls() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A single space counts as a blank API URL, and an empty activation URL is blank too. A
        // value without a scheme, such as localhost:9002 or a bare word, is invalid. After all
        // four refusals, both rows keep the server URL and the screen stays open.
        assertEquals(activity.getString(R.string.toast_please_enter_api_serverurl), save(activity, " ", "http://localhost:9002"));
        assertEquals(activity.getString(R.string.toast_please_enter_act_serverurl), save(activity, "http://localhost:9001", ""));
        assertEquals(activity.getString(R.string.invalid_act_server_url), save(activity, "http://localhost:9001", "localhost:9002"));
        assertEquals(activity.getString(R.string.invalid_api_server_url), save(activity, "server", "http://localhost:9002"));
        assertEquals(serverUrl, stored("api_server"));
        assertEquals(serverUrl, stored("activation_server"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void savingWhenTheRowsCouldNotBeLoadedSaysItFailed() {
        // The table is dropped before launch, so the screen has no rows to save into, and save
        // must report failure instead of finishing.
        db.dao(Setting.class).executeRaw("DROP TABLE settings");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(activity.getString(R.string.save_serverurl_failed), save(activity, "http://localhost:9001", "http://localhost:9002"));
        assertFalse(activity.isFinishing());
    }
}
