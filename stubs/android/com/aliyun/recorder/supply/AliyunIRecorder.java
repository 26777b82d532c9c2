// Stand-in for the Aliyun short-video SDK's recorder (no registry serves the SDK).
package com.aliyun.recorder.supply;

import android.opengl.GLSurfaceView;

import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.effect.EffectFilter;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;
import com.aliyun.struct.recorder.MediaInfo;
import com.qu.preview.callback.OnFrameCallBack;

public interface AliyunIRecorder {

    void setDisplayView(GLSurfaceView displayView);

    void setOnFrameCallback(OnFrameCallBack callback);

    AliyunIClipManager getClipManager();

    void setMediaInfo(MediaInfo mediaInfo);

    int getCameraCount();

    void setCamera(CameraType cameraType);

    void setLight(FlashType flashType);

    void switchLight();

    void setGop(int gop);

    void setVideoBitrate(int bitrate);

    void setVideoQuality(VideoQuality quality);

    void setFocusMode(int mode);

    void needFaceTrackInternal(boolean need);

    void setRecordCallback(RecordCallback callback);

    void startPreview();

    void stopPreview();

    void setOutputPath(String path);

    void setRotation(int rotation);

    void startRecording();

    void stopRecording();

    void cancelRecording();

    void finishRecording();

    void takePhoto(boolean needBitmap);

    void switchCamera();

    void setBeautyStatus(boolean on);

    void setBeautyLevel(int level);

    void setRate(float rate);

    void applyFilter(EffectFilter filter);

    void destroy();
}
