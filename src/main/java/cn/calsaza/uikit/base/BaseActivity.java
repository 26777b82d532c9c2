/*
 * Base for the app's screens, adding typed view lookup, status bar height, a left-edge swipe that
 * closes the screen, and a share dialog. The swipe works by watching every touch in
 * dispatchTouchEvent before child views see it, keeping only the start x of a qualifying press
 * between events.
 */
package cn.calsaza.uikit.base;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import cn.calsaza.business.model.ShareInfoModel;
import cn.calsaza.uikit.ui.share.ShareDialogFragment;

/**
 * 页面基类：查找 View、状态栏高度、左边缘右滑关闭、分享
 */
public class BaseActivity extends FragmentActivity {

    private static final int SWIPE_EDGE_DP = 20;
    private static final int SWIPE_DISTANCE_DP = 100;

    private boolean mSwipeBackEnable = true;
    /**
     * Start x of a press that began in the edge strip, or -1 when the current press did not.
     */
    private float mSwipeStartX = -1;

    public <T extends View> T getView(int id) {
        return findViewById(id);
    }

    public int getStatusBarHeight() {
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform dimension is not found.
        return resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
    }

    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
    }

    /**
     * 子类在自己的 onCreate 中调用，基类不调用
     */
    protected void initData() {
    }

    public void openShare(String title, String summary, String url, String imageUrl) {
        ShareDialogFragment.newInstance(new ShareInfoModel(title, summary, url, imageUrl))
                .show(getSupportFragmentManager(), ShareDialogFragment.class.getSimpleName());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mSwipeBackEnable) {
            float density = getResources().getDisplayMetrics().density;
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // With density 3 the strip is 60 px: a press at x 40 is kept, while a press at x
                // 100 stores -1 and can't close the screen.
                mSwipeStartX = ev.getX() <= SWIPE_EDGE_DP * density ? ev.getX() : -1;
            } else if (ev.getAction() == MotionEvent.ACTION_UP && mSwipeStartX >= 0
                    && ev.getX() - mSwipeStartX >= SWIPE_DISTANCE_DP * density) {
                // Continuing the example, a release at x 350 has moved 310 px, at least the 300 px
                // needed, so the screen finishes and the release is consumed instead of reaching
                // child views.
                mSwipeStartX = -1;
                finish();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
