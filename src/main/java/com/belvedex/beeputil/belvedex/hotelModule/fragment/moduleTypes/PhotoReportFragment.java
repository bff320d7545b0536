/*
 * Lets the user attach up to three photos to a survey question, taken with the camera or picked
 * from the gallery. Photos show in a grid whose last tile is an add-photo image. Tapping any tile
 * records its index in pos, then asks camera or gallery through permission checks generated by
 * PermissionsDispatcher. onActivityResult loads the chosen picture and rotates it by its EXIF
 * orientation. It stores the full bitmap in imagestoSend and a 30% copy in images at index pos,
 * then grows the grid. getAnswer compresses the full bitmaps to JPEG and returns one image per
 * non-placeholder tile.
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
import android.os.Build;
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

import com.belvedex.beepapi.representations.HotelModuleRepresentationWithPlace;
import com.belvedex.beepapi.representations.SurveyAnswerRepresentation;
import com.belvedex.beepapi.representations.SurveyImageRepresentation;
import com.belvedex.beepapi.representations.SurveyQuestionRepresentation;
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
public class PhotoReportFragment extends QuestionAbstractFragment {
    /**
     * Thumbnails shown by the grid. imagestoSend holds the full-size rotated bitmap at the same
     * index, and both lists start with the single plusImage tile.
     */
    List<Bitmap> images;
    List<Bitmap>imagestoSend;
    GridView photoGrid;
     PhotoReportAdapter mAdapter;
    /**
     * Index of the tile last tapped. It is set before the dialog opens, so the picture that comes
     * back replaces that tile.
     */
    int pos=0;
    /**
     * Where the camera writes its picture. It is set in showCamera and kept across recreation
     * through IMAGE_URI.
     */
    private Uri imageUri;
    Bitmap plusImage;
    /**
     * These two request codes tell camera results apart from gallery results in onActivityResult.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int RESULT_LOAD_IMAGE = 1;
    private static final String IMAGE_URI = "IMAGE_URI";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_report, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView messageTextView = view.findViewById(R.id.open_question_text);
        messageTextView.setTextColor(Color.parseColor("#2E2E2E"));
        messageTextView.setText(question.getQuestion());
        TextView messagedetail = view.findViewById(R.id.open_detail_text);
        messagedetail.setTextColor(Color.parseColor("#585858"));
        messagedetail.setText(question.getDetails());
        images=new ArrayList<>();
        imagestoSend= new ArrayList<>();
        // Decoded once, and the same instance is put in both lists. getAnswer compares tiles
        // against it to skip the add-photo tile.
        plusImage= BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_add_photo);
        images.add(plusImage);
        imagestoSend.add(plusImage);
        photoGrid=view.findViewById(R.id.gridPhotoreport);
        setPhotos();
        // The camera's answer can reach a page rebuilt after the system closed the app.
        if (savedInstanceState != null)
            imageUri = savedInstanceState.getParcelable(IMAGE_URI);
       getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the camera file location, because the camera result can arrive after the fragment
        // has been rebuilt.
        outState.putParcelable(IMAGE_URI, imageUri);
        super.onSaveInstanceState(outState);
    }
    private void setPhotos(){
        // The adapter receives the images list itself. Later code edits that list and calls
        // notifyDataSetChanged to redraw the grid.
        mAdapter= new PhotoReportAdapter(getContext(),images);
        mAdapter.notifyDataSetChanged();
        photoGrid.setAdapter(mAdapter);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // pos must be stored before alert, because the result handlers write into images
                // at this index.
                pos=position;
            alert();
            }
        });
    }
    private void alert(){
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.photo_report)
                .setMessage(R.string.select)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(R.string.camera, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        // The generated dispatcher calls showCamera once the camera permission is
                        // granted. Otherwise it routes to the rationale, denied or never-ask
                        // handlers below.
                        PhotoReportFragmentPermissionsDispatcher.showCameraWithCheck(PhotoReportFragment.this);
                    }
                })
                .setNegativeButton(R.string.gallery, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        PhotoReportFragmentPermissionsDispatcher.showGalleryWithCheck(PhotoReportFragment.this);
                    }
                })
                .setCancelable(true)
                .show();
    }
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    public  void showGallery(){
        // ACTION_PICK on external images returns the chosen picture's content Uri in the result's
        // data.
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getActivity().startActivityFromFragment(this, i, RESULT_LOAD_IMAGE);
    }
    @NeedsPermission(Manifest.permission.CAMERA)
    public void showCamera(){
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        File photo = new File(Environment.getExternalStorageDirectory(), "images");
        // With EXTRA_OUTPUT the camera writes to this file, a file named "images" at the external
        // storage root, instead of returning the picture. So imageUri keeps the location for
        // onActivityResult.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        imageUri = Uri.fromFile(photo);
       // Starting from the fragment routes the result to this fragment's onActivityResult.
       getActivity().startActivityFromFragment(PhotoReportFragment.this, cameraIntent, CAMERA_REQUEST);

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera branch needs RESULT_OK. The gallery branch below only needs non-null data.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
           // nextButton comes from the base class. It is shown before loading, so it stays visible
           // even if loading then fails.
           nextButton.setVisibility(View.VISIBLE);
            try {
             getImages(imageUri,0);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.error_photo, Toast.LENGTH_LONG).show();
            }
        }
        if(requestCode==RESULT_LOAD_IMAGE &&data!=null) {
            nextButton.setVisibility(View.VISIBLE);
            Uri selectedImageUri = data.getData();
            try {
                getImages(selectedImageUri,1);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.error_photo, Toast.LENGTH_LONG).show();
            }
        }
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
    /**
     * type 0 reads EXIF from the camera file's path directly. type 1 first resolves the gallery
     * content Uri to a file path, because ExifInterface is built from a file name here.
     */
    private void getImages(Uri imageUri,int type)throws IOException{
        Matrix matrix = new Matrix();
        Log.v("PhotoReport",String.valueOf(Build.VERSION.SDK_INT));
        if(type==0) {
            ExifInterface exif= new ExifInterface(imageUri.getPath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            Log.d("EXIF", "Exif: " + orientation);
            // Any other orientation, including normal, leaves the picture unrotated.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
        }else{
            String currentImageFile = getRealPathFromURI(imageUri,getActivity());
            ExifInterface exif = new ExifInterface(currentImageFile);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            Log.d("PhotoReport", String.valueOf(orientation));
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }

        }
        // The bitmap is loaded through the content resolver, then redrawn with the rotation
        // matrix. Without rotation the matrix is identity.
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),imageUri);
        Bitmap myBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        // Each side is scaled to 30% with integer division. For example, 4000×3000 becomes
        // 1200×900, and 1001 becomes 300.
        int ratioWidth=(myBitmap.getWidth()*30)/100;
        int ratioHeigth=(myBitmap.getHeight()*30)/100;
        Bitmap resized;
        if(ratioWidth>ratioHeigth){
             resized = Bitmap.createScaledBitmap(myBitmap,ratioWidth, ratioHeigth,false);
        }else{
             resized = Bitmap.createScaledBitmap(myBitmap,ratioWidth, ratioHeigth,false);
        }

        // Both lists are overwritten at pos, so a retaken photo replaces the old one rather than
        // adding a tile.
        imagestoSend.set(pos,myBitmap);
        images.set(pos,resized);
        // Filling the last tile appends a new add-photo tile. Starting from [plus], photos at 0
        // and 1 grow the lists to size 3. A photo at 2 grows them to 4, then the check below
        // removes index 3, so three photos leave no add tile.
        if(pos==images.size()-1){
            imagestoSend.add(plusImage);
            images.add(plusImage);
        }
        mAdapter.notifyDataSetChanged();
        if(pos>=2){
            images.remove(3);
            imagestoSend.remove(3);
            mAdapter.notifyDataSetChanged();
        }
        // The camera's temporary file is deleted after every load, including gallery picks.
        File photo = new File(Environment.getExternalStorageDirectory(), "images");
        PhotoReportFragment.DeleteRecursive(photo);

    }
    /**
     * Queries the content resolver for the picture's DATA column. A null cursor falls back to the
     * Uri's own path.
     */
    private String getRealPathFromURI(Uri contentURI,Activity activity) {
        String result;
        Cursor cursor = activity.getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            try {
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                // So it does too when the cursor has no row, no data column or no value there.
                result = cursor.moveToFirst() && idx >= 0 && !cursor.isNull(idx) ? cursor.getString(idx) : contentURI.getPath();
            } finally {
                // Closing in finally releases the cursor even when reading a column throws.
                cursor.close();
            }
        }
        return result;
    }
    /**
     * Deletes children first, because a directory can only be removed once empty. The outcome is
     * only logged, never returned.
     */
    public static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);

        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.delete()) {
                Log.e("delete dir", "delete dir");
            }else{
                Log.e("not delete dir", "not delete dir");
            }
        }
    }
    /**
     * proceed asks for the permission again, and cancel ends the request as denied. The dialog
     * cannot be dismissed, so the user must pick one of the two.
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
    /**
     * Each permission has its own rationale, denied and never-ask-again handlers. The generated
     * dispatcher picks between them.
     */
    @OnShowRationale(Manifest.permission.CAMERA)
    void showRationaleForCamera(final PermissionRequest request) {
        showRationaleDialog(R.string.permission_camera_rationale, request);
    }
    @OnShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
    void showRationaleForStorage(final PermissionRequest request) {
        showRationaleDialog(R.string.permission_read_storage_rationale, request);
    }
    @OnPermissionDenied(Manifest.permission.CAMERA)
    void onCameraDenied() {
        Toast.makeText(getActivity(), R.string.permission_camera_denied, Toast.LENGTH_LONG).show();
    }
    @OnPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE)
    void onStorageDenied() {
        Toast.makeText(getActivity(), R.string.permission_read_storage_denied, Toast.LENGTH_LONG).show();
    }
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void onCameraNeverAskAgain() {
        Toast.makeText(getActivity(), R.string.permission_camera_never_askagain, Toast.LENGTH_LONG).show();
    }
    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE)
    void onStorageNeverAskAgain() {
        Toast.makeText(getActivity(), R.string.permission_read_storage_never_askagain, Toast.LENGTH_LONG).show();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to the dispatcher lets the generated code run showCamera or showGallery after
        // a grant, or the matching handler after a refusal.
        PhotoReportFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
    private byte[] bitmapToByteArray(Bitmap bitmap){
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // JPEG at quality 90. The result is the byte payload of one SurveyImageRepresentation.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        return os.toByteArray();
    }

    /**
     * For each tile that is not plusImage, the full bitmap at the same index in imagestoSend is
     * compressed. Each image is named by the question id with a ".jpeg" suffix, and the answer
     * holds the question id once per photo. For example, two photos give [id, id] and two images.
     */
    @Override
    public SurveyAnswerRepresentation getAnswer() {

        List<Object> answer = new ArrayList<>();

        List<SurveyImageRepresentation> imagesToSend = new ArrayList<>();

        for (int i=0; i<images.size();i++){
            if(!images.get(i).equals(plusImage)){
                Bitmap bitmap = imagestoSend.get(i);
                imagesToSend.add(new SurveyImageRepresentation(bitmapToByteArray(bitmap),question.get_id(), question.get_id()+".jpeg", "image/jpeg"));
                answer.add(question.get_id());
            }
        }

        return buildSurveyAnswerRepresentation(answer, imagesToSend);
    }
    /**
     * The question, module, index and total travel in the arguments bundle, the same way as for
     * the other question pages.
     */
    public static PhotoReportFragment newInstance(SurveyQuestionRepresentation question,
                                                  HotelModuleRepresentationWithPlace module,
                                                  int index, int total) {

        PhotoReportFragment fragment = new PhotoReportFragment();

        fragment.setArguments(QuestionAbstractFragment.getDefaultBundle(question, module, index, total));

        return fragment;
    }

}
