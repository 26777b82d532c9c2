/*
 * Builds a two-button dialog on the given activity. Cancel only dismisses it, while the other
 * button opens this app's entry in the system settings.
 */
package cn.calsaza.function.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import cn.calsaza.uikit.R;

/**
 * 权限被拒绝后的提示
 */
public class PermissionHelper {

    /**
     * 显示提示，并可跳转到本应用的设置页去开启权限
     */
    public static void showPermissionDialog(Activity activity, String hint) {
        new AlertDialog.Builder(activity)
                .setMessage(hint)
                .setNegativeButton(R.string.permission_dialog_cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(R.string.permission_dialog_settings, (dialog, which) -> {
                    // The package URI names this app through activity.getPackageName(), so
                    // settings opens on this app's own details page. AlertDialog closes by itself
                    // after the button is pressed.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                })
                .show();
    }
}
