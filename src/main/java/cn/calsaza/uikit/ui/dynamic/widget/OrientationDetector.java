/*
 * Extends the platform orientation listener: each sensor callback stores the latest angle, then
 * notifies an optional listener with no arguments, which reads the angle back through
 * getOrientation. Callbacks arrive only after the inherited enable() is called.
 */
package cn.calsaza.uikit.ui.dynamic.widget;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationDetector extends OrientationEventListener {
    private OrientationChangedListener listener;

    /**
     * 监听传感器状态
     */
    public interface OrientationChangedListener {
        void onOrientationChanged();
    }

    public void setOrientationChangedListener(OrientationChangedListener orientationChangedListener){
        this.listener = orientationChangedListener;
    }

    public OrientationDetector(Context context) {
        super(context);
    }

    /**
     * Degrees from 0 to 359, or ORIENTATION_UNKNOWN when the device lies flat; it stays 0 until
     * the first callback.
     */
    private int orientation;

    @Override
    public void onOrientationChanged(int orientation) {
        this.orientation = orientation;
        if (listener != null) {
            listener.onOrientationChanged();
        }

    }

    public int getOrientation() {
        return orientation;
    }
}
