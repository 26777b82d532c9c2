// Stand-in for the Aliyun short-video SDK's recorder factory (no registry serves the SDK).
package com.aliyun.recorder;

import android.content.Context;

import com.aliyun.recorder.supply.AliyunIRecorder;

/**
 * Keeps one recorder until destroyRecorderInstance.
 */
public class AliyunRecorderCreator {

    private static AliyunRecorder sRecorder;

    public static AliyunIRecorder getRecorderInstance(Context context) {
        if (sRecorder == null) {
            sRecorder = new AliyunRecorder();
        }
        return sRecorder;
    }

    public static void destroyRecorderInstance() {
        sRecorder = null;
    }
}
