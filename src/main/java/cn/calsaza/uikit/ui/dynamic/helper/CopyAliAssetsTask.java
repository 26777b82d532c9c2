/*
 * An AsyncTask that walks the asset tree under HNVideo on a background thread. It writes each file
 * to the same relative path under StorageUtils' cache directory and returns any IOException as the
 * task result instead of throwing it. onPostExecute runs on the main thread and turns a null
 * result into onSuccess(null), or an exception into onFail with a NoThrowError around it. The
 * first IOException stops the walk, and files already written stay in place.
 */
package cn.calsaza.uikit.ui.dynamic.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.error.NoThrowError;

import com.aliyun.common.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the assets' HNVideo folder (the recorder's filters) into the cache folder, replacing
 * files already there. The callback runs on the main thread.
 */
public class CopyAliAssetsTask extends AsyncTask<Void, Void, IOException> {

    private static final String ASSETS_FOLDER = "HNVideo";

    private final Context mContext;
    private final HNCallback<Void, HNError> mCallback;

    public CopyAliAssetsTask(Context context, HNCallback<Void, HNError> callback) {
        // The application context is kept so that the task does not hold on to the caller's
        // activity.
        mContext = context.getApplicationContext();
        mCallback = callback;
    }

    @Override
    protected IOException doInBackground(Void... voids) {
        try {
            copy(mContext.getAssets(), ASSETS_FOLDER, StorageUtils.getCacheDirectory(mContext));
            return null;
        } catch (IOException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(IOException e) {
        if (e == null) {
            mCallback.onSuccess(null);
        } else {
            mCallback.onFail(new NoThrowError(e));
        }
    }

    /**
     * An asset path with no children is a file.
     */
    private void copy(AssetManager assets, String path, File toDir) throws IOException {
        // Names come back relative to path, and path itself is relative to the assets root.
        String[] children = assets.list(path);
        // The target mirrors the asset path under toDir, e.g. HNVideo/filter/a.png goes to
        // HNVideo/filter/a.png inside the cache directory.
        File to = new File(toDir, path);
        if (children == null || children.length == 0) {
            // Folders are never created for their own sake, so the missing parents of each file
            // are made just before it is written.
            to.getParentFile().mkdirs();
            try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(to)) {
                // Copies in 8 KB chunks until read returns -1. FileOutputStream truncates any file
                // already there.
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            return;
        }
        for (String child : children) {
            // Asset paths use "/" as the separator, so child paths are built with it whatever the
            // platform separator is.
            copy(assets, path + "/" + child, toDir);
        }
    }
}
