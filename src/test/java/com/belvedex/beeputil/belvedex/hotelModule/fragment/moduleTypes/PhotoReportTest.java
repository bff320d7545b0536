/*
 * Drives the photo page of a geo-report module whose only field, f1, is shown as page 0. Each test
 * logs in and opens the module, then works the page through the ModuleScreens helpers. The tests
 * cover three things: the choice between camera and gallery and its permission flow, how taken and
 * picked photos fill the tapped grid cell, and what submitToServer leaves in its data folder once
 * the answers are posted. Permission answers are fed back into the activity as results, so the
 * page's dispatcher receives them the way it would from the system.
 */
package com.belvedex.beeputil.belvedex.hotelModule.fragment.moduleTypes;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.belvedex.beeputil.belvedex.hotelModule.fragment.moduleTypes.ModuleScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;


import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import mx.hondamiramontes.ModuleActivity;
import mx.hondamiramontes.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes bitmaps decode and scale for real, which the width and height checks
 * on grid cells rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowMediaImages.class)
public class PhotoReportTest {
    /**
     * A fresh folder for each test, deleted afterwards; it holds picked gallery files and the
     * server's data.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Kept so a test can recreate the activity; after that, activity and page must be fetched from
     * it again, as the old ones belong to the destroyed instance.
     */
    private ActivityController<ModuleActivity> controller;
    private ModuleActivity activity;
    private GeoReportPhotoReportFragment page;

    @Before
    public void openPhotoField() {
        logIn();
        grant(ACCESS_FINE_LOCATION);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        controller = open(georeport("null", field("f1", 3, null)));
        activity = controller.get();
        page = page(screen(activity), 0);
    }

    /**
     * The photo a grid cell shows, read from the grid's adapter; position counts from 0.
     */
    private Bitmap cell(int position) {
        return (Bitmap) ((GridView) page.getView().findViewById(R.id.gridPhotoreport)).getAdapter().getItem(position);
    }

    /**
     * The tests expect one more cell than the photos held, and never more than three.
     */
    private int cells() {
        return ((GridView) page.getView().findViewById(R.id.gridPhotoreport)).getAdapter().getCount();
    }

    /**
     * Answers through the system's permission screen, so the activity takes the next request.
     */
    private void answer(Intent request, int result) {
        // Echoes the requested names with a single result, so each request must ask for one
        // permission, as the dispatchers do; grant or refusal travels in the results array, while
        // the result code stays RESULT_OK.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        idle();
    }

