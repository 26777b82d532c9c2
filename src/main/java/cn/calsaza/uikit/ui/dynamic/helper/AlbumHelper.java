/*
 * Queries MediaStore for every image and video, newest first, on a ThreadPoolManager worker. Each
 * row becomes an Album with its path, a type and, for videos, the duration. The result or the
 * failure is always delivered through the activity's runOnUiThread, so callbacks may touch views.
 * A null cursor or a RuntimeException ends the run with onFail, and onSuccess is then never
 * posted.
 */
package cn.calsaza.uikit.ui.dynamic.helper;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.concurrency.ThreadPoolManager;
import cn.calsaza.nativeui.common.error.BaseError;
import cn.calsaza.uikit.model.Album;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机中的照片和视频
 */
public class AlbumHelper {

    /**
     * The column order fixes the indexes read below: 0 is the path, 1 the media type and 2 the
     * duration.
     */
    private static final String[] PROJECTION = {
            MediaStore.MediaColumns.DATA,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Video.VideoColumns.DURATION};

    /**
     * 在后台查询 MediaStore，按添加时间从新到旧返回，结果在主线程回调
     */
    public static void requestAlbum(Activity activity, HNCallback<List<Album>, BaseError> callback) {
        ThreadPoolManager.getInstance().submit(() -> {
            Uri uri = MediaStore.Files.getContentUri("external");
            // Two placeholders, bound from args, keep only image and video rows, so rows of any
            // other media type never reach the loop.
            String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
                    + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
            String[] args = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                    String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
            List<Album> albums = new ArrayList<>();
            try (Cursor cursor = activity.getContentResolver().query(uri, PROJECTION, selection, args,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
                // The query may return null. Failing and returning here keeps the success post at
                // the end from also running.
                if (cursor == null) {
                    activity.runOnUiThread(() -> callback.onFail(new BaseError("album query returned no cursor")));
                    return;
                }
                while (cursor.moveToNext()) {
                    Album album = new Album();
                    album.setPath(cursor.getString(0));
                    // Videos get type 1 and their duration column. Every other row gets type 2,
                    // and the selection limits those rows to images.
                    if (cursor.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        album.setType(1);
                        album.setVideoDuration(cursor.getLong(2));
                    } else {
                        album.setType(2);
                    }
                    albums.add(album);
                }
            } catch (RuntimeException e) {
                // The error text is the exception's toString. The return stops the success post
                // below.
                activity.runOnUiThread(() -> callback.onFail(new BaseError(e.toString())));
                return;
            }
            // This is reached only after try-with-resources has closed the cursor, and only when
            // no failure was posted.
            activity.runOnUiThread(() -> callback.onSuccess(albums));
        });
    }
}
