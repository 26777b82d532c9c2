/*
 * An ItemDecoration that reserves space below and above rows in getItemOffsets and paints lines
 * into that space in onDraw. Both use getRow to map an adapter position to a row: the span group
 * for GridLayoutManager, otherwise the position itself. They must stay in step. Instances come
 * only from Builder, and the paints' stroke widths decide the line heights. With a
 * VerticalDividerItemDecoration given, each line is widened by the side offsets that decoration
 * reports for the child.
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
 * 行之间的横向分割线，高度取画笔的线宽：竖向列表的条目之间，或网格的行之间。
 * edgePaint 画最上和最下两边（没有时用 paint），showLastDivider 为 false 时最下边不留。
 * 网格中交给它列的分割线，横线就画过列间的空隙。
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint;
    private final Paint mEdgePaint;
    private final VerticalDividerItemDecoration mVerticalDivider;
    private final boolean mShowLastDivider;

    private HorizontalDividerItemDecoration(Builder builder) {
        mPaint = builder.mPaint;
        // Without an edge paint, the top and bottom edges use the main paint.
        mEdgePaint = builder.mEdgePaint == null ? builder.mPaint : builder.mEdgePaint;
        mVerticalDivider = builder.mVerticalDivider;
        mShowLastDivider = builder.mShowLastDivider;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views without a position, such as items being removed, and a missing adapter reserve no
        // space.
        if (position == RecyclerView.NO_POSITION || parent.getAdapter() == null) {
            return;
        }
        int row = getRow(position, parent);
        // Recomputed from the item count on every call. E.g. a grid of 3 columns with 7 items has
        // last row 2.
        int lastRow = getRow(parent.getAdapter().getItemCount() - 1, parent);
        // Rect takes ints, so stroke widths are rounded, e.g. 1.5 becomes 2 px.
        outRect.top = row == 0 ? Math.round(mEdgePaint.getStrokeWidth()) : 0;
        // A single row is both first and last: it gets the top edge, and the bottom edge only when
        // showLastDivider is set.
        if (row == lastRow) {
            outRect.bottom = mShowLastDivider ? Math.round(mEdgePaint.getStrokeWidth()) : 0;
        } else {
            outRect.bottom = Math.round(mPaint.getStrokeWidth());
        }
    }

    private int getRow(int position, RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            // The span group index is the row. With 3 columns of span 1, position 7 is in row 2.
            return grid.getSpanSizeLookup().getSpanGroupIndex(position, grid.getSpanCount());
        }
        return position;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getAdapter() == null) {
            return;
        }
        int lastRow = getRow(parent.getAdapter().getItemCount() - 1, parent);
        // One Rect is reused for every child. setEmpty clears the previous child's sides before
        // the vertical divider fills them.
        Rect sides = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            sides.setEmpty();
            if (mVerticalDivider != null) {
                mVerticalDivider.getSideOffsets(sides, child, parent);
            }
            // Widened by the side offsets so that, in a grid, lines run across the gaps between
            // columns.
            int left = child.getLeft() - sides.left;
            int right = child.getRight() + sides.right;
            int row = getRow(position, parent);
            if (row == 0) {
                // Painted in the space above the first row that getItemOffsets reserved.
                c.drawRect(left, child.getTop() - mEdgePaint.getStrokeWidth(), right, child.getTop(), mEdgePaint);
            }
            if (row != lastRow) {
                // Heights here use the unrounded stroke width, so they can differ by up to half a
                // pixel from the reserved space.
                c.drawRect(left, child.getBottom(), right, child.getBottom() + mPaint.getStrokeWidth(), mPaint);
            } else if (mShowLastDivider) {
                c.drawRect(left, child.getBottom(), right, child.getBottom() + mEdgePaint.getStrokeWidth(), mEdgePaint);
            }
        }
    }

    public static class Builder {

        /**
         * A default Paint has stroke width 0, so no space is reserved and no line shows until
         * paint supplies a width.
         */
        private Paint mPaint = new Paint();
        private Paint mEdgePaint;
        private VerticalDividerItemDecoration mVerticalDivider;
        /**
         * Defaults to false, so the last row gets no bottom line unless this is enabled.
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

        public Builder verticalDivider(VerticalDividerItemDecoration verticalDivider) {
            mVerticalDivider = verticalDivider;
            return this;
        }

        public Builder showLastDivider(boolean showLastDivider) {
            mShowLastDivider = showLastDivider;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
