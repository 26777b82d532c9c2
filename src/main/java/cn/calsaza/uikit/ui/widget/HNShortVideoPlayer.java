/*
 * A JzvdStd player with separate start, pause and resume calls for paging through a list. pause
 * and resume act only from the matching state and only when a media interface exists. They then
 * call the base class's state handlers so the controls follow.
 */
package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * 短视频列表的播放器：列表滑到哪一页就播放哪一页，随页面暂停和继续
 */
public class HNShortVideoPlayer extends JzvdStd {

    public HNShortVideoPlayer(Context context) {
        super(context);
    }

    public HNShortVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 直接开始播放 setUp 给的地址，不弹移动网络提示
     */
    public void initAndStartVideo() {
        startVideo();
    }

    public void pause() {
        // Every other state is a no-op, e.g. while preparing or when already paused.
        if (state != STATE_PLAYING || mediaInterface == null) {
            return;
        }
        mediaInterface.pause();
        onStatePause();
    }

    public void resume() {
        // Only a paused player resumes; calling this while playing or preparing does nothing.
        if (state != STATE_PAUSE || mediaInterface == null) {
            return;
        }
        mediaInterface.start();
        onStatePlaying();
    }
}
