/*
 * Runs a whole survey module from start to end: an open question, a one-answer question on OPTIONS
 * and a photo question, answered in turn with the next buttons. Midway the activity is recreated
 * while the camera is open. The test then checks that the pager comes back on the photo page, that
 * the earlier answers survive, and that the camera result still reaches the rebuilt photo page.
 * Finally the answers are posted, and the stored JSON and photo part are checked.
 */
package com.belvedex.beeputil.belvedex.hotelModule.fragment.moduleTypes;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.belvedex.beeputil.belvedex.hotelModule.fragment.moduleTypes.ModuleScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import mx.hondamiramontes.ModuleActivity;
import mx.hondamiramontes.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowMediaImages.class)
public class SurveyModuleFragmentTest {
    /**
     * A fresh folder for the server's data, deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void surveyIsAnsweredPageByPageAcrossARecreationAndPostedWithItsPhoto() throws Exception {
        logIn();
        grant(CAMERA, READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ActivityController<ModuleActivity> controller = open(survey(field("q0", 0, null), field("q1", 1, QuestionPagesTest.OPTIONS), field("q2", 3, null)));
        ModuleActivity activity = controller.get();
        OpenQuestionFragment open = page(screen(activity), 0);
        ((EditText) open.getView().findViewById(R.id.answerOpen)).setText("Great stay");
        click(open, R.id.next_button);
        MultipleOptionOneAnswerQuestionFragment oneAnswer = page(screen(activity), 1);
        ListView list = oneAnswer.getView().findViewById(R.id.survey_listone);
        // Row 1 is the Spa option, whose answer is its shown text, Spa area.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        click(oneAnswer, R.id.next_button);
        // A picture whose file the gallery can't name is refused with a notice.
        pickFromGallery(activity, page(screen(activity), 2), 0, Uri.parse("content://media/external/images/media/7"));
        assertEquals(activity.getString(R.string.error_photo), ShadowToast.getTextOfLatestToast());
        // Positive opens the camera for cell 0; the intent is kept so its result can be sent after
        // recreation.
        Intent capture = choose(activity, page(screen(activity), 2), 0, BUTTON_POSITIVE);
        // The file has to exist before the camera result arrives, because that result carries no
        // data.
        jpeg(new File(Environment.getExternalStorageDirectory(), "images"), 40, 20, ExifInterface.ORIENTATION_NORMAL);

        // Recreated while the camera is open: the photo page shows again, the answers stay and
        // the photo reaches the rebuilt page.
        controller.recreate();
        // The activity, its screen and its pages are fetched again, as the old ones belong to the
        // destroyed instance.
        activity = controller.get();
        SurveyModuleFragment screen = screen(activity);
        // The pager is expected back on the photo page, index 2.
        assertEquals(2, pager(screen).getCurrentItem());
        PhotoReportFragment photo = page(screen, 2);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();

        Path data = folder.newFolder("server").toPath();
        submitToServer(activity, photo, data);
        assertEquals(activity.getString(R.string.message_thank_you_survey), ShadowToast.getTextOfLatestToast());
        // Surveys use the key question where geo-reports use field; the photo question answers
        // with its own id plus one image entry.
        assertEquals("[{\"question\":\"q0\",\"answer\":[\"Great stay\"]},{\"question\":\"q1\",\"answer\":[\"Spa area\"]},"
                        + "{\"question\":\"q2\",\"answer\":[\"q2\"],\"images\":[{\"name\":\"q2\",\"fileName\":\"q2.jpeg\",\"type\":\"image/jpeg\"}]}]",
                stored(data, "survey"));
        // Part 1 is the answers JSON, so the photo is part 2, stored in the module's first post
        // folder, 1.
        assertTrue(Files.size(data.resolve("survey/h1/m1/1/2-q2.jpeg")) > 0);
    }
}
