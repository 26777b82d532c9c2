// Stand-in for the Aliyun short-video SDK's video quality setting (no registry serves the SDK).
package com.aliyun.struct.common;

public enum VideoQuality {
    SSD
}
