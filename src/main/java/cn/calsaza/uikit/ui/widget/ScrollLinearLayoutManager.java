/*
 * A LinearLayoutManager whose flag can switch scrolling off. Each override ANDs the flag with the
 * base result, so orientation still picks the direction and the flag can only take scrolling away.
 */
package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 可禁止滑动的 LinearLayoutManager
 */
public class ScrollLinearLayoutManager extends LinearLayoutManager {

    private boolean mScrollEnabled = true;

    public ScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * RecyclerView asks the two methods below whenever it handles scrolling, so a change applies
     * to the next gesture with no new layout.
     */
    public void setScrollEnabled(boolean scrollEnabled) {
        mScrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        return mScrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return mScrollEnabled && super.canScrollVertically();
    }
}
