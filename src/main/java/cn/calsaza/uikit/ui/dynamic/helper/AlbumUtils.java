/*
 * Writes a bitmap to a new JPEG in the public pictures folder, or deletes a file by path. Either
 * way it asks MediaScannerConnection to scan the path so the media store follows the change. Both
 * are static calls that do their file work on the caller's thread.
 */
package cn.calsaza.uikit.ui.dynamic.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves photos taken by the record screen into the phone's album and removes them again; the
 * media scanner keeps MediaStore in step.
 */
public class AlbumUtils {

    /**
     * Saves the bitmap as a JPEG under the pictures folder and hands it to the media scanner.
     * Returns the file's path, or null when it cannot be written.
     */
    public static String getSavedPhotoPath(Activity activity, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs is tried only when the folder is missing. If it fails, null is returned before
        // any file is created.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The name is the current time in milliseconds, so two saves in the same millisecond write
        // to the same file.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG setting. The stream is closed by try-with-resources
            // before the scan starts.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return null;
        }
        // With a null callback the scan is not awaited, so the path can be returned before the
        // media store lists it.
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        return file.getAbsolutePath();
    }

    /**
     * Deletes the file and hands its path to the media scanner, which drops it from MediaStore. An
     * empty path does nothing.
     */
    public static void deleteAlbum(Activity activity, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The delete result is ignored. The scan runs even when the file was missing or could not
        // be deleted, and the mime type is left null.
        new File(path).delete();
        MediaScannerConnection.scanFile(activity, new String[]{path}, null, null);
    }
}
