/*
 * A LinearLayout that inflates view_sv_beauty into itself and wires the RadioGroup's children, by
 * index, to BEAUTY_LEVELS. Only a tap posts an event. setBeauty changes the checked state alone.
 */
package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import cn.calsaza.nativeui.common.event.EventOnSelectBeauty;
import cn.calsaza.uikit.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Row of beauty levels. A tap posts EventOnSelectBeauty with the level on the default EventBus;
 * level 0 means beauty off.
 */
public class SVBeautyView extends LinearLayout {

    /**
     * The level of each button of the row, in order.
     */
    private static final int[] BEAUTY_LEVELS = {0, 20, 40, 60, 80, 100};

    private RadioGroup mBeautyRG;

    public SVBeautyView(Context context) {
        this(context, null);
    }

    public SVBeautyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVBeautyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the layout to this view, and the call returns this
        // view.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_sv_beauty, this);
        mBeautyRG = rootView.findViewById(R.id.rg_beauty);
        // Child i gets level i, so the RadioGroup must hold at least six children in level order.
        // Any extra children get no listener.
        for (int i = 0; i < BEAUTY_LEVELS.length; i++) {
            int level = BEAUTY_LEVELS[i];
            // level is a fresh local in each iteration, so each button posts its own value.
            mBeautyRG.getChildAt(i).setOnClickListener(v -> EventBus.getDefault().post(new EventOnSelectBeauty(level)));
        }
    }

    /**
     * Checks the button of the level without posting; a level not in the row checks none.
     */
    public void setBeauty(int beauty) {
        // Clearing first is what leaves nothing checked for an unknown level. check() does not
        // fire click listeners, so no event goes out.
        mBeautyRG.clearCheck();
        for (int i = 0; i < BEAUTY_LEVELS.length; i++) {
            if (BEAUTY_LEVELS[i] == beauty) {
                mBeautyRG.check(mBeautyRG.getChildAt(i).getId());
            }
        }
    }
}
