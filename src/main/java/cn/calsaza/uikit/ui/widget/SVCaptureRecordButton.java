/*
 * Capture button with two alternative faces, a photo layout and a recording layout, and only one
 * of them is shown at a time through the two show methods. Each face has an outer ring image that
 * is animated separately. The photo ring uses a property Animator inflated on every call. The
 * recording ring uses a view Animation loaded once in init and reused until cancelled.
 */
package cn.calsaza.uikit.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.calsaza.uikit.R;

public class SVCaptureRecordButton extends LinearLayout {

    private ImageView mCaptureOutRingIV;
    private FrameLayout mCaptureLayout;
    private ImageView mCaptureRecordOutRingIV;
    private FrameLayout mCaptureRecordLayout;
    private Context context;
    /**
     * Loaded once and shared by animateCaptureRecord and stopCaptureRecordAnimation, so cancel
     * acts on the same instance that was started.
     */
    private Animation captureRecordAnimation;

    public SVCaptureRecordButton(Context context) {
        this(context, null);
    }

    public SVCaptureRecordButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVCaptureRecordButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_sv_capture_record, this);
        mCaptureOutRingIV = rootView.findViewById(R.id.iv_capture_out);
        mCaptureLayout = rootView.findViewById(R.id.layout_capture);

        mCaptureRecordOutRingIV = rootView.findViewById(R.id.iv_capture_record_out);
        mCaptureRecordLayout = rootView.findViewById(R.id.layout_capture_record);
        captureRecordAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_sv_capture_record_button);
    }


    public void showCaptureButton() {
        this.mCaptureLayout.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE removes the other face from layout as well as from drawing.
        this.mCaptureRecordLayout.setVisibility(View.GONE);
    }

    public void showCaptureRecordButton() {
        this.mCaptureRecordLayout.setVisibility(View.VISIBLE);
        this.mCaptureLayout.setVisibility(View.GONE);
    }

    public void animateCapture()  {
        // A new Animator is inflated on every call, so repeated taps each start their own
        // animation on the ring instead of restarting one shared instance.
        Animator animator = AnimatorInflater.loadAnimator(context, R.animator.animator_sv_capture_photo);
        animator.setTarget(mCaptureOutRingIV);
        animator.start();
    }

    public void animateCaptureRecord() {
        mCaptureRecordOutRingIV.startAnimation(captureRecordAnimation);
    }

    public void stopCaptureRecordAnimation() {
        // Cancels the shared Animation that animateCaptureRecord started on the recording ring.
        captureRecordAnimation.cancel();
    }


}
