/*
 * Helpers for the module screen tests. Modules are built as Gson-parsed JSON with fixed ids, then
 * opened in ModuleActivity through a Robolectric controller. Pages are then found and tapped, and
 * the main looper is idled after each step so that queued work has run before a test asserts.
 * Photo helpers pick pictures through the screen's dialog and write JPEGs. MediaProvider and
 * ShadowMediaImages give tests a media provider and bitmap loading that work on files.
 * submitToServer and stored run a BeepApiServer on the API's port and read back what it wrote.
 */
package com.belvedex.beeputil.belvedex.hotelModule.fragment.moduleTypes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.belvedex.beepapi.facade.HotelModuleFacade;
import com.belvedex.beepapi.representations.HotelModuleRepresentationWithPlace;
import com.belvedex.beeputil.security.UserHelper;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import beepapi.BeepApiServer;
import mx.hondamiramontes.ModuleActivity;
import mx.hondamiramontes.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Opens module screens the way the app does and drives them; modules are written as JSON with '
 * for ".
 */
final class ModuleScreens {

    /**
     * Writes the same id, type and options under both the georeport keys (field, fieldType,
     * fieldOptions) and the survey keys (question, questionType, questionOptions), so georeport
     * and survey share one helper. For example, field("f0", 0, null) gives
     * {'_id':'f0','field':'Question
     * f0','details':'Details','fieldType':0,'questionType':0,'question':'Question f0'}.
     */
    static String field(String id, int type, String options) {
        return "{'_id':'" + id + "','field':'Question " + id + "','details':'Details','fieldType':" + type
                + ",'questionType':" + type + ",'question':'Question " + id + "'"
                + (options == null ? "" : ",'fieldOptions':" + options + ",'questionOptions':" + options) + "}";
    }

    /**
     * finalMessage is inserted without quoting, so callers pass a JSON literal such as null or
     * 'text'.
     */
    static HotelModuleRepresentationWithPlace georeport(String finalMessage, String... fields) {
        return module("'georeport':{'finalMessage':" + finalMessage + ",'fields':[" + String.join(",", fields) + "]}");
    }

    static HotelModuleRepresentationWithPlace survey(String... questions) {
        return module("'survey':{'questions':[" + String.join(",", questions) + "]}");
    }

    private static HotelModuleRepresentationWithPlace module(String content) {
        // The ids m1 and h1 are the ones stored expects in the answers path. Because every '
        // becomes ", no value written through these helpers can hold an apostrophe.
        String json = "{'_id':'m1','hotel':{'_id':'h1','placeColor':-16776961}," + content + "}";
        return new Gson().fromJson(json.replace('\'', '"'), HotelModuleRepresentationWithPlace.class);
    }

    static void logIn() {
        // Writes a guest JSON under the preferences file and key that UserHelper reads, so
        // isLoggedIn returns true.
        RuntimeEnvironment.getApplication().getSharedPreferences(UserHelper.PREFERENCES, 0).edit()
                .putString(UserHelper.CURRENT_USER, "{\"_id\":\"g1\",\"name\":\"Ana\"}").commit();
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static ActivityController<ModuleActivity> open(HotelModuleRepresentationWithPlace module) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleActivity.class)
                .putExtra(ModuleActivity.MODULE, module);
        // setup runs the activity through create, start, resume and visible; the idle after it
        // runs whatever those steps left queued on the main looper.
        ActivityController<ModuleActivity> controller = Robolectric.buildActivity(ModuleActivity.class, intent).setup();
        idle();
        return controller;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T screen(FragmentActivity activity) {
        // The fragment that ModuleActivity placed in android.R.id.content.
        return (T) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static ViewPager pager(Fragment screen) {
        return screen.getView().findViewById(R.id.viewpager);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(Fragment screen, int position) {
        // Pages are matched by their QUESTION_NUMBER argument, not by pager index. get() throws
        // when no page for that position is among the child fragments.
        return (T) screen.getChildFragmentManager().getFragments().stream()
                .filter(page -> page.getArguments().getInt("QUESTION_NUMBER") == position).findFirst().get();
    }

    static void click(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
        // Runs the work the click handler left on the main looper before the caller checks
        // anything.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Volley answers on its own threads, then on the main looper.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 tries 10 ms apart, about four seconds, idling the main looper each time so
        // Volley's callbacks are delivered. The assert after the loop fails the test on timeout.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Taps a photo cell and picks the camera (BUTTON_POSITIVE) or the gallery (BUTTON_NEGATIVE);
     * gives the intent started for it, if any.
     */
    static Intent choose(FragmentActivity activity, Fragment page, int cell, int button) {
        GridView grid = page.getView().findViewById(R.id.gridPhotoreport);
        // The cell view is built fresh from the adapter, and its position also serves as the item
        // id.
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    static void pickFromGallery(FragmentActivity activity, Fragment page, int cell, File picture) {
        pickFromGallery(activity, page, cell, Uri.fromFile(picture));
    }

    static void pickFromGallery(FragmentActivity activity, Fragment page, int cell, Uri picture) {
        Intent pick = choose(activity, page, cell, DialogInterface.BUTTON_NEGATIVE);
        // Feeds the gallery pick back to the activity as a successful result whose data is the
        // picture's Uri.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        idle();
    }

    static File jpeg(File file, int width, int height, int orientation) throws IOException {
        // A blank bitmap of the given size is compressed at quality 90, and the stream is closed
        // before ExifInterface opens the file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // The orientation is written as the caller's EXIF value; saveAttributes then rewrites the
        // file with it.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    /**
     * The device's media provider: Android has it scan the camera's file:// output for an app
     * that targets an SDK below 30. It knows no picture's file. Register with
     * Robolectric.setupContentProvider(.., "media").
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // An empty cursor with only the _ID column, so every query finds no row.
            return new MatrixCursor(new String[]{MediaStore.Images.ImageColumns._ID});
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Robolectric's MediaStore.Images.Media.getBitmap gives a blank 100x100 bitmap; this one
     * decodes the picture, as Android does.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowMediaImages {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The stream is closed after decoding; decodeStream returns null when the data is not
            // an image.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * Starts the stand-in server on the app's port, keeping posts in data, taps next on the last
     * page and waits until the screen closes.
     */
    static void submitToServer(FragmentActivity activity, Fragment lastPage, Path data) throws IOException, InterruptedException {
        // Binds the port named in BASE_URL, so the app's requests reach this server.
        HttpServer server = BeepApiServer.start(URI.create(HotelModuleFacade.BASE_URL).getPort(), data);
        try {
            click(lastPage, R.id.next_button);
            waitFor(activity::isFinishing);
        } finally {
            server.stop(0);
        }
    }

    static String stored(Path folder, String kind) throws IOException {
        // The answers file sits under the kind, then the hotel and module ids that module writes,
        // h1 and m1, then the folder 1; it is read as text in the default charset.
        return new String(Files.readAllBytes(folder.resolve(kind + "/h1/m1/1/answers.json")));
    }
}
