/*
 * Launcher screen wiring one button to each public entry of the media screens: short video
 * playback, album selection and recording, each for dating or circle, plus auth video recording.
 * Every click starts the target screen directly with fixed arguments.
 */
package cn.calsaza.uikit;

import android.os.Bundle;

import cn.calsaza.uikit.base.BaseActivity;
import cn.calsaza.uikit.ui.dynamic.ShortVideoRecordActivity;
import cn.calsaza.uikit.ui.friendcircle.AlbumSelectActivity;
import cn.calsaza.uikit.ui.friendcircle.ShortVideoActivity;

/**
 * 入口页：每个按钮打开一个对外入口
 */
public class MainActivity extends BaseActivity {

    /**
     * Id handed to ShortVideoActivity as the first video to open.
     */
    private static final String FIRST_VIDEO_ID = "101";
    /**
     * Selection cap passed to both album entries.
     */
    private static final int MAX_IMAGE = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Swipe-back is off here, so an edge swipe can't close the root screen.
        setSwipeBackEnable(false);
        getView(R.id.btn_short_video).setOnClickListener(v -> ShortVideoActivity.open(this, FIRST_VIDEO_ID));
        getView(R.id.btn_album_dating).setOnClickListener(v -> AlbumSelectActivity.openDating(this, true, true, MAX_IMAGE));
        getView(R.id.btn_album_circle).setOnClickListener(v -> AlbumSelectActivity.openCircle(this, true, true, MAX_IMAGE));
        getView(R.id.btn_record_dating).setOnClickListener(v -> ShortVideoRecordActivity.openDating(this, true, true));
        getView(R.id.btn_record_circle).setOnClickListener(v -> ShortVideoRecordActivity.openCircle(this, true, true));
        getView(R.id.btn_record_auth).setOnClickListener(v -> ShortVideoRecordActivity.openAuthVideo(this));
    }
}
