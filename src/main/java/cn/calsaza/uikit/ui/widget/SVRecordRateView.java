/*
 * Row of five playback-rate radio buttons, ordered slowest to fastest, that reports the chosen
 * rate to an OnSelectRateListener. Each button's checked listener recolours the previous and the
 * new button and maps the button id to a rate. It then remembers the button in mLastSelectCheck
 * and notifies the listener. The rates step evenly by 0.375: 0.5, 0.875, 1.25, 1.625 and 2.
 * refreshText replaces the labels with localised text and only touches the button texts.
 */
package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;

import java.util.ArrayList;
import java.util.List;

public class SVRecordRateView extends LinearLayout {
    private RadioButton mStandardCheck;
    private RadioButton mQuiteFastCheck;
    private RadioButton mFastCheck;
    private RadioButton mSlowCheck;
    private RadioButton mQuiteSlowCheck;
    /**
     * Button last reported as checked; it starts as the standard button so the first change
     * recolours that one.
     */
    private RadioButton mLastSelectCheck;

    /**
     * The default matches the standard button's rate, so the stored rate and mLastSelectCheck
     * agree before any tap.
     */
    private float mSelectRate = 1.25f;
    /**
     * Public, and also set through setOnSelectRateListener; while it is null, a selection only
     * changes the colours and the stored rate.
     */
    public OnSelectRateListener listener;
    private Context context;

    public SVRecordRateView(Context context) {
        this(context, null);
    }

    public SVRecordRateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVRecordRateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }


    private void init() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_sv_record_rate, this);
        mQuiteSlowCheck = rootView.findViewById(R.id.check_quite_slow);
        mSlowCheck = rootView.findViewById(R.id.check_slow);
        mStandardCheck = rootView.findViewById(R.id.check_normal);
        mFastCheck = rootView.findViewById(R.id.check_fast);
        mQuiteFastCheck = rootView.findViewById(R.id.check_quite_fast);
        List<RadioButton> checkList = new ArrayList<>();
        checkList.add(mQuiteSlowCheck);
        checkList.add(mSlowCheck);
        checkList.add(mStandardCheck);
        checkList.add(mFastCheck);
        checkList.add(mQuiteFastCheck);
        mLastSelectCheck = mStandardCheck;

        
        for (RadioButton radioButton : checkList) {
            radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Unchecked callbacks are ignored, so one selection change produces one
                // notification, from the newly checked button.
                if (isChecked) {
                    int id = buttonView.getId();
                    // The previous selection goes back to color_ffffff and the new one takes
                    // color_5c5c5e; if both refer to the same button, the second call wins.
                    mLastSelectCheck.setTextColor(ResourceUtils.getColor(context, R.color.color_ffffff));
                    buttonView.setTextColor(ResourceUtils.getColor(context, R.color.color_5c5c5e));

                    // Each branch matches one of the five ids in checkList, and only those buttons
                    // get this listener, so every checked callback sets a rate.
                    if (id == R.id.check_quite_slow) {
                        mSelectRate = 0.5f;
                    } else if (id == R.id.check_slow) {
                        mSelectRate = 0.875f;
                    } else if (id == R.id.check_normal) {
                        mSelectRate = 1.25f;
                    } else if (id == R.id.check_fast) {
                        mSelectRate = 1.625f;
                    } else if (id == R.id.check_quite_fast) {
                        mSelectRate = 2f;
                    }
                    mLastSelectCheck = (RadioButton) buttonView;

                    if (listener != null) {
                        listener.onSelectRate(mSelectRate);
                    }
                }
            });
        }
    }

    /**
     * 从多语言json更新文案
     */
    public void refreshText(@NonNull TextSiteConfigResp siteConfig) {
        // siteConfig must not be null; each button's label is replaced, and the rate values are
        // unaffected.
        mFastCheck.setText(siteConfig.getTextFast());
        mQuiteFastCheck.setText(siteConfig.getTextQuiteFast());
        mStandardCheck.setText(siteConfig.getTextStandard());
        mSlowCheck.setText(siteConfig.getTextSlow());
        mQuiteSlowCheck.setText(siteConfig.getTextQuiteSlow());
    }

    public interface OnSelectRateListener {
        void onSelectRate(float rate);
    }

    public void setOnSelectRateListener(OnSelectRateListener listener) {
        this.listener = listener;
    }
}
