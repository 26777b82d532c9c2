// Stand-in for the Aliyun short-video SDK's clip manager (no registry serves the SDK): keeps the
// lengths of the recorded parts.
package com.aliyun.recorder;

import com.aliyun.recorder.supply.AliyunIClipManager;

import java.util.ArrayList;
import java.util.List;

public class AliyunClipManager implements AliyunIClipManager {

    private final List<Long> mPartList = new ArrayList<>();
    private int mMinDuration;
    private int mMaxDuration;

    @Override
    public void setMinDuration(int minDuration) {
        mMinDuration = minDuration;
    }

    @Override
    public void setMaxDuration(int maxDuration) {
        mMaxDuration = maxDuration;
    }

    int getMinDuration() {
        return mMinDuration;
    }

    int getMaxDuration() {
        return mMaxDuration;
    }

    @Override
    public int getDuration() {
        long duration = 0;
        for (long part : mPartList) {
            duration += part;
        }
        return (int) duration;
    }

    @Override
    public int getPartCount() {
        return mPartList.size();
    }

    @Override
    public void deletePart() {
        if (!mPartList.isEmpty()) {
            mPartList.remove(mPartList.size() - 1);
        }
    }

    @Override
    public void deleteAllPart() {
        mPartList.clear();
    }

    void addPart(long duration) {
        mPartList.add(duration);
    }
}
