/*
 * Gives a RecyclerView vertical divider strips between items that sit side by side, each strip as
 * wide as its paint's stroke width. getItemOffsets reserves the space through getSideOffsets.
 * onDraw calls getSideOffsets again for each visible child, so the painted strips cover exactly
 * the reserved gaps. A GridLayoutManager gets per-column offsets that share the total divider
 * width evenly. Any other layout manager is treated as one row of items. Instances come only from
 * the Builder, and all three fields are fixed when build() runs.
 */
package cn.calsaza.uikit.ui.widget.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列之间的竖向分割线，宽度取画笔的线宽：横向列表的条目之间，或网格的列之间。
 * edgePaint 画最左和最右两边（没有时用 paint），showLastDivider 为 false 时最右边不留。
 */
public class VerticalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint;
    private final Paint mEdgePaint;
    private final boolean mShowLastDivider;

    private VerticalDividerItemDecoration(Builder builder) {
        mPaint = builder.mPaint;
        // Falls back to the divider paint, so the outer strips always have a paint and a stroke
        // width.
        mEdgePaint = builder.mEdgePaint == null ? builder.mPaint : builder.mEdgePaint;
        mShowLastDivider = builder.mShowLastDivider;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        getSideOffsets(outRect, view, parent);
    }

    /**
     * 条目左右两边的间距；网格中每格分到的间距相同，各列一样宽
     */
    void getSideOffsets(Rect outRect, View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // Children that report NO_POSITION, and a missing adapter, leave outRect exactly as it was
        // passed in.
        if (position == RecyclerView.NO_POSITION || parent.getAdapter() == null) {
            return;
        }
        float size = mPaint.getStrokeWidth();
        float edge = mEdgePaint.getStrokeWidth();
        // With showLastDivider off, the right outer edge takes no space at all.
        float endEdge = mShowLastDivider ? edge : 0;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            int spanCount = grid.getSpanCount();
            int column = grid.getSpanSizeLookup().getSpanIndex(position, spanCount);
            // Every cell reserves the same perItem width, so all columns come out equally wide.
            // Example: 3 spans, size 6, edge 6, last divider on gives perItem = (6 + 6 + 2 * 6) /
            // 3 = 8.
            float perItem = (edge + endEdge + (spanCount - 1) * size) / spanCount;
            // Each column shifts by size - perItem, so a cell's right plus the next cell's left
            // always equals size. Continuing the example, columns 0, 1 and 2 get left 6, 4, 2 and
            // right 2, 4, 6. That makes gaps of 6 between cells and 6 at both outer edges.
            float left = edge + column * (size - perItem);
            outRect.left = Math.round(left);
            outRect.right = Math.round(perItem - left);
        } else {
            int last = parent.getAdapter().getItemCount() - 1;
            // Only the first item gets a left strip, and every item but the last gets a size-wide
            // right strip. A single item is both first and last, so it gets edge on the left and
            // endEdge on the right.
            outRect.left = position == 0 ? Math.round(edge) : 0;
            outRect.right = Math.round(position == last ? endEdge : size);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        Rect offsets = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            getSideOffsets(offsets, child, parent);
            int left = child.getLeft();
            int right = child.getRight();
            // The strip left of a child fills its left offset; the first column, or the first
            // item, draws it with the edge paint.
            c.drawRect(left - offsets.left, child.getTop(), left, child.getBottom(), isFirst(position, parent) ? mEdgePaint : mPaint);
            // The strip right of a child fills its right offset, with the edge paint in the last
            // column or on the last item. With showLastDivider off, that last strip is zero wide
            // in both layouts.
            c.drawRect(right, child.getTop(), right + offsets.right, child.getBottom(), isLast(position, parent) ? mEdgePaint : mPaint);
        }
    }

    /**
     * Picks the paint for the left strip: span index 0 in a grid, adapter position 0 otherwise.
     */
    private boolean isFirst(int position, RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            return grid.getSpanSizeLookup().getSpanIndex(position, grid.getSpanCount()) == 0;
        }
        return position == 0;
    }

    /**
     * Picks the paint for the right strip: the last span index in a grid, the last adapter
     * position otherwise.
     */
    private boolean isLast(int position, RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            return grid.getSpanSizeLookup().getSpanIndex(position, grid.getSpanCount()) == grid.getSpanCount() - 1;
        }
        return position == parent.getAdapter().getItemCount() - 1;
    }

    public static class Builder {

        /**
         * A new Paint has stroke width 0, so without paint() the dividers take no space.
         */
        private Paint mPaint = new Paint();
        /**
         * Stays null unless edgePaint() is called; the decoration then uses the divider paint for
         * the edges.
         */
        private Paint mEdgePaint;
        /**
         * Defaults to false, so the right outer edge gets no strip unless asked for.
         */
        private boolean mShowLastDivider;

        public Builder(Context context) {
        }

        public Builder paint(Paint paint) {
            mPaint = paint;
            return this;
        }

        public Builder edgePaint(Paint edgePaint) {
            mEdgePaint = edgePaint;
            return this;
        }

        public Builder showLastDivider(boolean showLastDivider) {
            mShowLastDivider = showLastDivider;
            return this;
        }

        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(this);
        }
    }
}
