package com.belvedex.beeputil.belvedex.hotelModule.fragment.moduleTypes;

import android.Manifest;

/**
 * Stand-in for the dispatcher PermissionsDispatcher generates from GeoReportModuleFragment's
 * annotations (see PermissionDispatch): initSetup needs ACCESS_FINE_LOCATION.
 */
final class GeoReportModuleFragmentPermissionsDispatcher {
    private static final int REQUEST_INITSETUP = 0;
    private static final String PERMISSION_INITSETUP = Manifest.permission.ACCESS_FINE_LOCATION;

    private GeoReportModuleFragmentPermissionsDispatcher() {
    }

    static void initSetupWithCheck(GeoReportModuleFragment target) {
        // The rationale request here holds the fragment strongly, unlike PermissionsDispatcher's
        // generated one, which holds it weakly.
        PermissionDispatch.withCheck(target, PERMISSION_INITSETUP, REQUEST_INITSETUP,
                target::initSetup, target::showRationaleForGps, target::onGpsDenied);
    }

    static void onRequestPermissionsResult(GeoReportModuleFragment target, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_INITSETUP) {
            PermissionDispatch.onResult(target, PERMISSION_INITSETUP, grantResults,
                    target::initSetup, target::onGpsDenied, target::onGpsNeverAskAgain);
        }
    }
}