    @Test
    public void theChoiceOpensCameraOrGalleryOnlyWithThePermission() {
        grant(CAMERA);
        // Positive means the camera: with CAMERA held, choose gives the capture intent at once.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, choose(activity, page, 0, BUTTON_POSITIVE).getAction());

        // No rationale to show: asked; refused, it is never asked again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA);
        // PermissionDispatch.onResult sees the refusal with no rationale flag set and runs
        // onCameraNeverAskAgain.
        answer(choose(activity, page, 0, BUTTON_POSITIVE), PERMISSION_DENIED);
        assertEquals(activity.getString(R.string.permission_camera_never_askagain), ShadowToast.getTextOfLatestToast());

        // With a rationale: deny is denied; ok asks, and granting opens the gallery.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        // Negative means the gallery; with the rationale flag on, withCheck hands off to the
        // rationale dialog and starts nothing, so choose gives null.
        assertNull(choose(activity, page, 0, BUTTON_NEGATIVE));
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_read_storage_rationale), shadowOf(rationale).getMessage().toString());
        // Cancelling runs the request's cancel(), which runs onStorageDenied.
        rationale.getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(activity.getString(R.string.permission_read_storage_denied), ShadowToast.getTextOfLatestToast());
        choose(activity, page, 0, BUTTON_NEGATIVE);
        // Ok runs proceed(), which requests the permission; that request is the next started
        // activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        grant(READ_EXTERNAL_STORAGE);
        answer(shadowOf(activity).getNextStartedActivity(), PERMISSION_GRANTED);
        // A granted answer makes onResult run showGallery, which starts the pick intent.
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void cameraAndGalleryPhotosFillTheTappedCellUpToThree() throws Exception {
        grant(CAMERA, READ_EXTERNAL_STORAGE);
        // A 40 by 20 JPEG whose EXIF tag says rotate 90 degrees, so upright it is 20 by 40; it is
        // written as images under external storage, where the rebuilt page is expected to find it.
        File taken = jpeg(new File(Environment.getExternalStorageDirectory(), "images"), 40, 20, ExifInterface.ORIENTATION_ROTATE_90);
        Intent capture = choose(activity, page, 0, BUTTON_POSITIVE);
        // The system closes the app while the camera is open: the photo reaches the rebuilt page.
        controller.recreate();
        activity = controller.get();
        page = page(screen(activity), 0);
        // The result carries no data, so the photo can only come from the file written above.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        // One photo in cell 0 gives two cells: the photo and a free one.
        assertEquals(2, cells());
        // The rotation is expected to be applied: 6 by 12 keeps the upright ratio of 20 by 40, 1
        // to 2.
        assertEquals(6, cell(0).getWidth());
        assertEquals(12, cell(0).getHeight());
        // The camera's file is expected to be gone once its photo is in the grid.
        assertFalse(taken.exists());

        File picked = jpeg(folder.newFile("picked.jpg"), 40, 20, ExifInterface.ORIENTATION_NORMAL);
        pickFromGallery(activity, page, 1, picked);
        assertEquals(3, cells());
        // Picking into a filled cell replaces its photo: the count stays 3, and cell 0 now holds
        // the unrotated picture, 12 wide instead of 6.
        pickFromGallery(activity, page, 0, picked);
        assertEquals(3, cells());
        assertEquals(12, cell(0).getWidth());
        // With three photos held, no free cell is added.
        pickFromGallery(activity, page, 2, picked);
        assertEquals(3, cells());
        assertEquals(12, cell(2).getWidth());

        // A picture whose file the gallery can't name is refused with a notice.
        pickFromGallery(activity, page, 1, Uri.parse("content://media/external/images/media/7"));
        assertEquals(activity.getString(R.string.error_photo), ShadowToast.getTextOfLatestToast());
        // The refused picture leaves cell 1's earlier photo in place.
        assertEquals(12, cell(1).getWidth());
    }

    @Test
    public void photosArePostedAsJpegPartsNamedAfterTheField() throws Exception {
        grant(READ_EXTERNAL_STORAGE);
        File picked = jpeg(folder.newFile("picked.jpg"), 40, 20, ExifInterface.ORIENTATION_NORMAL);
        pickFromGallery(activity, page, 0, picked);
        pickFromGallery(activity, page, 1, picked);
        // BeepApiServer keeps each post under type, hotel, module and a post count starting at 1,
        // which gives georeport/h1/m1/1 below.
        Path data = folder.newFolder("server").toPath();
        submitToServer(activity, page, data);
        assertEquals(activity.getString(R.string.message_thank_you_survey), ShadowToast.getTextOfLatestToast());
        String image = "{\"name\":\"f1\",\"fileName\":\"f1.jpeg\",\"type\":\"image/jpeg\"}";
        // Geo-report answers use the key field; each of the two photos adds f1 to answer and one
        // image entry.
        assertEquals("[{\"field\":\"f1\",\"answer\":[\"f1\",\"f1\"],\"images\":[" + image + "," + image + "]}]", stored(data, "georeport"));
        // Part 1 is the answers JSON, so the two photos are parts 2 and 3; the server names each
        // file part by its number and file name.
        for (String part : new String[]{"2-f1.jpeg", "3-f1.jpeg"}) {
            byte[] jpeg = Files.readAllBytes(data.resolve("georeport/h1/m1/1/" + part));
            // A JPEG starts with the bytes FF D8.
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
        }
    }
}
