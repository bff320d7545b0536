/*
 * Robolectric tests that drive GeoReportModuleFragment through ModuleActivity, with modules built
 * from JSON by ModuleScreens. The @Before signs a guest in and grants fine location, so unless a
 * test changes that, opening a module builds the question pages at once. The tests check which
 * page fragment each field type gets, the location-permission and sign-in flows, and moving next
 * and back between pages. They also check submission: a failed post re-enables the screen, and a
 * post answered by BeepApiServer is written under the temporary folder. The last test recreates
 * the activity to check what the screen saves and restores.
 */
package com.belvedex.beeputil.belvedex.hotelModule.fragment.moduleTypes;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.belvedex.beeputil.belvedex.hotelModule.fragment.moduleTypes.ModuleScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.belvedex.beepapi.facade.HotelModuleFacade;
import com.belvedex.beepapi.representations.HotelLocationRepresentation;
import com.belvedex.beeputil.security.UserHelper;
import com.google.gson.Gson;

import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.providers.LocationBasedOnActivityProvider;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.List;
import java.util.Map;

import mx.hondamiramontes.ModuleActivity;
import mx.hondamiramontes.R;
import mx.hondamiramontes.login.activity.SocialNetworksActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GeoReportModuleFragmentTest {
    /**
     * Gives each test its own folder for the answers that submitToServer stores.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Written with single quotes because field embeds it in module JSON, and module turns every '
     * into ".
     */
    private static final String OPTIONS = "[{'option':'Pool','display':0}]";

    /**
     * Each test starts signed in and allowed, so the tests that need neither a dialog nor a
     * redirect get pages straight after open.
     */
    @Before
    public void signInAndAllowLocation() {
        logIn();
        grant(ACCESS_FINE_LOCATION);
    }

    /**
     * finalMessage goes into the JSON as is. "null" leaves the georeport with no final message,
     * while "'Gracias'" becomes the string "Gracias" once the quotes are replaced. Both fields
     * have type 0, which gives open-question pages.
     */
    private static ModuleActivity openTwoOpenFields(String finalMessage) {
        return open(georeport(finalMessage, field("f0", 0, null), field("f1", 0, null))).get();
    }

    /**
     * Fills the page's open answer and taps next; on the last page that tap submits instead of
     * moving.
     */
    private static void type(GeoReportModuleFragment screen, int position, String text) {
        ((EditText) page(screen, position).getView().findViewById(R.id.answerOpen)).setText(text);
        click(page(screen, position), R.id.next_button);
    }

    /**
     * Reads a private field by reflection; pass null as owner for a static field.
     */
    private static Object read(Class<?> type, String name, Object owner) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Field types map to pages as follows: 1 one answer, 2 multiple answers, 3 photo report, 4
     * date, and both 9 and 0 open question. The types that take choices get OPTIONS.
     */
    @Test
    public void buildsOnePagePerFieldInOrderByItsType() {
        GeoReportModuleFragment screen = screen(open(georeport("null", field("f0", 1, OPTIONS), field("f1", 2, OPTIONS),
                field("f2", 3, null), field("f3", 4, null), field("f4", 9, null), field("f5", 0, null))).get());
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager(screen).getAdapter();
        Class<?>[] expected = {GeoReportOneAnswerQuestionFragment.class, GeoReportMultipleAnswerQuestionFragment.class,
                GeoReportPhotoReportFragment.class, GeoReportDateQuestionFragment.class,
                GeoReportOpenQuestionFragment.class, GeoReportOpenQuestionFragment.class};
        assertEquals(expected.length, adapter.getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], adapter.getItem(i).getClass());
        }
    }

    @Test
    public void locationPermissionIsAskedWithRationaleDeniedOrNeverAskAgain() {
        // With the permission denied and no rationale set, opening asks for it directly instead of
        // showing a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ACCESS_FINE_LOCATION);
        // Asked, then granted: the pages are built.
        ModuleActivity activity = openTwoOpenFields("null");
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // Granting after the request builds both pages that were held back.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertEquals(2, pager(screen(activity)).getAdapter().getCount());

        // Refused with no rationale left to show: never ask again.
        activity = openTwoOpenFields("null");
        request = shadowOf(activity).getLastRequestedPermission();
        // The rationale flag is still false after this refusal, and the screen answers with the
        // never-ask-again toast and closes.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_gps_never_askagain), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // The rationale's ok asks again; refused while a rationale still applies: denied.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        activity = openTwoOpenFields("null");
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_gps_rationale), shadowOf(rationale).getMessage().toString());
        rationale.getButton(BUTTON_POSITIVE).performClick();
        // The new request is made from work that the click leaves on the main looper.
        idle();
        request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_gps_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // The rationale's deny counts as denied.
        activity = openTwoOpenFields("null");
        // The negative button closes the screen without a new permission request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(activity.getString(R.string.permission_gps_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notLoggedInOpensTheSignInScreenAndCloses() {
        // Removing the stored guest makes the screen treat the user as signed out.
        RuntimeEnvironment.getApplication().getSharedPreferences(UserHelper.PREFERENCES, 0).edit().clear().commit();
        ModuleActivity activity = openTwoOpenFields("null");
        assertEquals(activity.getString(R.string.error_login_required_survey), ShadowToast.getTextOfLatestToast());
        assertEquals(SocialNetworksActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * The first taps, each followed by idle, move between pages. The last two taps skip idle: next
     * on page 1, the last page, starts a submission, and back tapped while it is still sending
     * leaves the pager on page 1.
     */
    @Test
    public void nextAndBackMoveButBackWaitsWhileSending() {
        GeoReportModuleFragment screen = screen(openTwoOpenFields("null"));
        ViewPager pager = pager(screen);
        click(page(screen, 0), R.id.next_button);
        assertEquals(1, pager.getCurrentItem());
        click(page(screen, 1), R.id.back_button);
        assertEquals(0, pager.getCurrentItem());
        click(page(screen, 0), R.id.next_button);
        page(screen, 1).getView().findViewById(R.id.next_button).performClick();
        page(screen, 1).getView().findViewById(R.id.back_button).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void submitPostsEveryAnswerWithTheLocationAndRetriesAfterAnError() throws Exception {
        ModuleActivity activity = openTwoOpenFields("'Gracias'");
        GeoReportModuleFragment screen = screen(activity);
        // Set directly, so the test does not depend on a device fix; the array is longitude then
        // latitude, as the expected coordinates show.
        screen.locationUser = new HotelLocationRepresentation(new Double[]{-99.1, 19.4});
        type(screen, 0, "Clean room");
        type(screen, 1, "Quiet");
        // No server is listening yet, so the post fails. The error comes back from Volley's
        // threads, hence waitFor rather than idle.
        waitFor(() -> activity.getString(R.string.error_connection).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the screen takes input again at full opacity and stays open, so the
        // same answers can be sent again.
        assertTrue(screen.isEnabled);
        assertEquals(1.f, pager(screen).getAlpha(), 0);
        assertFalse(activity.isFinishing());

        // Taps next on the last page again, now with a server running, and waits for the screen to
        // close.
        submitToServer(activity, page(screen, 1), folder.getRoot().toPath());
        assertEquals("Gracias", ShadowToast.getTextOfLatestToast());
        // Each answer carries the same location object after its field and answer.
        String location = ",\"location\":{\"coordinates\":[-99.1,19.4]}}";
        assertEquals("[{\"field\":\"f0\",\"answer\":[\"Clean room\"]" + location + ",{\"field\":\"f1\",\"answer\":[\"Quiet\"]" + location + "]",
                stored(folder.getRoot().toPath(), "georeport"));
    }

    @Test
    public void recreatingKeepsAnswersPendingFlagLocationProgressAndPages() throws Exception {
        // The only provider fix, at latitude 19.4, is what the screen picks up on open.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(19.4);
        fix.setLongitude(-99.1);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // A server that takes the post but never answers keeps it pending.
        try (ServerSocket silent = new ServerSocket(URI.create(HotelModuleFacade.BASE_URL).getPort(), 50, InetAddress.getLoopbackAddress())) {
            ActivityController<ModuleActivity> controller = open(georeport("null", field("f0", 0, null), field("f1", 0, null)));
            GeoReportModuleFragment screen = screen(controller.get());
            type(screen, 0, "Clean room");
            // Page 1 is left blank, yet the saved answers hold two entries.
            page(screen, 1).getView().findViewById(R.id.next_button).performClick();

            // The fragment is rebuilt from saved state while the post is still out.
            controller.recreate();
            GeoReportModuleFragment restored = screen(controller.get());
            assertNotSame(screen, restored);
            // A visible progress bar shows that the restored screen still counts the post as sent
            // and waiting.
            assertEquals(View.VISIBLE, restored.getView().findViewById(R.id.common_progress_bar).getVisibility());
            Bundle state = new Bundle();
            restored.onSaveInstanceState(state);
            // The key names are literals here because the fragment's constants for them are not
            // used.
            assertTrue(state.getBoolean("PENDING_SENT"));
            assertEquals(19.4, ((Location) state.getParcelable(GeoReportModuleFragment.CURRENT_LOCATION)).getLatitude(), 0);
            List<?> answers = (List<?>) state.getSerializable("ANSWERS");
            assertEquals(2, answers.size());
            assertTrue(new Gson().toJson(answers.get(0)).contains("Clean room"));
        }

        // Recreated after page 1, with a new fix since: page 2 shows again, the first fix is kept
        // and both answers are posted.
        ActivityController<ModuleActivity> controller = open(georeport("null", field("f0", 0, null), field("f1", 0, null)));
        type(screen(controller.get()), 0, "Clean room");
        // A fix with zero coordinates replaces the 19.4 one before recreating, so the later
        // latitude check can tell which fix the screen kept.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
        ModuleActivity first = controller.get();
        controller.recreate();
        // The location updates started for the first screen stop with it.
        Object updates = ((Map<?, ?>) read(SmartLocation.LocationControl.class, "MAPPING", null)).get(first);
        assertTrue((Boolean) read(LocationGooglePlayServicesProvider.class, "stopped",
                read(LocationBasedOnActivityProvider.class, "locationProvider", updates)));
        GeoReportModuleFragment restored = screen(controller.get());
        // The pager comes back on page 1, where the first screen was when it was recreated.
        assertEquals(1, pager(restored).getCurrentItem());
        Bundle state = new Bundle();
        restored.onSaveInstanceState(state);
        assertEquals(19.4, ((Location) state.getParcelable(GeoReportModuleFragment.CURRENT_LOCATION)).getLatitude(), 0);
        ((EditText) page(restored, 1).getView().findViewById(R.id.answerOpen)).setText("Quiet");
        submitToServer(controller.get(), page(restored, 1), folder.getRoot().toPath());
        // No location field appears here, unlike the submit test, which set locationUser directly.
        assertEquals("[{\"field\":\"f0\",\"answer\":[\"Clean room\"]},{\"field\":\"f1\",\"answer\":[\"Quiet\"]}]",
                stored(folder.getRoot().toPath(), "georeport"));
    }
}
