/*
 * Drives the activation screen through its form: blank-field toasts, the no-network dialog, a
 * first activation against the local server, a refused code, offline sign-in for a stored
 * observer, reactivation that wipes the previous observer's data, and the settings and exit paths.
 * Each test launches the activity from the package's launcher intent and fills both fields before
 * clicking save. For server calls it then waits on the main looper until a started activity or a
 * dialog appears, and only then reads the database.
 */
package com.brimelix.mobility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.brimelix.database.Observer;
import com.brimelix.database.Setting;
import com.brimelix.database.SurveyResponse;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ActivationActivityTest extends AppTestBase {

    private ActivationActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Asserting the component first makes every test here also check that the manifest's
        // launcher is this activity; setup then runs create, start and resume.
        assertEquals(ActivationActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(ActivationActivity.class, launcher).setup().get();
    }

    private void submit(ActivationActivity activity, String userName, String code) {
        ((EditText) activity.findViewById(R.id.etUserName)).setText(userName);
        ((EditText) activity.findViewById(R.id.etActivationCode)).setText(code);
        activity.findViewById(R.id.saveActivationCode).performClick();
    }

    private void noNetwork() {
        // With no active network info the activity sees no connection, so a submit leads to a
        // network alert instead of a server call.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void launcherShowsTheFormBelowTheActionBarWithTheSeededDatabase() {
        ActivationActivity activity = launch();
        assertTrue(activity.getActionBar().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.etUserName).getVisibility());
        List<Setting> settings = db.dao(Setting.class).queryForAll();
        // The base class has pointed exactly these two seeded rows at the server, and no observer
        // or response exists yet.
        assertEquals(2, settings.size());
        assertEquals(0, db.dao(Observer.class).countOf());
        assertEquals(0, db.dao(SurveyResponse.class).countOf());
    }

    @Test
    public void firstActivationStoresTheObserverAndOpensTheDownload() throws Exception {
        ActivationActivity activity = launch();
        submit(activity, "ana@example.org", "ANA-4821");
        // Activation runs in the background, so the test polls for the next intent rather than
        // checking right after the click.
        waitUntil(() -> nextStarted() != null);

        Intent intent = nextStarted();
        assertEquals(SurveyDownloadActivity.class.getName(), intent.getComponent().getClassName());
        String[] ids = intent.getStringArrayExtra("surveyIds");
        // The ids are sorted before comparing, so their order in the extra does not matter.
        Arrays.sort(ids);
        assertArrayEquals(new String[] {"S100", "S200", "S300"}, ids);
        Observer observer = db.dao(Observer.class).queryForAll().get(0);
        assertEquals("ana@example.org", observer.getEmail());
        assertEquals("ANA-4821", observer.getActivationCode());
        assertEquals("org1", observer.getOrganization());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusalShowsTheErrorIdAndMessage() throws Exception {
        ActivationActivity activity = launch();
        submit(activity, "ana@example.org", "WRONG");
        // The wait ends only on a dialog that has a message and no cancel button, which tells the
        // error dialog apart from any dialog that carries a cancel button.
        waitUntil(() -> latestDialog() != null && latestDialog().findViewById(R.id.cancel_button) == null
                && latestDialog().findViewById(R.id.dialog_message) != null);

        // The error id and the server's message are joined with a newline. Nothing is stored, and
        // the button stays clickable for another try.
        assertEquals("Error Id: E102\nThe activation code is wrong.", dialogText(R.id.dialog_message));
        assertEquals(0, db.dao(Observer.class).countOf());
        assertTrue(activity.findViewById(R.id.saveActivationCode).isClickable());
    }

    @Test
    public void blankFieldsAreRefusedEachWithItsOwnToast() {
        ActivationActivity activity = launch();
        submit(activity, "", "");
        // Each blank combination gets its own string in turn: both fields blank, the name only,
        // then the code only. None of them starts an activity.
        assertEquals(activity.getString(R.string.user_name_and_act_code_blank), ShadowToast.getTextOfLatestToast());
        submit(activity, "", "ANA-4821");
        assertEquals(activity.getString(R.string.user_name_blank), ShadowToast.getTextOfLatestToast());
        submit(activity, "ana@example.org", "");
        assertEquals(activity.getString(R.string.act_code_blank), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void withoutNetworkActivationShowsADialogAndCancelClearsTheForm() {
        ActivationActivity activity = launch();
        noNetwork();
        submit(activity, "ana@example.org", "ANA-4821");
        assertEquals(activity.getString(R.string.activation_network_alert), dialogText(R.id.dialog_message));

        // Cancel on the network dialog empties both fields.
        activity.findViewById(R.id.cancel).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.etUserName)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.etActivationCode)).getText().toString());
    }

    @Test
    public void storedObserverSignsInOfflineAndAMismatchNeedsTheNetwork() throws Exception {
        // An observer is stored through a real activation, so the screen finds one on launch.
        storeObserver("ben@example.org", "BEN-7356");
        ActivationActivity activity = launch();
        noNetwork();
        submit(activity, "ben@example.org", "BEN-0000");
        // Offline, a code that differs from the stored one cannot be checked and brings the
        // authentication alert. The matching code signs in without the network and opens the
        // survey list.
        assertEquals(activity.getString(R.string.authentication_network_alert), dialogText(R.id.dialog_message));

        submit(activity, "ben@example.org", "BEN-7356");
        assertEquals(ViewSurveys.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Ben's device, with one stored answer and one survey file, reactivated for someone else. */
    private void reactivateBensDeviceAs(String userName, String code, Class<?> opens) throws Exception {
        // A previous observer is stored with one response and one survey page file, all of which
        // reactivation as another user has to remove.
        storeObserver("ben@example.org", "BEN-7356");
        SurveyResponse old = new SurveyResponse();
        old.setSurveyId("S100");
        old.setRepsonse("noResponse");
        db.dao(SurveyResponse.class).create(old);
        File surveyFile = new File(app.getFilesDir(), "survey_data/S100/S100.html");
        surveyFile.getParentFile().mkdirs();
        surveyFile.createNewFile();

        ActivationActivity activity = launch();
        submit(activity, userName, code);
        // Because an observer is already stored, another user's credentials first bring a
        // confirmation dialog; OK goes on with the activation.
        assertEquals(activity.getString(R.string.react_confirmation_title), dialogText(R.id.dialog_title));
        latestDialog().findViewById(R.id.ok_button).performClick();
        waitUntil(() -> nextStarted() != null);

        assertEquals(opens.getName(), nextStarted().getComponent().getClassName());
        List<Observer> observers = db.dao(Observer.class).queryForAll();
        // Only the new observer remains, and no response is left. The survey_data directory still
        // exists, but it is empty.
        assertEquals(1, observers.size());
        assertEquals(userName, observers.get(0).getEmail());
        assertEquals(0, db.dao(SurveyResponse.class).countOf());
        assertEquals(0, new File(app.getFilesDir(), "survey_data").list().length);
    }

    @Test
    public void reactivationClearsTheOldObserverResponsesAndSurveyData() throws Exception {
        // An account the server gives surveys to goes on to the download screen.
        reactivateBensDeviceAs("ana@example.org", "ANA-4821", SurveyDownloadActivity.class);
    }

    @Test
    public void reactivationWithNoSurveysAlsoClearsTheOldData() throws Exception {
        // An account with no surveys goes straight to the survey list, and the old data must still
        // be cleared.
        reactivateBensDeviceAs("cy@example.org", "CY-1190", ViewSurveys.class);
    }

    @Test
    public void backAsksToConfirmTheExitAndSettingsOpenFromTheButtonAndMenu() {
        ActivationActivity activity = launch();
        activity.findViewById(R.id.menu_btn).performClick();
        // getNextStartedActivity removes the intent it returns, so the intent checked after the
        // menu click is the menu's own and not the button's.
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Back is passed to onKeyDown directly. It brings an exit confirmation rather than
        // finishing, and only OK finishes.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.exit_confirmation_title), dialogText(R.id.dialog_title));
        latestDialog().findViewById(R.id.ok_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
