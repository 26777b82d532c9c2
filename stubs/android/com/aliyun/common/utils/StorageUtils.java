// Stand-in for the Aliyun short-video SDK's storage helper (no registry serves the SDK).
package com.aliyun.common.utils;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /**
     * The app's cache folder.
     */
    public static File getCacheDirectory(Context context) {
        return context.getCacheDir();
    }
}
