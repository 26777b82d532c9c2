/*
 * Shows three capture-mode labels inside an SVCaptureScroller and lets a tap on a label switch the
 * mode. Positions 0, 1 and 2 are tied to TYPE_CAPTURE, TYPE_RECORD_SHORT and TYPE_RECORD_LONG in
 * captureTypeMap. A tap calls moveToPosition, which animates the scroller's public Scroller so the
 * tapped label slides to the centre. It then reports the old and new types to the listener and
 * stores the new index both here and in the scroller. currentIndex is the shared state that the
 * scroll distance, the listener call and the visibility helpers all read.
 */
package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calsaza.uikit.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SVBottomCaptureView extends LinearLayout {
    private final String TAG = SVBottomCaptureView.class.getSimpleName();

    /**
     * Source-retention marker: lint checks that only the three TYPE_ constants are passed where
     * CaptureType is used, and nothing of it exists at runtime.
     */
    @IntDef({TYPE_CAPTURE, TYPE_RECORD_SHORT, TYPE_RECORD_LONG})
    @Retention(RetentionPolicy.SOURCE)
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public @interface CaptureType {
    }

    public static final int TYPE_CAPTURE = 10;

    /**
     * Called from moveToPosition before currentIndex changes, so typeBefore is the mode being
     * left; it is not called when the tapped label is already the selected one.
     */
    public interface OnCaptureTypeChangeListener {
        void onCaptureTypeChange(@CaptureType int typeBefore, @CaptureType int typeNow);
    }


    public static final int TYPE_RECORD_SHORT = 11;
    public static final int TYPE_RECORD_LONG = 12;

    private SVCaptureScroller captureScroller;
    private TextView captureTV;
    private TextView capture15TV;
    private TextView capture60TV;
    private Context context;
    /**
     * Keys are the positions 0 to 2 with no gaps, which the hide and show loops rely on when they
     * call get(i) for each i below size().
     */
    private SparseArray<CaptureView> captureTypeMap = new SparseArray<CaptureView>();
    /**
     * Index of the selected label; it starts at 0, matching the scroller's own initial
     * selectedIndex.
     */
    private int currentIndex = 0;
    private OnCaptureTypeChangeListener onCaptureTypeChangeListener;

    public SVBottomCaptureView(Context context) {
        this(context, null);
    }

    public SVBottomCaptureView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVBottomCaptureView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_sv_bottom_capture, this);
        captureScroller = rootView.findViewById(R.id.camera_scroller);

        captureTV = rootView.findViewById(R.id.tv_capture);
        captureTypeMap.put(0, new CaptureView(TYPE_CAPTURE, captureTV));
        captureTV.setOnClickListener((v) -> {
            moveToPosition(0);
        });

        capture15TV = rootView.findViewById(R.id.tv_capture_15);
        captureTypeMap.put(1, new CaptureView(TYPE_RECORD_SHORT, capture15TV));
        capture15TV.setOnClickListener((v) -> {
            moveToPosition(1);
        });

        capture60TV = rootView.findViewById(R.id.tv_capture_60);
        captureTypeMap.put(2, new CaptureView(TYPE_RECORD_LONG, capture60TV));
        capture60TV.setOnClickListener((v) -> {
            moveToPosition(2);
        });
    }

    /**
     * The scroll distance is the gap between the centres of the current and target children: each
     * step adds the widths of two neighbours, and the total is halved. Example, widths 80, 100 and
     * 120 moving from 0 to 2: (80+100)+(100+120)=400, halved to 200, which is the distance from
     * child 0's centre at 40 to child 2's centre at 80+100+60=240.
     */
    private void moveToPosition(int selectedIndex){
        if (this.currentIndex == selectedIndex) {
            return;
        }
        int toMoveWidth = 0;
        if (this.currentIndex > selectedIndex) {
            for (int i = this.currentIndex; i > selectedIndex; i--) {
                toMoveWidth += captureScroller.getChildAt(i).getWidth() + captureScroller.getChildAt(i - 1).getWidth();
            }
            // Halving once after summing means only the final total is rounded to a whole pixel,
            // so odd widths do not add rounding error at every step.
            toMoveWidth = Math.round(toMoveWidth / 2f);
            // Starts from the current scrollX and ends toMoveWidth before where a scroll still
            // running would end, so a tap mid-scroll still centres the label. A negative move goes
            // toward lower indexes.
            captureScroller.mScroller.startScroll(captureScroller.getScrollX(), 0, captureScroller.mScroller.getFinalX() - toMoveWidth - captureScroller.getScrollX(), 0, captureScroller.duration);
        } else {
            for (int i = this.currentIndex; i < selectedIndex; i++) {
                toMoveWidth += captureScroller.getChildAt(i).getWidth() + captureScroller.getChildAt(i + 1).getWidth();
            }
            toMoveWidth = Math.round(toMoveWidth / 2f);
            // Mirror of the branch above: the target lies at higher indexes, so the distance is
            // added to the scroller's final X instead of subtracted.
            captureScroller.mScroller.startScroll(captureScroller.getScrollX(), 0, captureScroller.mScroller.getFinalX() + toMoveWidth - captureScroller.getScrollX(), 0, captureScroller.duration);
        }

        // The listener is notified before currentIndex is overwritten so the first argument is
        // still the old type.
        if (onCaptureTypeChangeListener != null) {
            onCaptureTypeChangeListener.onCaptureTypeChange(captureTypeMap.get(currentIndex).getCaptureType(), captureTypeMap.get(selectedIndex).getCaptureType());
        }
        currentIndex = selectedIndex;
        // The scroller only records this index; its onLayout returns early once widths are cached,
        // so the visible move comes from the scroll started above, and invalidate gets
        // computeScroll running.
        captureScroller.setSelectedIndex(selectedIndex);
        captureScroller.invalidate();
    }

    public void setOnCaptureTypeChangeListener(OnCaptureTypeChangeListener onCaptureTypeChangeListener) {
        this.onCaptureTypeChangeListener = onCaptureTypeChangeListener;
    }

    /**
     * Uses INVISIBLE rather than GONE so the hidden labels keep their space.
     */
    public void hideUnselectedView() {
        for (int i = 0; i < captureTypeMap.size(); i++) {
            CaptureView captureView = captureTypeMap.get(i);
            if (i == currentIndex) {
                captureView.getView().setVisibility(VISIBLE);
            } else {
                captureView.getView().setVisibility(View.INVISIBLE);
            }
        }
    }

    public void showUnselectedView() {
        for (int i = 0; i < captureTypeMap.size(); i++) {
            CaptureView captureView = captureTypeMap.get(i);
            captureView.getView().setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the two recording labels whichever one is selected, without touching the photo label
     * or currentIndex.
     */
    public void hideVideoTypeView() {
        capture15TV.setVisibility(View.INVISIBLE);
        capture60TV.setVisibility(View.INVISIBLE);
    }

    public void showVideoTypeView() {
        capture15TV.setVisibility(View.VISIBLE);
        capture60TV.setVisibility(View.VISIBLE);
    }


    /**
     * Pairs a capture type constant with the label that selects it; there is one instance per
     * position in captureTypeMap.
     */
    class CaptureView {
        int captureType;
        TextView view;

        public CaptureView(int captureType, TextView view) {
            this.captureType = captureType;
            this.view = view;
        }

        public int getCaptureType() {
            return captureType;
        }

        public void setCaptureType(int captureType) {
            this.captureType = captureType;
        }

        public TextView getView() {
            return view;
        }

        public void setView(TextView view) {
            this.view = view;
        }
    }

}
