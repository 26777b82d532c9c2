// Stand-in for the Aliyun short-video SDK's filter effect (no registry serves the SDK).
package com.aliyun.struct.effect;

/**
 * A filter read from the folder at the path; a null path means no filter.
 */
public class EffectFilter {
    private final String mPath;

    public EffectFilter(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
