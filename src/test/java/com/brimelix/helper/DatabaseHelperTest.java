/*
 * Checks two database paths: that the helper, opened over a file still at schema version 1, can
 * store and read back a round number, and that DatabaseConfigUtil, run as its own Java process,
 * writes an ORMLite config naming each entity. The first test builds the old table by hand before
 * the helper ever opens the file. The second runs the tool in a scratch directory that holds
 * res/raw and a java link to the main sources.
 */
package com.brimelix.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.brimelix.database.SurveyResponse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void openingAVersion1DatabaseAddsTheRoundColumn() {
        Application app = RuntimeEnvironment.getApplication();
        // The file goes under the app's database path so that the helper opened below meets this
        // hand-made table, which has no round column.
        File file = app.getDatabasePath("brimelix-mobility.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        v1.execSQL("CREATE TABLE `survey_responses` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `sessionId` BIGINT,"
                + " `surveyOrder` INTEGER, `surveyId` VARCHAR, `surveyedObjectId` VARCHAR, `repsonse` VARCHAR(2000))");
        // At version 1 the helper has to add the round column itself, or the create and read of
        // roundNo 3 below would fail.
        v1.setVersion(1);
        v1.close();

        DatabaseHelper helper = new DatabaseHelper(app);
        SurveyResponse response = new SurveyResponse();
        response.setRoundNo(3);
        helper.dao(SurveyResponse.class).create(response);
        assertEquals(3, helper.dao(SurveyResponse.class).queryForAll().get(0).getRoundNo());
        helper.close();
    }

    @Test
    public void configUtilWritesTheOrmliteConfigForEveryEntity() throws Exception {
        Path dir = Files.createTempDirectory("ormlite");
        Files.createDirectories(dir.resolve("res/raw"));
        Files.createSymbolicLink(dir.resolve("java"), new File("src/main/java").getAbsoluteFile().toPath());
        // A separate JVM on the test class path runs the tool's main with the temp directory as
        // its working directory, so relative paths resolve inside it. Standard error is merged
        // into the output, which becomes the message if the exit code is not 0.
        Process run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), DatabaseConfigUtil.class.getName())
                .directory(dir.toFile()).redirectErrorStream(true).start();
        String output = new String(run.getInputStream().readAllBytes());
        assertEquals(output, 0, run.waitFor());

        String config = Files.readString(dir.resolve("res/raw/ormlite_config.txt"));
        for (String entity : new String[] {"Observer", "Setting", "SurveyResponse", "SurveyedObject", "SurveyedObjectTemp"}) {
            // Each entity must appear on a whole dataClass line ending in a newline, so
            // SurveyedObject is not satisfied by the SurveyedObjectTemp line.
            assertTrue(entity, config.contains("dataClass=com.brimelix.database." + entity + "\n"));
        }
        assertTrue(config.contains("tableName=settings\n"));
    }
}
