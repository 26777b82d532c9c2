// Stand-in for the Aliyun short-video SDK's camera choice (no registry serves the SDK).
package com.aliyun.struct.recorder;

public enum CameraType {
    FRONT, BACK
}
