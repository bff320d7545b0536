/*
 * Lets the user attach photos to a survey field through a grid that starts with one "add"
 * placeholder. Tapping any cell records its position and offers camera or gallery; each choice
 * goes through a generated permission dispatcher before the picker or camera is started.
 * onActivityResult passes the returned image to getImages, which rotates it by its EXIF
 * orientation and stores the full bitmap and a 30% copy at the tapped position. It then adds a new
 * placeholder at the end, and removes it once three photos are set. getAnswer encodes every
 * non-placeholder slot as a JPEG.
 */
package com.belvedex.beeputil.belvedex.hotelModule.fragment.moduleTypes;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvedex.beepapi.representations.GeoReportAnswerRepresentation;
import com.belvedex.beepapi.representations.GeoReportFieldRepresentation;
import com.belvedex.beepapi.representations.GeoReportImageRepresentation;
import com.belvedex.beepapi.representations.HotelModuleRepresentationWithPlace;
import com.belvedex.beeputil.belvedex.hotelModule.adapter.PhotoReportAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mx.hondamiramontes.R;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class GeoReportPhotoReportFragment extends FieldsAbstractFragment {
    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int RESULT_LOAD_IMAGE = 1;
    /**
     * Bundle key under which imageUri survives re-creation of the fragment.
     */
    private static final String IMAGE_URI = "IMAGE_URI";
    GridView photoGrid;
    /**
     * Grid cell tapped last; set before the dialog opens and read in getImages to choose the slot
     * to fill.
     */
    int pos = 0;
    /**
     * Bitmaps shown in the grid: 30% copies of the photos, plus the placeholder.
     */
    List<Bitmap> images;
    /**
     * Full-size bitmaps for sending; index-aligned with images, and holding the placeholder in the
     * same slots.
     */
    List<Bitmap> imagestoSend;
    PhotoReportAdapter mAdapter;
    Bitmap plusImage;
    /**
     * File URI that the camera writes to; the camera result is read from here, not from the
     * returned Intent.
     */
    private Uri imageUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_report, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView messageTextView = view.findViewById(R.id.open_question_text);
        messageTextView.setTextColor(Color.parseColor("#2E2E2E"));
        messageTextView.setText(field.getField());
        final TextView messagedetail = view.findViewById(R.id.open_detail_text);
        messagedetail.setTextColor(Color.parseColor("#585858"));
        messagedetail.setText(field.getDetails());
        images = new ArrayList<>();
        imagestoSend = new ArrayList<>();
       // One decoded placeholder bitmap goes into both lists, so getAnswer can tell empty slots
       // from photos by comparing with it.
       plusImage = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_add_photo);
        images.add(plusImage);
        imagestoSend.add(plusImage);

        photoGrid = view.findViewById(R.id.gridPhotoreport);
        setPhotos();
        // The camera's answer can reach a page rebuilt after the system closed the app.
        if (savedInstanceState != null)
            imageUri = savedInstanceState.getParcelable(IMAGE_URI);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // imageUri is saved so a rebuilt page can still find the camera's file.
        outState.putParcelable(IMAGE_URI, imageUri);
        super.onSaveInstanceState(outState);
    }
    private void setPhotos(){
        mAdapter = new PhotoReportAdapter(this.getActivity(), images);
        mAdapter.notifyDataSetChanged();
        // The adapter shows the images list, so the smaller copies are what the grid displays.
        photoGrid.setAdapter(mAdapter);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                // A tap on a filled cell also lands here, so choosing a new image replaces that
                // photo.
                pos = position;
                alert();
            }
        });
    }
/**
 * Cancelable, so dismissing the dialog starts nothing and leaves pos at the tapped cell.
 */
