package com.belvedex.beeputil.belvedex.hotelModule.fragment.moduleTypes;

import android.Manifest;

/**
 * Stand-in for the dispatcher PermissionsDispatcher generates from GeoReportPhotoReportFragment's
 * annotations (see PermissionDispatch): showCamera needs CAMERA, showGallery READ_EXTERNAL_STORAGE.
 */
final class GeoReportPhotoReportFragmentPermissionsDispatcher {
    private static final int REQUEST_SHOWCAMERA = 1;
    private static final int REQUEST_SHOWGALLERY = 2;

    private GeoReportPhotoReportFragmentPermissionsDispatcher() {
    }

    /**
     * Both rationale requests here hold the fragment strongly; PermissionsDispatcher's generated
     * ones hold it weakly and do nothing once it is collected.
     */
    static void showCameraWithCheck(GeoReportPhotoReportFragment target) {
        PermissionDispatch.withCheck(target, Manifest.permission.CAMERA, REQUEST_SHOWCAMERA,
                target::showCamera, target::showRationaleForCamera, target::onCameraDenied);
    }

    static void showGalleryWithCheck(GeoReportPhotoReportFragment target) {
        PermissionDispatch.withCheck(target, Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_SHOWGALLERY,
                target::showGallery, target::showRationaleForStorage, target::onStorageDenied);
    }

    static void onRequestPermissionsResult(GeoReportPhotoReportFragment target, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_SHOWCAMERA) {
            PermissionDispatch.onResult(target, Manifest.permission.CAMERA, grantResults,
                    target::showCamera, target::onCameraDenied, target::onCameraNeverAskAgain);
        } else if (requestCode == REQUEST_SHOWGALLERY) {
            PermissionDispatch.onResult(target, Manifest.permission.READ_EXTERNAL_STORAGE, grantResults,
                    target::showGallery, target::onStorageDenied, target::onStorageNeverAskAgain);
        }
    }
}
