/*
 * Runs the target activity's camera and album-reading actions only once their runtime permissions
 * are held. Each request method checks its permission set and then either calls the action at once
 * or asks the system for the set under its own request code. The activity is expected to pass its
 * permission results to onRequestPermissionsResult. That method uses the code to resume the
 * granted action or to show a denied or never-ask-again message.
 */
package cn.calsaza.uikit.ui.friendcircle;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * 封装了检查权限的方法，方便在代码中调用
 *
 */
final class AlbumSelectActivityPermissionsDispatcher {
    /**
     * Request codes tie a result back to the set that was asked for, so the two must stay distinct
     * for the switch below to tell them apart.
     */
    private static final int REQUEST_REQUESTCAMERAPERMISSION = 1;

    private static final int REQUEST_REQUESTREADALBUMPERMISSION = 2;

    /**
     * The permission checks pass only when every entry is granted, so one refused storage
     * permission also blocks the camera action.
     */
    private static final String[] PERMISSION_REQUESTCAMERAPERMISSION =
            new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO","android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final String[] PERMISSION_REQUESTREADALBUMPERMISSION =
            new String[]{"android.permission.READ_EXTERNAL_STORAGE"};

    private AlbumSelectActivityPermissionsDispatcher() {
    }

    static void requestCameraPermissionWithPermissionCheck(AlbumSelectActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTCAMERAPERMISSION)) {
            target.requestCameraPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTCAMERAPERMISSION, REQUEST_REQUESTCAMERAPERMISSION);
        }
    }


    static void requestReadAlbumPermissionWithPermissionCheck(AlbumSelectActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTREADALBUMPERMISSION)) {
            target.requestReadAlbumPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTREADALBUMPERMISSION, REQUEST_REQUESTREADALBUMPERMISSION);
        }
    }


    static void onRequestPermissionsResult(AlbumSelectActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_REQUESTCAMERAPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestCameraPermission();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTCAMERAPERMISSION)) {
                    target.showCameraPermissionNeverAskAgain();
                } else {
                    target.showCameraPermissionDenied();
                }
                break;
            case REQUEST_REQUESTREADALBUMPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestReadAlbumPermission();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTREADALBUMPERMISSION)) {
                    target.showAlbumPermissionNeverAskAgain();
                } else {
                    target.showAlbumPermissionDenied();
                }
                break;
            // Codes from other requests are ignored.
            default:
                break;
        }
    }
}
