/*
 * Carries the picked level as an int, fixed at construction, for subscribers to read.
 */
package cn.calsaza.nativeui.common.event;

/**
 * Posted when a beauty level is picked; 0 switches beauty off.
 */
public class EventOnSelectBeauty {

    private final int mBeauty;

    public EventOnSelectBeauty(int beauty) {
        mBeauty = beauty;
    }

    public int getBeauty() {
        return mBeauty;
    }
}
