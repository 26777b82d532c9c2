/*
 * Carries the picked alias, fixed at construction. Test for an empty alias, not just null, to
 * catch the no-filter case.
 */
package cn.calsaza.nativeui.common.event;

/**
 * Posted when a filter is picked; an empty alias means no filter.
 */
public class EventOnSelectFilter {

    private final String mFilterAlias;

    public EventOnSelectFilter(String filterAlias) {
        mFilterAlias = filterAlias;
    }

    public String getFilterAlias() {
        return mFilterAlias;
    }
}
