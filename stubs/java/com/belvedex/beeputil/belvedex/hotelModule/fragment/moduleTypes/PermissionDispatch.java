package com.belvedex.beeputil.belvedex.hotelModule.fragment.moduleTypes;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.function.Consumer;

import permissions.dispatcher.PermissionRequest;

/**
 * Stand-in for the checks that PermissionsDispatcher's generated *PermissionsDispatcher classes
 * make. The served processor only writes the newer AndroidX API, while these support fragments
 * call the older xxxWithCheck(target) and onRequestPermissionsResult(target, code, results); the
 * three dispatchers beside this class are written by hand on top of it, one permission per
 * {@code @NeedsPermission} method.
 */
final class PermissionDispatch {

    private PermissionDispatch() {
    }

    /**
     * Runs granted when the permission is held. Else, when the system says a rationale should be
     * shown, hands rationale a request whose proceed() asks for the permission and whose cancel()
     * runs denied. Else asks.
     */
    static void withCheck(final Fragment target, final String permission, final int requestCode,
                          Runnable granted, Consumer<PermissionRequest> rationale, final Runnable denied) {
        if (ContextCompat.checkSelfPermission(target.getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
            granted.run();
        } else if (target.shouldShowRequestPermissionRationale(permission)) {
            rationale.accept(new PermissionRequest() {
                @Override
                public void proceed() {
                    target.requestPermissions(new String[]{permission}, requestCode);
                }

                @Override
                public void cancel() {
                    denied.run();
                }
            });
        } else {
            target.requestPermissions(new String[]{permission}, requestCode);
        }
    }

    /**
     * The system's answer: granted runs the method; a refusal after which the system would show
     * no rationale any more is never-ask-again; any other refusal is denied.
     */
    static void onResult(Fragment target, String permission, int[] grantResults,
                         Runnable granted, Runnable denied, Runnable neverAskAgain) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            granted.run();
        } else if (!target.shouldShowRequestPermissionRationale(permission)) {
            neverAskAgain.run();
        } else {
            denied.run();
        }
    }
}
