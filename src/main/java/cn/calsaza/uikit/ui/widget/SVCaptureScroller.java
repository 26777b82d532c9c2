/*
 * Lays out its children in one horizontal row with the selected child centred, then moves the row
 * by scrolling instead of laying it out again. Measured child widths are cached in widthMap on the
 * first layout pass, and every later pass returns at once, so child positions stay fixed after
 * that. The owning view drives motion by setting selectedIndex and by calling startScroll on the
 * public mScroller with the public duration. computeScroll then applies the scroller's position
 * frame by frame.
 */
package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class SVCaptureScroller extends ViewGroup {
    private final String TAG = SVCaptureScroller.class.getSimpleName();
    private int selectedIndex = 0;
    public Scroller mScroller;
    /**
     * Scroll animation length in milliseconds, passed to Scroller.startScroll by the owning view.
     */
    public int duration = 300;
    private SparseIntArray widthMap = new SparseIntArray();


    public SVCaptureScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    @Override
    public void computeScroll() {
        // While the scroller is running, this jumps to its current offset and invalidates so that
        // the next frame calls it again; once computeScrollOffset returns false the chain stops.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        }
        super.computeScroll();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        // Only the first layout pass, while the cache is empty, places children; afterwards size
        // or selection changes do not move them, and only scrolling does.
        if (widthMap.size() == 0) {
            for (int i = 0; i < childCount; i++) {
                View childView = getChildAt(i);
                widthMap.put(i, childView.getMeasuredWidth());
            }
        } else {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            int width = widthMap.get(i);
            int childLeft = 0;
            int childRight = 0;
            if (i == selectedIndex) {
                // Centres the selected child: with a view 1080 wide and a child 120 wide, left is
                // 480 and right is 600.
                childLeft = (getWidth() - width) / 2;
                childRight = childLeft + width;
            } else if (i < selectedIndex) {
                // Children before the selected one end at the left edge the following child has at
                // this moment.
                childRight = getChildAt(i + 1).getLeft();
                childLeft = childRight - widthMap.get(i);
            } else {
                // Children after the selected one start at the right edge of the child just
                // placed, so in the example above a next child 100 wide spans 600 to 700.
                childLeft = getChildAt(i - 1).getRight();
                childRight = childLeft + widthMap.get(i);
            }

            childView.layout(childLeft, t, childRight, b);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with the parent's specs, while this view always takes the full
        // size of both specs, whatever their mode.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
