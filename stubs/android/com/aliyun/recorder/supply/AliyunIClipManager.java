// Stand-in for the Aliyun short-video SDK's clip manager, which keeps the recorded parts (no registry serves the SDK).
package com.aliyun.recorder.supply;

public interface AliyunIClipManager {

    void setMinDuration(int minDuration);

    void setMaxDuration(int maxDuration);

    /**
     * The length of all finished parts, in ms.
     */
    int getDuration();

    int getPartCount();

    /**
     * Drops the last part.
     */
    void deletePart();

    void deleteAllPart();
}
