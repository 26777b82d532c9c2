// Stand-in for the Aliyun short-video SDK's recorder (no registry serves the SDK): a plain camera
// device with no picture. It keeps the recorded parts by the clock, writes a small file in place
// of the merged video and gives a plain frame as a photo. Callbacks come on the main thread.
// getRate, getFilter, isBeautyOn, getBeautyLevel and isPreviewing let the tests read what reached
// the device.
package com.aliyun.recorder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.aliyun.recorder.supply.AliyunIClipManager;
import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.recorder.supply.RecordCallback;
import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.effect.EffectFilter;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;
import com.aliyun.struct.recorder.MediaInfo;
import com.qu.preview.callback.OnFrameCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AliyunRecorder implements AliyunIRecorder {

    private static final int ERROR_NO_PART = -1;
    private static final int ERROR_WRITE = -2;

    private static final long PROGRESS_INTERVAL = 100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AliyunClipManager mClipManager = new AliyunClipManager();
    private RecordCallback mCallback;
    private MediaInfo mMediaInfo;
    private String mOutputPath;
    private boolean mPreviewing;
    // The uptime at which the current part started, or -1 when no part is being recorded.
    private long mPartStartTime = -1;
    private float mRate = 1f;
    private EffectFilter mFilter;
    private boolean mBeautyOn;
    private int mBeautyLevel;

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            long duration = currentPartDuration();
            if (mCallback != null) {
                mCallback.onProgress(duration);
            }
            if (mClipManager.getMaxDuration() > 0
                    && mClipManager.getDuration() + duration >= mClipManager.getMaxDuration()) {
                stopRecording();
                if (mCallback != null) {
                    mCallback.onMaxDuration();
                }
                return;
            }
            mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public float getRate() {
        return mRate;
    }

    public EffectFilter getFilter() {
        return mFilter;
    }

    public boolean isBeautyOn() {
        return mBeautyOn;
    }

    public int getBeautyLevel() {
        return mBeautyLevel;
    }

    public boolean isPreviewing() {
        return mPreviewing;
    }

    /**
     * There is no camera picture: the view is only cleared to black.
     */
    @Override
    public void setDisplayView(GLSurfaceView displayView) {
        displayView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                gl.glClearColor(0f, 0f, 0f, 1f);
                gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            }
        });
    }

    @Override
    public void setOnFrameCallback(OnFrameCallBack callback) {
        // No camera frames come.
    }

    @Override
    public AliyunIClipManager getClipManager() {
        return mClipManager;
    }

    @Override
    public void setMediaInfo(MediaInfo mediaInfo) {
        mMediaInfo = mediaInfo;
    }

    /**
     * Always 2 here, whatever the device has; the SDK reports the device's own number of cameras.
     */
    @Override
    public int getCameraCount() {
        return 2;
    }

    /**
     * This and the other empty camera, flash, focus, encoder and rotation methods drop their value
     * here, while the SDK applies it to the camera or to the encoded video.
     */
    @Override
    public void setCamera(CameraType cameraType) {
    }

    @Override
    public void setLight(FlashType flashType) {
    }

    @Override
    public void switchLight() {
    }

    @Override
    public void setGop(int gop) {
    }

    @Override
    public void setVideoBitrate(int bitrate) {
    }

    @Override
    public void setVideoQuality(VideoQuality quality) {
    }

    @Override
    public void setFocusMode(int mode) {
    }

    @Override
    public void needFaceTrackInternal(boolean need) {
    }

    @Override
    public void setRecordCallback(RecordCallback callback) {
        mCallback = callback;
    }

    /**
     * Only a flag here: no camera opens, while the SDK starts the camera preview.
     */
    @Override
    public void startPreview() {
        mPreviewing = true;
    }

    @Override
    public void stopPreview() {
        mPreviewing = false;
    }

    @Override
    public void setOutputPath(String path) {
        mOutputPath = path;
    }

    @Override
    public void setRotation(int rotation) {
    }

    @Override
    public void startRecording() {
        if (mPartStartTime >= 0) {
            return;
        }
        mPartStartTime = SystemClock.uptimeMillis();
        mHandler.postDelayed(mProgressTask, PROGRESS_INTERVAL);
    }

    /**
     * Ends the current part and reports its length; a part of no length is not kept.
     */
    @Override
    public void stopRecording() {
        if (mPartStartTime < 0) {
            return;
        }
        long duration = currentPartDuration();
        mPartStartTime = -1;
        mHandler.removeCallbacks(mProgressTask);
        boolean validClip = duration > 0;
        if (validClip) {
            mClipManager.addPart(duration);
        }
        if (mCallback != null) {
            mCallback.onComplete(validClip, duration);
        }
    }

    @Override
    public void cancelRecording() {
        mPartStartTime = -1;
        mHandler.removeCallbacks(mProgressTask);
    }

    /**
     * Writes the output file from the kept parts and reports onFinish before it returns.
     */
    @Override
    public void finishRecording() {
        stopRecording();
        int duration = mClipManager.getDuration();
        if (mClipManager.getPartCount() == 0 || duration < mClipManager.getMinDuration()) {
            if (mCallback != null) {
                mCallback.onError(ERROR_NO_PART);
            }
            return;
        }
        File file = new File(mOutputPath);
        file.getParentFile().mkdirs();
        String content = "stand-in video: " + mClipManager.getPartCount() + " parts, " + duration + " ms\n";
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            if (mCallback != null) {
                mCallback.onError(ERROR_WRITE);
            }
            return;
        }
        if (mCallback != null) {
            mCallback.onFinish(file.getAbsolutePath());
        }
    }

    /**
     * Gives a plain grey frame of the MediaInfo size.
     */
    @Override
    public void takePhoto(boolean needBitmap) {
        mHandler.post(() -> {
            if (mCallback == null) {
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(mMediaInfo.getVideoWidth(), mMediaInfo.getVideoHeight(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GRAY);
            mCallback.onPictureBack(bitmap);
        });
    }

    @Override
    public void switchCamera() {
    }

    @Override
    public void setBeautyStatus(boolean on) {
        mBeautyOn = on;
    }

    @Override
    public void setBeautyLevel(int level) {
        mBeautyLevel = level;
    }

    @Override
    public void setRate(float rate) {
        mRate = rate;
    }

    @Override
    public void applyFilter(EffectFilter filter) {
        mFilter = filter;
    }

    @Override
    public void destroy() {
        cancelRecording();
        mPreviewing = false;
        mCallback = null;
    }

    private long currentPartDuration() {
        long duration = SystemClock.uptimeMillis() - mPartStartTime;
        int maxDuration = mClipManager.getMaxDuration();
        if (maxDuration > 0) {
            duration = Math.min(duration, maxDuration - mClipManager.getDuration());
        }
        return duration;
    }
}
