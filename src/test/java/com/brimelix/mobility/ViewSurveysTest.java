/*
 * Drives the survey list screen in Robolectric against the test server. Each test stores an
 * observer, seeds survey folders or response rows, opens the activity and asserts what it shows or
 * sends. Uploads go through the upload helper, which confirms the dialog and waits for the result
 * text. Later checks read the local response table and the organization's credit balance on the
 * server.
 */
package com.brimelix.mobility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brimelix.database.SurveyResponse;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.io.File;
import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ViewSurveysTest extends AppTestBase {

    /**
     * setup() runs the activity through its create, start and resume steps, so views and menus
     * exist before a test touches them.
     */
    private ViewSurveys open() {
        return Robolectric.buildActivity(ViewSurveys.class).setup().get();
    }

    /**
     * Creates count rows for one survey, numbered 0 to count-1 in survey order, each holding the
     * same response text.
     */
    private void responses(String surveyId, int count, String text) {
        RuntimeExceptionDao<SurveyResponse, Integer> dao = db.dao(SurveyResponse.class);
        for (int i = 0; i < count; i++) {
            SurveyResponse response = new SurveyResponse();
            response.setSurveyId(surveyId);
            response.setSurveyOrder(i);
            response.setRepsonse(text);
            dao.create(response);
        }
    }

    /**
     * Reads the remaining response credits of org1 from the server. The tests expect 1000 before
     * any debit.
     */
    private int credits() throws Exception {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("organization", "org1");
        params.put("survey_id", "S100");
        return new JSONObject(client().get("/organizations/org_responses_credits", params)).getInt("response_credits");
    }

    /**
     * Opens a fresh list, picks Upload from the options menu and accepts the confirmation dialog.
     * The wait ends only once a dialog shows a message and has no cancel button, which sets the
     * finished result apart from the confirmation. That result message is returned.
     */
    private String upload() throws Exception {
        ViewSurveys list = open();
        shadowOf(list).clickMenuItem(R.id.upload);
        assertEquals(list.getString(R.string.upload_confirmation_title), dialogText(R.id.dialog_title));
        latestDialog().findViewById(R.id.ok_button).performClick();
        waitUntil(() -> latestDialog().findViewById(R.id.dialog_message) != null
                && latestDialog().findViewById(R.id.cancel_button) == null);
        return dialogText(R.id.dialog_message);
    }

    /**
     * Counts local response rows for one survey id. A survey whose rows were uploaded and deleted
     * gives 0.
     */
    private long stored(String surveyId) {
        return db.dao(SurveyResponse.class).queryForEq("surveyId", surveyId).size();
    }

    @Test
    public void listShowsOneButtonPerSurveyFolderByNameAndOpensItsQuestions() throws Exception {
        storeObserver("ana@example.org", "ANA-4821");
        for (String id : new String[] {"S300", "S100", "S200"}) {
            new File(app.getFilesDir(), "survey_data/" + id).mkdirs();
        }
        ViewSurveys list = open();

        LinearLayout surveys = list.findViewById(R.id.llSurveys);
        // Only even-indexed children hold a RelativeLayout whose first child is the survey button.
        // Half the child count is therefore the number of surveys.
        String[] names = new String[surveys.getChildCount() / 2];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((Button) ((RelativeLayout) surveys.getChildAt(2 * i)).getChildAt(0)).getText().toString();
        }
        // Folders are created as S300, S100, S200, yet the buttons are expected in alphabetical
        // order of survey name, not folder id.
        assertArrayEquals(new String[] {"Accessibility Check", "Bus Stop Audit", "Park and Ride Count"}, names);
        assertEquals(View.VISIBLE, list.findViewById(R.id.surveys_title_tv).getVisibility());

        ((RelativeLayout) surveys.getChildAt(0)).getChildAt(0).performClick();
        // The first button is expected to open S200, the survey named "Accessibility Check".
        Intent intent = nextStarted();
        assertEquals(ViewQuestions.class.getName(), intent.getComponent().getClassName());
        assertEquals("S200", intent.getStringExtra("surveyName"));
    }

    @Test
    public void menuButtonAndOptionsMenuOfferTheActions() throws Exception {
        storeObserver("ana@example.org", "ANA-4821");
        ViewSurveys list = open();
        list.findViewById(R.id.menu_btn).performClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[] {"Download", "Upload", "Settings"}, menu.getItems());
        // Index 2 is Settings in the three-item list asserted above.
        menu.clickOnItem(2);
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        shadowOf(list).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void uploadSendsChunksOf500DeletesThemAndDebitsTheCredits() throws Exception {
        storeObserver("ana@example.org", "ANA-4821");
        // Seeds 502 rows: 500 clean answers, one "noResponse" row and one more answer. The upload
        // helper's name refers to chunks of 500.
        responses("S100", 500, "{\"answers\":{\"clean\":true}}");
        responses("S100", 1, "noResponse");
        responses("S100", 1, "{\"answers\":{\"clean\":false}}");

        assertEquals(app.getString(R.string.upload_response_success), upload());
        assertEquals(0, stored("S100"));
        // 502 rows are stored, but only 501 credits are expected to be debited, while all 502 rows
        // are expected to be deleted.
        assertEquals(1000 - 501, credits());
    }

    @Test
    public void uploadShortOfCreditsStopsAndKeepsTheResponses() throws Exception {
        storeObserver("ana@example.org", "ANA-4821");
        Hashtable<String, String> debit = new Hashtable<String, String>();
        debit.put("organization", "org1");
        // Debiting 999 of the 1000 credits leaves 1. That is fewer than the 2 responses seeded
        // next.
        debit.put("debit_responses", "999");
        client().get("/organizations/debit_org_response_credits", debit);
        responses("S100", 2, "{\"answers\":{}}");

        assertEquals(app.getString(R.string.insufficient_resp_credit_msg) + "\n"
                + app.getString(R.string.upload_responses_failed), upload());
        // A refused upload is expected to keep both rows and leave the balance at 1.
        assertEquals(2, stored("S100"));
        assertEquals(1, credits());
    }

    @Test
    public void archivedSurveyKeepsItsResponsesAndIsNamed() throws Exception {
        storeObserver("ana@example.org", "ANA-4821");
        responses("S300", 2, "{\"answers\":{\"cars\":4}}");
        responses("S100", 1, "{\"answers\":{}}");

        String message = upload();
        // The message is expected to end with the archived-survey text followed by the survey's
        // name and a full stop.
        assertTrue(message, message.endsWith(app.getString(R.string.some_survey_archived_msg) + "Park and Ride Count."));
        // S300's rows are expected to survive while S100's rows in the same upload are deleted.
        assertEquals(2, stored("S300"));
        assertEquals(0, stored("S100"));
    }

    @Test
    public void backAsksToConfirmTheExit() throws Exception {
        storeObserver("ana@example.org", "ANA-4821");
        ViewSurveys list = open();
        // Both key-down and key-up are sent, which covers the back key being handled on either
        // event.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The activity must still be running after back; only the dialog's OK button finishes it.
        assertFalse(list.isFinishing());
        assertEquals(list.getString(R.string.exit_app_confirmation), dialogText(R.id.dialog_message));
        latestDialog().findViewById(R.id.ok_button).performClick();
        assertTrue(list.isFinishing());
    }
}
