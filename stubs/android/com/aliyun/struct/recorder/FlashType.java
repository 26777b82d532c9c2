// Stand-in for the Aliyun short-video SDK's flash setting (no registry serves the SDK).
package com.aliyun.struct.recorder;

public enum FlashType {
    ON, OFF
}
