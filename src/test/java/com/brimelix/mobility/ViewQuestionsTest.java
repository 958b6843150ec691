/*
 * Checks the question screen for survey S100 over three surveyed spaces that are created before
 * each test. The tests call the screen's methods the way the page does through the object
 * registered on the web view as Android. saveResponse stores the current space's answer and moves
 * on. loadPreviousPage steps back and returns the earlier answer. The round button shows which
 * round is running. Rows already in survey_responses decide where a reopened screen resumes, and
 * which session and round it uses.
 */
package com.brimelix.mobility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.webkit.WebView;

import com.brimelix.database.SurveyResponse;
import com.brimelix.database.SurveyedObject;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ViewQuestionsTest extends AppTestBase {
    /**
     * Index i gives space BS-(i+1), object id o10(i+1) and survey order i.
     */
    private static final String[] TYPES = {"Shelter", "Pole", "Shelter"};

    @Before
    public void spaces() throws Exception {
        storeObserver("ana@example.org", "ANA-4821");
        for (int i = 0; i < TYPES.length; i++) {
            SurveyedObject space = new SurveyedObject();
            space.setId(i);
            space.setSurveyId("S100");
            space.setSurveyOrder(i);
            space.setSurveyedObjectId("o10" + (i + 1));
            // Each space's JSON holds the fields that the details dialog lists, plus _id.
            space.setSurveyedObject(new JSONObject().put("_id", "o10" + (i + 1)).put("Space Id", "BS-" + (i + 1))
                    .put("Route", "12").put("Space Type", TYPES[i]).toString());
            db.dao(SurveyedObject.class).create(space);
        }
        // The web view is expected to load this path, and the file may stay empty because no page
        // script runs here.
        File page = new File(app.getFilesDir(), "survey_data/S100/S100.html");
        page.getParentFile().mkdirs();
        page.createNewFile();
    }

    private ViewQuestions open() {
        Intent intent = new Intent(app, ViewQuestions.class).putExtra("surveyName", "S100");
        return Robolectric.buildActivity(ViewQuestions.class, intent).setup().get();
    }

    /** The object the survey page reaches as window.Android. */
    private ViewQuestions page(ViewQuestions activity) {
        // The screen registers itself as the JavaScript interface, so the cast yields the screen
        // object.
        return (ViewQuestions) shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("Android");
    }

    private String round(ViewQuestions activity) {
        return ((Button) activity.findViewById(R.id.survey_round)).getText().toString();
    }

    private void answered(long session, int round, int order) {
        SurveyResponse response = new SurveyResponse();
        response.setSurveyId("S100");
        response.setSessionId(session);
        response.setRoundNo(round);
        response.setSurveyOrder(order);
        // The answer JSON sits under an "answers" key in the stored row.
        response.setRepsonse("{\"answers\":{\"clean\":true}}");
        db.dao(SurveyResponse.class).create(response);
    }

    @Test
    public void answeringEachSpaceStoresOneRowAndTheLastClosesTheScreen() throws Exception {
        ViewQuestions activity = open();
        ViewQuestions page = page(activity);
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("survey_data/S100/S100.html"));
        assertEquals("Round 1", round(activity));

        // Saving space 0 returns null and moves on to BS-2, whose space_index of 2 is one more
        // than its order.
        assertNull(page.saveResponse("{\"clean\":true}"));
        JSONObject space = page.getSelectedSpaceDetails();
        assertEquals("BS-2", space.getString("spaceId"));
        assertEquals(2, space.getInt("space_index"));
        page.displaySpaceDetails();
        // The dialog lists each field as "key: value", leaving out _id.
        assertArrayEquals(new CharSequence[] {"Space Id: BS-2", "Route: 12", "Space Type: Pole"},
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());

        // Stepping back from BS-2 returns BS-1's stored answer and puts the screen on BS-1 again.
        assertEquals("{\"clean\":true}", page.loadPreviousPage("{}"));
        assertEquals("BS-1", page.getSelectedSpaceDetails().getString("spaceId"));
        // Saving BS-1 again updates its row rather than adding one, so the three spaces leave
        // three rows. The last save finishes the screen, and "noResponse" is stored as it is.
        page.saveResponse("{\"clean\":false}");
        page.saveResponse("{}");
        page.saveResponse("noResponse");
        waitUntil(activity::isFinishing);

        List<SurveyResponse> rows = db.dao(SurveyResponse.class).queryBuilder().orderBy("surveyOrder", true).query();
        assertEquals(3, rows.size());
        JSONObject first = new JSONObject(rows.get(0).getRepsonse());
        assertEquals("{\"clean\":false}", first.getString("answers"));
        // Each stored answer is wrapped with the space's own fields, the observer's email and the
        // device id fixed in the base class.
        assertEquals("BS-1", first.getString("Space Id"));
        assertEquals("ana@example.org", first.getString("surveyor_email"));
        assertEquals("test-device-1", first.getString("survey_client_id"));
        assertEquals("noResponse", rows.get(2).getRepsonse());
    }

    @Test
    public void reopeningResumesAfterTheLastSpaceAndAFinishedSessionRaisesTheRound() throws Exception {
        // Session 5 has only its first space, order 0, answered in round 1. Reopening continues at
        // BS-2 with the same session and round.
        answered(5, 1, 0);
        ViewQuestions activity = open();
        assertEquals("Round 1", round(activity));
        assertEquals("BS-2", page(activity).getSelectedSpaceDetails().getString("spaceId"));
        page(activity).saveResponse("{}");
        SurveyResponse resumed = db.dao(SurveyResponse.class).queryForEq("surveyOrder", 1).get(0);
        assertEquals(5, resumed.getSessionId());
        assertEquals(1, resumed.getRoundNo());

        // Order 2, the last space, is now answered, so session 5 is finished. Reopening starts
        // round 2 at BS-1 with session 6, one above the last.
        answered(5, 1, 2);
        activity = open();
        assertEquals("Round 2", round(activity));
        assertEquals("BS-1", page(activity).getSelectedSpaceDetails().getString("spaceId"));
        page(activity).saveResponse("{}");
        SurveyResponse next = db.dao(SurveyResponse.class).queryForEq("sessionId", 6).get(0);
        assertEquals(2, next.getRoundNo());
        assertEquals(0, next.getSurveyOrder());
    }

    @Test
    public void stepBackIsRefusedWhenThePreviousAnswersAreGoneAndItsQuestionsWereAsked() throws Exception {
        answered(5, 1, 0);
        ViewQuestions activity = open();
        // The earlier row is deleted after opening, so BS-1's answers are gone when the step back
        // is tried.
        db.dao(SurveyResponse.class).deleteBuilder().delete();

        // The argument maps space types to question lists, and BS-1 is a Shelter. The step back is
        // refused with a toast, and the screen stays on BS-2.
        assertNull(page(activity).loadPreviousPage("{\"Shelter\":[\"clean\"]}"));
        assertEquals("Previous responses already uploaded!", ShadowToast.getTextOfLatestToast());
        assertEquals("BS-2", page(activity).getSelectedSpaceDetails().getString("spaceId"));

        // Saving after a refused step back updates the current space's own row.
        page(activity).saveResponse("{}");
        // The next step back returns the row just saved. A further step back and save still leave
        // a single row, at order 1.
        assertEquals("{}", page(activity).loadPreviousPage("{\"Shelter\":[\"clean\"]}"));
        page(activity).loadPreviousPage("{\"Shelter\":[\"clean\"]}");
        page(activity).saveResponse("{\"clean\":true}");
        List<SurveyResponse> rows = db.dao(SurveyResponse.class).queryForAll();
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getSurveyOrder());
    }

    @Test
    public void aFailedSaveSaysSoAndStaysOnTheSpace() throws Exception {
        ViewQuestions activity = open();
        // The table is dropped after opening, so the next save fails. The screen says so in a
        // toast and stays on BS-1.
        db.dao(SurveyResponse.class).executeRaw("DROP TABLE survey_responses");
        page(activity).saveResponse("{\"clean\":true}");
        assertEquals("Survey response not saved", ShadowToast.getTextOfLatestToast());
        assertEquals("BS-1", page(activity).getSelectedSpaceDetails().getString("spaceId"));
    }
}
