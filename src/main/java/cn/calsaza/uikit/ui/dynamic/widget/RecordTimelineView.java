/*
 * Recording progress bar driven entirely by its fields. The caller pushes the growing length of
 * the current part with setDuration, moves it into the finished list with clipComplete and drops
 * the newest finished part with deleteLast. Each change invalidates, and onDraw redraws everything
 * from those fields. Durations, minimum and maximum share one unit, and every length is scaled by
 * width / max. The gradient shader is built lazily in onDraw and cleared by setColor and
 * onSizeChanged, so it always matches the current colours and width.
 */
package cn.calsaza.uikit.ui.dynamic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cn.calsaza.function.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Recording progress bar. Each finished part and the part being recorded are drawn in proportion to
 * the maximum duration, with a divider after each finished part and a mark at the minimum duration.
 */
public class RecordTimelineView extends View {

    /**
     * Finished parts in recording order, drawn left to right.
     */
    private final List<Integer> mClipDurationList = new ArrayList<>();
    private int mDuration;
    private int mMinDuration;
    /**
     * Starts at 1 and is clamped to at least 1 in setMaxDuration, so the divisions in onDraw never
     * divide by zero.
     */
    private int mMaxDuration = 1;

    /**
     * Empty until setColor is called. While empty no shader is built, and parts are drawn with the
     * paint's own colour.
     */
    private int[] mDurationColors = new int[0];
    private final Paint mDurationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOffsetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RecordTimelineView(Context context) {
        this(context, null);
    }

    public RecordTimelineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param durationColors     gradient of the parts, as colour values
     * @param offsetColorRes     colour resource of the divider between parts
     * @param minColorRes        colour resource of the minimum-duration mark
     * @param backgroundColorRes colour resource of the background
     */
    public void setColor(int[] durationColors, int offsetColorRes, int minColorRes, int backgroundColorRes) {
        mDurationColors = durationColors;
        mOffsetPaint.setColor(ResourceUtils.getColor(getContext(), offsetColorRes));
        mMinPaint.setColor(ResourceUtils.getColor(getContext(), minColorRes));
        mBackgroundPaint.setColor(ResourceUtils.getColor(getContext(), backgroundColorRes));
        // Clearing the shader makes the next onDraw build the gradient from the new colours.
        mDurationPaint.setShader(null);
        invalidate();
    }

    public void setMinDuration(int minDuration) {
        mMinDuration = minDuration;
        invalidate();
    }

    public void setMaxDuration(int maxDuration) {
        mMaxDuration = Math.max(maxDuration, 1);
        invalidate();
    }

    /**
     * Length of the part being recorded.
     */
    public void setDuration(int duration) {
        mDuration = duration;
        invalidate();
    }

    /**
     * The current part is finished and joins the finished parts.
     */
    public void clipComplete() {
        // The current length is added as it stands, so a zero duration adds a zero-width part
        // whose divider also has zero width.
        mClipDurationList.add(mDuration);
        mDuration = 0;
        invalidate();
    }

    public void deleteLast() {
        // An empty list is left as it is, but the current part is reset either way.
        if (!mClipDurationList.isEmpty()) {
            mClipDurationList.remove(mClipDurationList.size() - 1);
        }
        mDuration = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, mBackgroundPaint);
        // The shader is built only when it is missing, colours are set and the width is known. The
        // gradient spans the whole width, so each part shows the slice of the gradient at its own
        // position.
        if (mDurationPaint.getShader() == null && mDurationColors.length > 0 && width > 0) {
            // LinearGradient needs at least two colours, so a single colour is doubled into a flat
            // gradient.
            int[] colors = mDurationColors.length > 1 ? mDurationColors : new int[]{mDurationColors[0], mDurationColors[0]};
            mDurationPaint.setShader(new LinearGradient(0, 0, width, 0, colors, null, Shader.TileMode.CLAMP));
        }
        // Dividers and the minimum mark are half the view height wide, e.g. 8 px tall gives 4 px.
        float offsetWidth = height / 2f;
        float left = 0;
        for (int clipDuration : mClipDurationList) {
            // Example: width 300 and max 15000 make a 5000 part 100 px wide, so parts of 5000 and
            // 3000 end at 100 and 160.
            float right = left + (float) clipDuration * width / mMaxDuration;
            canvas.drawRect(left, 0, right, height, mDurationPaint);
            // The divider covers the last offsetWidth pixels inside the part. Math.max stops a
            // part narrower than the divider from painting past its own left edge.
            canvas.drawRect(Math.max(right - offsetWidth, left), 0, right, height, mOffsetPaint);
            left = right;
        }
        if (mDuration > 0) {
            // The current part starts where the finished parts end and uses the same gradient.
            canvas.drawRect(left, 0, left + (float) mDuration * width / mMaxDuration, height, mDurationPaint);
        }
        if (mMinDuration > 0) {
            // The mark starts at the minimum's x and extends offsetWidth to the right. With the
            // numbers above, a minimum of 3000 puts it at 60 px.
            float minX = (float) mMinDuration * width / mMaxDuration;
            canvas.drawRect(minX, 0, minX + offsetWidth, height, mMinPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient was sized to the old width, so it is dropped and onDraw rebuilds it.
        mDurationPaint.setShader(null);
    }
}