private void alert(){
    new AlertDialog.Builder(getActivity())
            .setTitle(R.string.photo_report)
            .setMessage(R.string.select)
            .setIcon(R.mipmap.ic_launcher)


            .setPositiveButton(R.string.camera, new DialogInterface.OnClickListener() {
                public void onClick(@NonNull DialogInterface dialog, final int which) {
                    // The WithCheck call runs showCamera at once if the permission is held;
                    // otherwise it asks the user, showing the rationale dialog first when needed.
                    GeoReportPhotoReportFragmentPermissionsDispatcher.showCameraWithCheck(GeoReportPhotoReportFragment.this);
                }
            })

            .setNegativeButton(R.string.gallery, new DialogInterface.OnClickListener() {
                public void onClick(@NonNull DialogInterface dialog, final int which) {
                    GeoReportPhotoReportFragmentPermissionsDispatcher.showGalleryWithCheck(GeoReportPhotoReportFragment.this);
                }
            })
            .setCancelable(true)
            .show();
}
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    public void showGallery(){

        // The picker returns the chosen image's content URI in the result Intent's data.
        Intent i = new Intent(
                Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        getActivity().startActivityFromFragment(this, i, RESULT_LOAD_IMAGE);


    }

    @NeedsPermission(Manifest.permission.CAMERA)
    public void showCamera(){

        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // The camera writes to a file named "images" at the external storage root; getImages
        // deletes it after each load.
        File photo = new File(Environment.getExternalStorageDirectory(),  "images");
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));

        imageUri = Uri.fromFile(photo);

        getActivity().startActivityFromFragment(this,cameraIntent, CAMERA_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A camera result is used only on RESULT_OK; the gallery branch below checks only that
        // data is present, which a cancelled pick does not return.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            // nextButton comes from the parent fragment; it is shown once an image has arrived.
            nextButton.setVisibility(View.VISIBLE);
            try {
                getImages(imageUri, 0);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.error_photo, Toast.LENGTH_LONG).show();
            }
        }

        if (requestCode == RESULT_LOAD_IMAGE && data != null) {
            nextButton.setVisibility(View.VISIBLE);
            Uri selectedImageUri = data.getData();
            try {
                getImages(selectedImageUri, 1);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.error_photo, Toast.LENGTH_LONG).show();
            }
        }
        // The keyboard is hidden again after each return from the camera or picker.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }
    /**
     * Loads the picked or captured image, rotates it per its EXIF orientation and places it
     * at the selected grid position (0 = camera file, otherwise gallery content URI).
     */
    private void getImages(Uri imageUri, int type) throws IOException {
        // The matrix stays the identity unless the EXIF orientation is 90, 180 or 270.
        Matrix matrix = new Matrix();
        Log.v("Jordan",String.valueOf(android.os.Build.VERSION.SDK_INT));

        if (type == 0) {
            // The camera file's orientation is read straight from the file path of its URI.
            ExifInterface ei = new ExifInterface(imageUri.getPath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.d("EXIF", "Exif: " + orientation);
            // Any other orientation leaves the matrix unrotated.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
        }else{
                // A gallery URI is a content URI, so it is first resolved to a file path that
                // ExifInterface can open.
                String currentImageFile = getRealPathFromURI(imageUri, getActivity());
                ExifInterface ei = new ExifInterface(currentImageFile);
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.d("Jordan",String.valueOf(orientation));

                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                }

        }

        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
        // Applying the matrix turns the pixels; for example, a 4000x3000 image tagged ROTATE_90
        // becomes 3000x4000.
        Bitmap myBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        // Integer maths scales both sides to 30%: 3000x4000 gives 900x1200.
        int ratioWidth =  (myBitmap.getWidth() * 30)/ 100;
        int ratioHeigth = (myBitmap.getHeight() * 30) / 100;
        Bitmap resized;
        if(ratioWidth > ratioHeigth){
            resized  = Bitmap.createScaledBitmap(myBitmap, ratioWidth, ratioHeigth, false);
        }else {
            resized  = Bitmap.createScaledBitmap(myBitmap, ratioWidth, ratioHeigth, false);
        }

        // The full-size rotated bitmap is kept for sending, and the smaller copy for the grid.
        imagestoSend.set(pos, myBitmap);
        images.set(pos, resized);
        // Filling the last cell, which holds the placeholder, adds a new placeholder after it;
        // filling an earlier cell only replaces that photo.
        if(pos == images.size()-1){
            imagestoSend.add(plusImage);
            images.add(plusImage);
        }
        mAdapter.notifyDataSetChanged();
        // At most three photos: drop the trailing "add" placeholder once the third slot is filled
        if(pos >= 2){
            // Example: with photos in slots 0 and 1, filling slot 2 grows the lists to four
            // entries, and this removes the new placeholder at index 3.
            images.remove(3);
            imagestoSend.remove(3);
            mAdapter.notifyDataSetChanged();
        }
        File photo = new File(Environment.getExternalStorageDirectory(),  "images");
        // The temporary camera file is removed after every load; after a gallery load it usually
        // does not exist, so nothing happens.
        DeleteRecursive(photo);
    }
    private String getRealPathFromURI(Uri contentURI, Activity activity) {
        // The cursor asks the media store for the DATA column, which holds the file path.
        Cursor cursor = activity.getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            return contentURI.getPath();
        } else {
            try {
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                // It does so too when the cursor has no row, no data column or no value there.
                return cursor.moveToFirst() && idx >= 0 && !cursor.isNull(idx) ? cursor.getString(idx) : contentURI.getPath();
            } finally {
                // The cursor is closed in finally, so it is closed on both return paths and if a
                // call throws.
                cursor.close();
            }
        }
    }
    /**
     * Deletes children before their parent, because a directory must be empty before delete
     * succeeds; the results are only logged.
     */
    public static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);

        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.delete()) {
                Log.e("delete dir", "delete dir");
            } else {
                Log.e("not delete dir", "not delete dir");

            }
        }
    }
    /**
     * This method is called when the user needs to be alerted, he can:
     * -Execute the proceed action
     * -Cancel the operation
     */
    private void showRationaleDialog(@StringRes int messageResId, final PermissionRequest request) {
        new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .setCancelable(false)
                .setMessage(messageResId)
                .show();
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    void showRationaleForCamera(PermissionRequest request) {
        showRationaleDialog(R.string.permission_camera_rationale, request);
    }

    @OnShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
    void showRationaleForStorage(PermissionRequest request) {
        showRationaleDialog(R.string.permission_read_storage_rationale, request);
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void onCameraDenied() {
        Toast.makeText(getActivity(), R.string.permission_camera_denied, Toast.LENGTH_LONG)
                .show();
    }

    @OnPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE)
    void onStorageDenied() {
        Toast.makeText(getActivity(), R.string.permission_read_storage_denied, Toast.LENGTH_LONG)
                .show();
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void onCameraNeverAskAgain() {
        Toast.makeText(getActivity(), R.string.permission_camera_never_askagain, Toast.LENGTH_LONG)
                .show();
    }

    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE)
    void onStorageNeverAskAgain() {
        Toast.makeText(getActivity(), R.string.permission_read_storage_never_askagain, Toast.LENGTH_LONG)
                .show();
    }

    // NOTE: delegate the permission handling to generated method "onRequestPermissionsResult()"

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher checks the results and then calls showCamera or showGallery, the matching
        // denied handler, or the never-ask-again handler.
        GeoReportPhotoReportFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    private byte[] bitmapToByteArray(Bitmap bitmap){
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // JPEG at quality 90; the bitmap passed here is the full-size one from imagestoSend.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        return os.toByteArray();
    }
    @Override
    public GeoReportAnswerRepresentation getAnswer() {
        List<Object> answer = new ArrayList<>();
        List<GeoReportImageRepresentation> imagesToSend = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            // Placeholder slots are skipped, so an unfilled grid gives empty answer and image
            // lists.
            if(!images.get(i).equals(plusImage)){
                final Bitmap bitmap = imagestoSend.get(i);
                imagesToSend.add(
                        new GeoReportImageRepresentation(bitmapToByteArray(bitmap),
                                field.get_id(),
                                field.get_id() + ".jpeg",
                                "image/jpeg"));
                // The field id is added once per photo, so the answer list has as many entries as
                // the image list, and every image shares the name id + ".jpeg".
                answer.add(field.get_id());
            }
        }
        return buildGeoreportAnswerRepresentation(answer, imagesToSend);
    }

    public static GeoReportPhotoReportFragment newInstance(GeoReportFieldRepresentation field,
                                                  HotelModuleRepresentationWithPlace module,
                                                  int ordinal, int totalQuestions) {

        // The values go into the arguments bundle, which Android keeps when it re-creates the
        // fragment.
        final GeoReportPhotoReportFragment fragment = new GeoReportPhotoReportFragment();
        fragment.setArguments(getDefaultBundle(field, module, ordinal, totalQuestions));
        return fragment;
    }
}
