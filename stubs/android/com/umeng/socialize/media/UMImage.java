// Stand-in for the share SDK's image media (com.umeng.socialize.media): a network image or a resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public enum CompressStyle {
        SCALE
    }

    public CompressStyle compressStyle;

    private String mUrl;

    public UMImage(Context context, String url) {
        mUrl = url;
    }

    /**
     * Drops the resource; the SDK shares it.
     */
    public UMImage(Context context, int resId) {
    }

    public String getUrl() {
        return mUrl;
    }
}
