// Stand-in for the Aliyun short-video SDK's recording settings (no registry serves the SDK).
package com.aliyun.struct.recorder;

public class MediaInfo {
    private int mVideoWidth;
    private int mVideoHeight;

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        mVideoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        mVideoHeight = videoHeight;
    }
}
