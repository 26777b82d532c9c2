/*
 * Runs a camera screen that either takes one photo or records a video in several parts through the
 * Aliyun recorder, with beauty, filter, flash, camera-switch and speed controls. The static open
 * helpers start it for a result, using the page type as the request code, and onCreate then reads
 * the extras, wires the views and builds the recorder. The recorder's RecordCallback drives the
 * timeline, the duration label, the max-length state and the photo result, which reaches the
 * screen through a message on the handler. The filter and beauty panels and part deletion report
 * back as EventBus events handled on the main thread. The finish buttons then hand the photo or
 * video on, and where it goes depends on the page type: an upload for auth, the publish screen for
 * dating, or a result intent for circle.
 */
package cn.calsaza.uikit.ui.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.function.util.CommonUtil;
import cn.calsaza.function.util.Logger;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.event.EventOnSelectBeauty;
import cn.calsaza.nativeui.common.event.EventOnSelectFilter;
import cn.calsaza.nativeui.common.event.EventOnShortVideoDialogCancel;
import cn.calsaza.nativeui.common.handler.HNWeakHandler;
import cn.calsaza.nativeui.helper.FileKit;
import cn.calsaza.nativeui.realm.HNUserInfo;
import cn.calsaza.nativeui.server.client.HNClientFactory;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseActivity;
import cn.calsaza.uikit.common.event.EventOnDeleteVideoPart;
import cn.calsaza.uikit.model.Album;
import cn.calsaza.uikit.model.PublishAlbum;
import cn.calsaza.uikit.ui.dynamic.dialog.DeletePartVideoActivity;
import cn.calsaza.uikit.ui.dynamic.dialog.ExitVideoDialogFragment;
import cn.calsaza.uikit.ui.dynamic.dialog.ProgressHintDialogFragment;
import cn.calsaza.uikit.ui.dynamic.helper.AlbumUtils;
import cn.calsaza.uikit.ui.dynamic.helper.CopyAliAssetsTask;
import cn.calsaza.uikit.ui.dynamic.widget.OrientationDetector;
import cn.calsaza.uikit.ui.dynamic.widget.RecordTimelineView;
import cn.calsaza.uikit.ui.dynamic.widget.ShortVideoGLSurfaceView;
import cn.calsaza.uikit.ui.friendcircle.AlbumSelectActivity;
import cn.calsaza.uikit.ui.widget.SVBeautyView;
import cn.calsaza.uikit.ui.widget.SVBottomCaptureView;
import cn.calsaza.uikit.ui.widget.SVCaptureRecordButton;
import cn.calsaza.uikit.ui.widget.SVFilterView;
import cn.calsaza.uikit.ui.widget.SVRecordRateView;

import com.aliyun.common.utils.StorageUtils;
import com.aliyun.recorder.AliyunRecorderCreator;
import com.aliyun.recorder.supply.AliyunIClipManager;
import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.recorder.supply.RecordCallback;
import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.effect.EffectFilter;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;
import com.aliyun.struct.recorder.MediaInfo;
import com.google.gson.Gson;
import com.qu.preview.callback.OnFrameCallBack;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShortVideoRecordActivity extends BaseActivity {

    /**
     * Keys of the result intent returned to a circle-page caller: the list of captured paths,
     * whether it is a video, and the video length in whole seconds.
     */
    public static final String EXTRA_CIRCLE_PATH_LIST = "ShortVideoRecordActivity.circlePathList";
    public static final String EXTRA_CIRCLE_IS_VIDEO = "ShortVideoRecordActivity.circleIsVideo";
    public static final String EXTRA_CIRCLE_VIDEO_DURATION = "ShortVideoRecordActivity.circleVideoDuration";

    /**
     * Keys read back in initData. A missing extra falls back to both capture kinds being allowed
     * and the dating page.
     */
    private static final String EXTRA_IS_PHOTO_CAPTURE = "ShortVideoRecordActivity.isPhotoCapture";
    private static final String EXTRA_IS_VIDEO_CAPTURE = "ShortVideoRecordActivity.isVideoCapture";
    private static final String EXTRA_PAGE_TYPE = "ShortVideoRecordActivity.pageType";
    /**
     * Page types. open also passes the page type as the request code, which is why
     * onActivityResult compares the request code with TYPE_CIRCLE.
     */
    public static final int TYPE_AUTH = 0x01;
    public static final int TYPE_DATING = 0x02;
    public static final int TYPE_CIRCLE = 0x03;

    /**
     * Marker annotation kept only in source and limited to the library group; it names no values
     * of its own.
     */
    @Retention(RetentionPolicy.SOURCE)
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public @interface PageType{}

    /**
     * Prefix for the Logger lines written in onFinish and onDeleteVideoPart.
     */
    final String TAG = ShortVideoRecordActivity.class.getSimpleName();
    // 视频最短时长
    private final int VIDEO_MIN_DURATION = 0;
    // 是否正在录制中
    boolean mIsInRecord = false;
    /**
     * Set to this in onCreate so that anonymous callbacks and lambdas can reach the activity where
     * their own this refers to the callback.
     */
    private Activity mActivity;

    /* ********************************** 控件 START **************************************/
    // 关闭按钮
    private ImageView mCloseIV;
    // 美颜
    private int mBeauty = 0;

    //==============滤镜面板==============
    private static final int MSG_PHOTO_CAPTURE_OK = 201;


    /**
     * 滤镜显示面板
     * 滤镜路径
     */
    private SVFilterView mFilterView;
    /**
     * Alias of the last chosen filter, or empty for none. It is passed to the filter panel each
     * time the panel opens, and it is applied again once the asset copy finishes.
     */
    private String mFilterAlias = "";

    /**
     * 闪光灯
     */
    private final VideoQuality mQualityMode = VideoQuality.SSD;
    /**
     * Local record of the flash state. operateFlash toggles by comparing against it, so it must
     * change together with every setLight call.
     */
    private FlashType mFlashType = FlashType.OFF;
    /**
     * 视频时长、总时长、最短时长
     */
    private int mVideoMaxDuration = 1000 * 15;
    /**
     * 到达最大时长
     */
    boolean mIsOnMaxDuration = false;
    /**
     * 视频录制部分
     */
    // 是否暂停
    private boolean mIsPhotoCapturePause = false;
    /**
     * True while no segment is being recorded. It starts true, so the first press of the record
     * button starts a segment, and onProgress ignores updates while it is set.
     */
    boolean mIsVideoPause = true;

    /**
     * 阿里短视频SDK视频拍摄页面视图
     */
    AliyunIRecorder mRecorder;
    /**
     * Part manager taken from the recorder in initAliVideoSDK. It is null before that, which is
     * why the capture-type listener checks it.
     */
    private AliyunIClipManager mClipManager;
    /**
     * Mirrors the active camera. switchCamera flips it together with recorder.switchCamera, and
     * getPictureRotation and operateFlash read it.
     */
    private CameraType mCameraType;

    private OrientationDetector mOrientationDetector;
    /**
     * Last rotation sent to the recorder by the orientation listener.
     */
    private int rotation;

    /**
     * Labels for the camera-switch button. They start from string resources, refreshText may
     * replace them with server text, and the button shows one of them after each switch.
     */
    private String mBackCameraModel;
    private String mFrontCameraModel;

    /**
     * Capture kinds allowed by the caller. initView hides the video modes when video is off, and
     * hides the photo label and jumps to 15 s mode when photo is off.
     */
    private boolean mIsPhotoCapture = true;
    private boolean mIsVideoCapture = true;

    /**
     * 视频资源文件夹
     */
    private String mVideoAssetsPath;

    /**
     * Static, so each onCreate replaces it with a handler bound to the new instance.
     * letViewBottomOut and the photo callback post through it, and onDestroy clears its queue.
     */
    private static ShortVideoRecordHandler mHandler;

    // 10：拍照，11：15秒视频，12：60秒视频
    private int mSelectCaptureType = SVBottomCaptureView.TYPE_CAPTURE;

    /**
     * Selects where the finished photo or video goes in the confirm and finish handlers.
     */
    private int mPageType = TYPE_DATING;

    /* ********************************** 控件 END **************************************/
    //打开拍摄
    public static void openCircle(Activity activity, boolean isVideoCapture, boolean isPhotoCapture){
        // Entry for the circle page; its result comes back in the caller's onActivityResult under
        // request code TYPE_CIRCLE.
        open(activity, isVideoCapture, isPhotoCapture, TYPE_CIRCLE);
    }
    public static void openDating(Activity activity, boolean isVideoCapture, boolean isPhotoCapture){
        open(activity, isVideoCapture, isPhotoCapture, TYPE_DATING);
    }
    /**
     * Video-only entry for the auth page. initView then hides the photo label and selects 15 s
     * mode.
     */
    public static void openAuthVideo(Activity activity){
        open(activity, true, false, TYPE_AUTH);
    }
    /**
     * Does nothing for a null activity. REORDER_TO_FRONT brings an already running instance
     * forward instead of stacking a new one, and the page type doubles as the request code.
     */
    private static void open(Activity activity, boolean isVideoCapture, boolean isPhotoCapture, int pageType){
        if(activity == null){
            return;
        }
        Intent intent = new Intent(activity, ShortVideoRecordActivity.class);
        intent.putExtra(EXTRA_IS_PHOTO_CAPTURE, isPhotoCapture);
        intent.putExtra(EXTRA_IS_VIDEO_CAPTURE, isVideoCapture);
        intent.putExtra(EXTRA_PAGE_TYPE, pageType);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivityForResult(intent, pageType);
    }

    /**
     * The order of steps matters. The handler must exist before views can be animated out,
     * initView must create the views before refreshText sets their texts, and initAliVideoSDK
     * needs the surface view and sets up the clip manager used by the mode switches.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_short_video_record);
        mFrontCameraModel = getString(R.string.front_camera);
        mBackCameraModel = getString(R.string.back_camera);
        mHandler = new ShortVideoRecordHandler(getMainLooper(), this);
        initData();
        initOrientationDetector();
        initView();
        refreshText();
        initAliVideoSDK();
        mShortVideoSurface.setVisibility(View.VISIBLE);
    }

    /**
     * While a taken photo waits for retry or confirm, preview stays stopped so that returning to
     * the screen does not bring back the live camera. Otherwise preview restarts on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        //启动预览
        if(mIsPhotoCapturePause){
            mRecorder.stopPreview();
        }else {
            mRecorder.startPreview();
        }
        if (mOrientationDetector != null && mOrientationDetector.canDetectOrientation()) {
            mOrientationDetector.enable();
        }
    }

    /**
     * Leaving the screen ends any open segment. If a segment was being recorded at that point
     * (neither pause flag set), the finish and delete buttons are hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        // 结束录制画面
        mRecorder.stopRecording();
        // 停止预览
        mRecorder.stopPreview();
        if (mOrientationDetector != null) {
            mOrientationDetector.disable();
        }
        if(!mIsPhotoCapturePause && !mIsVideoPause){
            mVideoOKIV.setVisibility(View.GONE);
            mDeleteBackIV.setVisibility(View.GONE);
        }
    }

    /**
     * Cleanup order: stop receiving events, drop queued handler work so that delayed hides and the
     * photo message cannot touch torn-down views, cancel an open recording, delete all parts, stop
     * and destroy the recorder, disconnect the media scanner, then release the recorder instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        if (mIsInRecord) {
            mRecorder.cancelRecording();
            mIsInRecord = false;
        }

        mShortVideoSurface.setVisibility(View.INVISIBLE);
        if (mOrientationDetector != null) {
            mOrientationDetector.setOrientationChangedListener(null);
            mOrientationDetector.disable();
        }

        if (mRecorder != null) {
            mRecorder.getClipManager().deleteAllPart();
        }
        mRecorder.stopRecording();
        mRecorder.stopPreview();
        // 释放资源
        mRecorder.destroy();
        msc.disconnect();
        // 释放录制实例
        AliyunRecorderCreator.destroyRecorderInstance();
        if(!TextUtils.isEmpty(mPhotoCapturePath)){
            mPhotoCapturePath = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A down touch outside both panels, their toggle buttons and the close button closes the
        // panels. The cancel event then restores the bottom controls in
        // onFilterAndBeautyDialogDismiss. The touch is still passed on afterwards.
        if (mFilterView.getVisibility() == View.VISIBLE || mBeautyView.getVisibility() == View.VISIBLE) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                getCurrentFocus();
                Rect closeRect = new Rect();
                mCloseIV.getGlobalVisibleRect(closeRect);
                Rect beautyButtonRect = new Rect();
                mBeautyTV.getGlobalVisibleRect(beautyButtonRect);
                Rect filterButtonRect = new Rect();
                mFilterTV.getGlobalVisibleRect(filterButtonRect);
                
                Rect beautyPanelRect = new Rect();
                mBeautyView.getGlobalVisibleRect(beautyPanelRect);
                Rect filterPanelRect = new Rect();
                mFilterView.getGlobalVisibleRect(filterPanelRect);
                // The rectangles come from getGlobalVisibleRect and are tested against the raw
                // coordinates of the down event.
                if (!closeRect.contains((int) event.getRawX(), (int) event.getRawY())
                        && !beautyButtonRect.contains((int) event.getRawX(), (int) event.getRawY())
                        && !filterButtonRect.contains((int) event.getRawX(), (int) event.getRawY())
                        && !beautyPanelRect.contains((int) event.getRawX(), (int) event.getRawY())
                        && !filterPanelRect.contains((int) event.getRawX(), (int) event.getRawY())) {

                    // The filter panel also gets setVisible(GONE) on top of the slide-out, as in
                    // the beauty button handler, while the beauty panel is hidden only by the
                    // delayed GONE of letViewBottomOut.
                    letViewBottomOut(mFilterView);
                    mFilterView.setVisible(View.GONE);
                    letViewBottomOut(mBeautyView);
                    EventBus.getDefault().post(new EventOnShortVideoDialogCancel());
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * A null intent leaves the field defaults in place: photo and video allowed, dating page.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        if(intent == null){
            return;
        }
        mIsPhotoCapture = intent.getBooleanExtra(EXTRA_IS_PHOTO_CAPTURE, true);
        mIsVideoCapture = intent.getBooleanExtra(EXTRA_IS_VIDEO_CAPTURE, true);
        mPageType = intent.getIntExtra(EXTRA_PAGE_TYPE, TYPE_DATING);
    }

    private void initView() {
        mRootLayout = getView(R.id.layout_root);
        mCloseIV = getView(R.id.iv_close);
        mCloseIV.setOnClickListener(v -> {
            /**
             *  在没有录过视频的情况下，点击退出，直接退出
             *  已经录制的，想退的话，不保存本次录制的视频
             */
            //切分片段数量
            int partCount = mRecorder.getClipManager().getPartCount();
            if(partCount < 1){
                finish();
                return;
            }
            ExitVideoDialogFragment fragment = ExitVideoDialogFragment.newInstance();
            fragment.setOnClickExitVideoListener(new ExitVideoDialogFragment.OnClickExitVideoListener() {
                @Override
                public void onClickContinueRecord() {
                    //取消
                    fragment.dismiss();
                }

                @Override
                public void onClickExit() {
                    fragment.dismiss();
                    finish();
                }
            });
            fragment.show(getSupportFragmentManager(), "");
        });

        mFilterView = getView(R.id.filter_view);
        mFilterTV = getView(R.id.tv_filter);
        // Hides the bottom controls that fit the current mode (the rate view as well in video
        // modes) so that the panel can slide in. onFilterAndBeautyDialogDismiss brings them back.
        // An open beauty panel is slid out.
        mFilterTV.setOnClickListener(v -> {
            switch (mSelectCaptureType){
                case SVBottomCaptureView.TYPE_CAPTURE:
                    mCaptureRecordButton.setVisibility(View.GONE);
                    mUploadAlbumFileTV.setVisibility(View.GONE);
                    mBottomCaptureView.setVisibility(View.GONE);
                    break;
                case SVBottomCaptureView.TYPE_RECORD_SHORT:
                case SVBottomCaptureView.TYPE_RECORD_LONG:
                    mCaptureRecordButton.setVisibility(View.GONE);
                    mUploadAlbumFileTV.setVisibility(View.GONE);
                    mBottomCaptureView.setVisibility(View.GONE);
                    mRecordRateView.setVisibility(View.GONE);
                    break;
            }
            mFilterView.setFilterAlias(mFilterAlias);
            letViewBottomIn(mFilterView);
            mFilterView.setVisible(View.VISIBLE);
            if (mBeautyView.getVisibility() == View.VISIBLE) {
                letViewBottomOut(mBeautyView);
            }
        });
        mBeautyView = getView(R.id.beauty_view);
        mBeautyTV = getView(R.id.tv_beauty);
        // Opening the panel switches beauty on again at the stored level, even when the last
        // choice was 0. An open filter panel is closed.
        mBeautyTV.setOnClickListener(v -> {
            switch (mSelectCaptureType){
                case SVBottomCaptureView.TYPE_CAPTURE:
                    mCaptureRecordButton.setVisibility(View.GONE);
                    mUploadAlbumFileTV.setVisibility(View.GONE);
                    mBottomCaptureView.setVisibility(View.GONE);
                    break;
                case SVBottomCaptureView.TYPE_RECORD_SHORT:
                case SVBottomCaptureView.TYPE_RECORD_LONG:
                    mCaptureRecordButton.setVisibility(View.GONE);
                    mUploadAlbumFileTV.setVisibility(View.GONE);
                    mBottomCaptureView.setVisibility(View.GONE);
                    mRecordRateView.setVisibility(View.GONE);
                    break;
            }
            turnOnBeauty(true);
            mBeautyView.setBeauty(mBeauty);
            letViewBottomIn(mBeautyView);
            if (mFilterView.getVisibility() == View.VISIBLE) {
                letViewBottomOut(mFilterView);
                mFilterView.setVisible(View.GONE);
            }
        });


        // 闪光灯
        mFlashCTV = getView(R.id.ctv_flash);
        // Flash starts hidden and disabled. switchCamera shows and enables it only after a switch
        // to the back camera.
        mFlashCTV.setEnabled(false);
        mFlashCTV.setVisibility(View.INVISIBLE);
        mFlashCTV.setOnClickListener(v -> operateFlash());

        mSwitchCameraTV = getView(R.id.tv_switch_camera);
        mSwitchCameraTV.setOnClickListener(v -> {
            // 切换摄像头
            switchCamera();
        });
        mUploadAlbumFileTV = getView(R.id.tv_upload_album_file);
        // Only the circle page uses openCircle; every other page, auth included, uses the dating
        // variant.
        mUploadAlbumFileTV.setOnClickListener(v -> {
            // 跳转去选项媒体界面
            if(mPageType != TYPE_CIRCLE){
                AlbumSelectActivity.openDating(this, true, true, 9);
            }else {
                AlbumSelectActivity.openCircle(this, true, true, 9);
            }
        });
        mCaptureRetryLayout = getView(R.id.layout_capture_retry);
        // Undoes everything the photo press disabled, deletes the saved photo file through
        // AlbumUtils, clears the pause flag so onResume no longer blocks preview, and restarts
        // preview.
        mCaptureRetryLayout.setOnClickListener(v -> {
            mCaptureRetryLayout.setVisibility(View.GONE);
            mCaptureConfirmTV.setVisibility(View.GONE);
            mFlashCTV.setEnabled(true);
            mSwitchCameraTV.setEnabled(true);
            mBeautyTV.setEnabled(true);
            mFilterTV.setEnabled(true);
            mCaptureRecordButton.setEnabled(true);
            mCaptureRecordButton.setVisibility(View.VISIBLE);
            mUploadAlbumFileTV.setVisibility(View.VISIBLE);
            mUploadAlbumFileTV.setEnabled(true);
            mBottomCaptureView.setVisibility(View.VISIBLE);
            AlbumUtils.deleteAlbum(mActivity, mPhotoCapturePath);
            mIsPhotoCapturePause = false;
            mRecorder.startPreview();
        });
        mCaptureRetryTV = getView(R.id.tv_capture_retry);
        mCaptureConfirmTV = getView(R.id.tv_capture_confirm);
        // If onPictureBack has not yet stored a path, only a loading hint is shown and the screen
        // stays. Circle returns the single path with is-video false, and dating opens the publish
        // screen with the photo. The auth page has no case here.
        mCaptureConfirmTV.setOnClickListener(v -> {
            mIsPhotoCapturePause = false;
            if(TextUtils.isEmpty(mPhotoCapturePath)){
                ProgressHintDialogFragment.newInstance().showInLoading(this);
                return;
            }
            switch (mPageType) {
                case TYPE_CIRCLE:
                    //拍照片，返回到朋友圈
                    Intent intent = new Intent();
                    ArrayList<String> pathList = new ArrayList<>();
                    pathList.add(mPhotoCapturePath);
                    intent.putStringArrayListExtra(EXTRA_CIRCLE_PATH_LIST, pathList);
                    intent.putExtra(EXTRA_CIRCLE_IS_VIDEO, false);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case TYPE_DATING:
                    //跳转去搭子动态编辑
                    ProgressHintDialogFragment.newInstance().showInLoading(this);
                    Album album = new Album();
                    album.setPath(mPhotoCapturePath);
                    album.setType(2);
                    List<PublishAlbum> albumList = new ArrayList<>();
                    albumList.add(new PublishAlbum(100, album));
                    PublishAlbumActivity.openWithPhoto(this, albumList);
                    mActivity.finish();
                    break;
            }
        });



        // 录制视频产生的时长和最短时长
        mRecordRateView = getView(R.id.view_record_rate);
        // Each speed picked in the rate view goes straight to recorder.setRate and applies to
        // segments recorded afterwards.
        mRecordRateView.setOnSelectRateListener(this::setRecordRate);

        // 录制键
        mCaptureRecordButton = getView(R.id.button_capture_record);
        // In photo mode every control is disabled until retry or confirm, and the result arrives
        // in onPictureBack. In video mode each press toggles: a running segment is stopped and the
        // delete and finish buttons appear, otherwise a new segment starts unless the maximum
        // length was already reached.
        mCaptureRecordButton.setOnClickListener(v -> {
            if(SVBottomCaptureView.TYPE_CAPTURE == mSelectCaptureType){
                //如果是拍照
                mFlashCTV.setEnabled(false);
                mSwitchCameraTV.setEnabled(false);
                mBeautyTV.setEnabled(false);
                mFilterTV.setEnabled(false);
                mCaptureRecordButton.setEnabled(false);
                mUploadAlbumFileTV.setVisibility(View.INVISIBLE);
                mUploadAlbumFileTV.setEnabled(false);
                mBottomCaptureView.setVisibility(View.INVISIBLE);
                mCaptureRecordButton.animateCapture();
                mRecorder.takePhoto(true);
            }else {
                //如果是录像
                if (!mIsVideoPause) {
                    mIsVideoPause = true;//暂停录制
                    pauseRecordVideo();
                    hideRecordDuration(true, 0);
                    mTopToolLayout.setVisibility(View.VISIBLE);
                    mRecordRateView.setVisibility(View.VISIBLE);
                    mFilterTV.setVisibility(View.VISIBLE);
                    mDeleteBackIV.setVisibility(View.VISIBLE);
                    mDeleteBackIV.setEnabled(true);
                    mVideoOKIV.setVisibility(View.VISIBLE);
                    mVideoOKIV.setEnabled(true);
                    mUploadAlbumFileTV.setVisibility(View.INVISIBLE);
                    mUploadAlbumFileTV.setEnabled(false);
                    mBottomCaptureView.setVisibility(View.VISIBLE);
                    mBottomCaptureView.hideUnselectedView();
                    mCaptureRecordButton.stopCaptureRecordAnimation();
                } else {
                    // This flag is set by onMaxDuration and cleared only by deleting a part or by
                    // pressing finish.
                    if(mIsOnMaxDuration){
                        ProgressHintDialogFragment.newInstance().showVideoTooFullToDelete(this);
                        return;
                    }
                    /**
                     * 开始录制
                     */
                    mIsInRecord = true;
                    mIsVideoPause = false;
                    startRecordVideo();
                    mTopToolLayout.setVisibility(View.INVISIBLE);
                    mRecordRateView.setVisibility(View.GONE);

                    mDeleteBackIV.setVisibility(View.INVISIBLE);
                    mDeleteBackIV.setEnabled(false);
                    mVideoOKIV.setVisibility(View.INVISIBLE);
                    mVideoOKIV.setEnabled(false);
                    mUploadAlbumFileTV.setVisibility(View.INVISIBLE);
                    mUploadAlbumFileTV.setEnabled(false);
                    mBottomCaptureView.setVisibility(View.INVISIBLE);
                    mCaptureRecordButton.animateCaptureRecord();
                }
            }
        });


        // 回删键
        mDeleteBackIV = findViewById(R.id.iv_delete_back);
        // Only opens the confirmation screen. The part is removed in onDeleteVideoPart when an
        // EventOnDeleteVideoPart arrives.
        mDeleteBackIV.setOnClickListener(v -> {
            mUploadAlbumFileTV.setVisibility(View.INVISIBLE);
            mUploadAlbumFileTV.setEnabled(false);
            DeletePartVideoActivity.open(this);
        });

        // 完成键
        mVideoOKIV = findViewById(R.id.iv_ok);
        // finishRecording merges the parts, and the output path is stored by the onFinish
        // callback. If no path has been stored when the check runs, the loading hint is shown and
        // the screen closes.
        mVideoOKIV.setOnClickListener(v -> {
            mIsInRecord = false;
            mIsOnMaxDuration = false;
            mRecorder.finishRecording();

            // 删除所有片段
            mRecorder.getClipManager().deleteAllPart();

            if(TextUtils.isEmpty(mVideoPath)){
                ProgressHintDialogFragment.newInstance().showInLoading(this);
                mVideoOKIV.setVisibility(View.GONE);
                mDeleteBackIV.setVisibility(View.GONE);
                finish();
                return;
            }

            Album album = new Album();
            album.setPath(mVideoPath);
            album.setType(1);

            // The length is read back from the label rather than from the recorder. For example, a
            // label reading 12.3s gives 12.3, which becomes 12300 ms. An empty label gives 0.
            String videoDurationStr = mRecordDurationTV.getText().toString().replace("s", "");
            float durationSecond = TextUtils.isEmpty(videoDurationStr)?0:Float.parseFloat(videoDurationStr);
            album.setVideoDuration((long) (durationSecond * 1000));
            List<PublishAlbum> albumList = new ArrayList<>();
            albumList.add(new PublishAlbum(101, album));
            switch (mPageType){
                // Needs a signed-in user whose id parses as an int and a readable file. If either
                // is missing, the method returns with the buttons left as they are.
                case TYPE_AUTH:
                    HNUserInfo hnUserInfo = AccountUtils.getHNUserInfo();
                    if (hnUserInfo == null) {
                        return;
                    }
                    int userId = Integer.parseInt(hnUserInfo.getUserId());
                    byte[] data = FileKit.fileToStream(mVideoPath);
                    if(data == null){
                        return;
                    }
                    // The screen closes once the server has the video. A failure is shown and the
                    // finish button comes back, to send the same file again.
                    new HNClientFactory()
                            .uploadDatingAuthVideo(userId, data, new HNCallback<Void, HNError>() {
                                @Override
                                public void onSuccess(Void result) {
                                    finish();
                                }

                                @Override
                                public void onFail(HNError hnError) {
                                    CommonUtil.toast(mActivity, hnError.msg());
                                    mVideoOKIV.setVisibility(View.VISIBLE);
                                }
                            });
                    // Both buttons are hidden while the upload runs, so finish cannot be pressed
                    // twice; onFail shows it again.
                    mVideoOKIV.setVisibility(View.GONE);
                    mDeleteBackIV.setVisibility(View.GONE);
                    break;
                case TYPE_DATING:
                    // Dating hands the video to the publish screen and closes; nothing is returned
                    // to the caller.
                    PublishAlbumActivity.openWithVideo(this, albumList);
                    mVideoOKIV.setVisibility(View.GONE);
                    mDeleteBackIV.setVisibility(View.GONE);
                    finish();
                    break;
                case TYPE_CIRCLE:
                    Intent intent = new Intent();
                    ArrayList<String> pathList = new ArrayList<>();
                    pathList.add(mVideoPath);
                    intent.putStringArrayListExtra(EXTRA_CIRCLE_PATH_LIST, pathList);
                    intent.putExtra(EXTRA_CIRCLE_IS_VIDEO, true);
                    // The result is sent as whole seconds and the division truncates, so 12300 ms
                    // is sent as 12; an int, as the album screen sends it under the same key.
                    intent.putExtra(EXTRA_CIRCLE_VIDEO_DURATION, (int) (album.getVideoDuration() / 1000));
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        });

        mTopToolLayout = findViewById(R.id.layout_top_tool);

        mRecordTimelineView = findViewById(R.id.record_timeline);
        // 动画状态变化颜色渐变
        mRecordTimelineView.setColor(new int[]{ResourceUtils.getColor(mActivity, R.color.color_ff4083), ResourceUtils.getColor(mActivity, R.color.color_fe9188), ResourceUtils.getColor(mActivity, R.color.color_fe9188)}, R.color.color_ff000000, R.color.color_ffffff, R.color.transparent);
        // 设置最下时长状态标志
        mRecordTimelineView.setMinDuration(VIDEO_MIN_DURATION);

        mShortVideoSurface = findViewById(R.id.surface_short_video);
        mRecordDurationTV = findViewById(R.id.tv_record_duration);
        // 初始化默认状态隐藏时长
        hideRecordDuration(true, 0);

        mBottomCaptureView = getView(R.id.view_capture);
        // Without video capture the type switch loses its video modes, leaving photo mode only.
        if(mIsVideoCapture){
            mBottomCaptureView.showVideoTypeView();
        }else {
            mBottomCaptureView.hideVideoTypeView();
        }
        // Remembers the chosen mode for the other handlers. Video modes set the same limit (15000
        // or 60000 ms) on both the timeline and the clip manager so that the bar and onMaxDuration
        // agree.
        mBottomCaptureView.setOnCaptureTypeChangeListener((lastCaptureType, captureType) -> {
            mSelectCaptureType = captureType;
            switch (captureType){
                // 拍照
                case SVBottomCaptureView.TYPE_CAPTURE:
                    mCaptureRecordButton.showCaptureButton();
                    mRecordRateView.setVisibility(View.GONE);
                    break;
                // 15秒视频
                case SVBottomCaptureView.TYPE_RECORD_SHORT:
                    mCaptureRecordButton.showCaptureRecordButton();
                    mRecordRateView.setVisibility(View.VISIBLE);
                    mVideoMaxDuration = 1000 * 15;
                    mRecordTimelineView.setMaxDuration(mVideoMaxDuration);
                    if(mClipManager != null){
                        mClipManager.setMaxDuration(mVideoMaxDuration);
                    }
                    break;
                // 60秒视频
                case SVBottomCaptureView.TYPE_RECORD_LONG:
                    mCaptureRecordButton.showCaptureRecordButton();
                    mRecordRateView.setVisibility(View.VISIBLE);
                    mVideoMaxDuration = 1000 * 60;
                    mRecordTimelineView.setMaxDuration(mVideoMaxDuration);
                    if(mClipManager != null){
                        mClipManager.setMaxDuration(mVideoMaxDuration);
                    }
                    break;
            }
        });
        // Without photo capture (the auth video) the photo label is hidden and the screen starts
        // in the 15 s mode.
        if(!mIsPhotoCapture){
            getView(R.id.tv_capture).setVisibility(View.INVISIBLE);
            getView(R.id.tv_capture_15).performClick();
        }
    }

    /**
     * The view becomes visible at once, so the slide-in animation is seen from its first frame.
     */
    private void letViewBottomIn(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_translate_bottom_in));
        view.setVisibility(View.VISIBLE);
    }

    /**
     * GONE is applied 500 ms later through the handler so that the slide-out can play first.
     * onDestroy drops any such pending hide.
     */
    private void letViewBottomOut(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_translate_bottom_out));
        mHandler.postDelayed(() -> view.setVisibility(View.GONE), 500);
    }

    //从本地JSON文件刷新文本
    public void refreshText() {
        //设置文本
        String multiLanguageJson = MultiLanguageUtils.getMultiLanguageJson(getApplicationContext());
        Gson gson = new Gson();
        MultiLanguageTextResp multiLanguageResp = gson.fromJson(multiLanguageJson, MultiLanguageTextResp.class);
        //服务器返回的语言包
        TextSiteConfigResp siteConfigResp = multiLanguageResp == null ? null : multiLanguageResp.getSiteConfig();
        if (siteConfigResp == null) {
            return;
        }
        mFilterTV.setText(siteConfigResp.getTextFilter());
        mRecordRateView.refreshText(siteConfigResp);
        mBackCameraModel = siteConfigResp.getTextBackCamera();
        mFrontCameraModel = siteConfigResp.getTextFrontCamera();
        mBeautyTV.setText(siteConfigResp.getTextBeauty());
        mFlashCTV.setText(siteConfigResp.getTextFlashLight());
        mCaptureRetryTV.setText(siteConfigResp.getTextCaptureRetry());
    }


    // 视频存储地址
    private String mVideoPath;
    // 图片地址
    private String mPhotoCapturePath;

    private void initAliVideoSDK() {
        // 1.0 创建AliyunIRecorder对象
        mRecorder = AliyunRecorderCreator.getRecorderInstance(mActivity);
        /**
         * 2.0 设置界面
         * 传入SurfaceView显示预览画面
         */
        mRecorder.setDisplayView(mShortVideoSurface);
        /**
         * 3.0 注册预览、录制的回调接口
         */
        mRecorder.setOnFrameCallback(new OnFrameCallBack() {
            @Override
            public void openFailed() {

            }

            @Override
            public void onFrameBack(byte[] data, int width, int height, Camera.CameraInfo info) {

            }

            @Override
            public Camera.Size onChoosePreviewSize(List<Camera.Size> sizes, Camera.Size size) {
                return null;
            }
        });
        // Starts the asynchronous asset copy. mVideoAssetsPath is set only when the copy succeeds.
        initAssetPath();
        // 以下为视频录制相关，对应了录制界面需要实现的功能
        // 4.0 获取录制过程中，分段录制管理器
        mClipManager = mRecorder.getClipManager();
        // 5.0 设置视频最短时长
        mClipManager.setMinDuration(VIDEO_MIN_DURATION);
        // 7.0 设置视频最长时长
        mClipManager.setMaxDuration(mVideoMaxDuration);


        /**
         * 8.0 设置录制参数配置类----MediaInfo
         */
        MediaInfo info = new MediaInfo();
        // 封装配置类。视频宽
        info.setVideoWidth(720);
        // 封装配置类。视频高
        info.setVideoHeight(1280);
        mRecorder.setMediaInfo(info);

        // 9.0 设置摄像头类型，只有一个摄像头时用后置，否则用前置
        mCameraType = mRecorder.getCameraCount() == 1 ? CameraType.BACK : CameraType.FRONT;
        mRecorder.setCamera(mCameraType);
        // 10.0 设置初始闪光灯状态，一般都是关闭的
        mRecorder.setLight(mFlashType);
        // 12.0 设置视频关键帧间隔，多少帧一个关键帧
        mRecorder.setGop(5);
        // 13.0 设置视频码率
        mRecorder.setVideoBitrate(0);
        // 14.0 设置视频质量。SD标清，HD高清，FD-流畅，SSD-较小，FHD-全高清
        mRecorder.setVideoQuality(mQualityMode);
        // 23.0 设置对焦模式
        mRecorder.setFocusMode(0);
        // 24.0 设置是否开启人脸跟踪技术
        mRecorder.needFaceTrackInternal(true);
        // 25.0 设置回调接口，页面View主要通过此接口跟SDK之间的信息交互
        mRecorder.setRecordCallback(new RecordCallback() {
            @Override
            public void onComplete(final boolean validClip, final long clipDuration) {
                if (validClip) {
                    mRecordTimelineView.setDuration((int) clipDuration);
                    mRecordTimelineView.clipComplete();
                } else {
                    mRecordTimelineView.setDuration(0);
                }
            }

            @Override
            public void onFinish(final String outputPath) {
                Logger.i(TAG + ",  record onFinish");
                mVideoPath = outputPath;
                msc.scanFile(outputPath, "video/mp4");
                mClipManager.deleteAllPart();
            }

            @Override
            public void onProgress(final long duration) {
                if (mIsVideoPause) {
                    return;
                }
                // 计算时间
                mRecordTimelineView.setDuration((int) duration);
                long showDuration = mClipManager.getDuration() + duration;
                hideRecordDuration(false, showDuration);
            }

            @Override
            public void onMaxDuration() {
                mIsOnMaxDuration = true;
                mIsVideoPause = true;//暂停录制
                pauseRecordVideo();
                hideRecordDuration(true, 0);
                mTopToolLayout.setVisibility(View.VISIBLE);
                mRecordRateView.setVisibility(View.VISIBLE);
                mFilterTV.setVisibility(View.VISIBLE);
                mDeleteBackIV.setVisibility(View.VISIBLE);
                mDeleteBackIV.setEnabled(true);
                mVideoOKIV.setVisibility(View.VISIBLE);
                mVideoOKIV.setEnabled(true);
                mBottomCaptureView.setVisibility(View.VISIBLE);
                mBottomCaptureView.hideUnselectedView();
                mCaptureRecordButton.stopCaptureRecordAnimation();
            }

            @Override
            public void onError(int errorCode) {
            }

            @Override
            public void onInitReady() {
            }

            @Override
            public void onDrawReady() {
            }

            @Override
            public void onPictureBack(final Bitmap bitmap) {
                /*
                 * 拍照功能回调接口
                 * @param bitmap 拍照返回的bitmap
                 */
                mPhotoCapturePath = AlbumUtils.getSavedPhotoPath(mActivity, bitmap);
                mIsPhotoCapturePause = true;
                mHandler.sendEmptyMessage(MSG_PHOTO_CAPTURE_OK);
            }

            @Override
            public void onPictureDataBack(final byte[] data) {
                /*
                 * 拍照功能回调接口
                 * @param data 拍照返回的数据
                 */
            }
        });
        // Created without a client, connected once here and disconnected in onDestroy; onFinish
        // uses it to scan each merged video.
        msc = new MediaScannerConnection(this, null);
        msc.connect();
    }

    /**
     * Each orientation change recomputes the rotation and sends it to the recorder. onResume
     * enables the detector and onStop disables it.
     */
    private void initOrientationDetector() {
        mOrientationDetector = new OrientationDetector(mActivity);
        mOrientationDetector.setOrientationChangedListener(() -> {
            rotation = getPictureRotation();
            mRecorder.setRotation(rotation);
        });
    }

    /**
     * 获取Orientation
     *
     * @return picture Rotation
     */
    private int getPictureRotation() {
        int orientation = mOrientationDetector.getOrientation();
        int rotation = 90;
        if (orientation >= 45 && orientation < 135) {
            rotation = 180;
        }
        if (orientation >= 135 && orientation < 225) {
            rotation = 270;
        }
        if (orientation >= 225 && orientation < 315) {
            rotation = 0;
        }
        if (mCameraType == CameraType.FRONT && 0 != rotation) {
            //前置需要翻转顺时针旋转的方向
            rotation = 360 - rotation;
        }
        return rotation;
    }

    /**
     * Media scanner used to index finished videos; set up in initAliVideoSDK.
     */
    private MediaScannerConnection msc;

    /**
     * 从Asset复制资源文件到SD卡
     */
    private void copyAssets() {
        CopyAliAssetsTask copyAliAssetsTask = new CopyAliAssetsTask(getApplicationContext(), new HNCallback<Void, HNError>() {
            @Override
            public void onSuccess(Void result) {
                mVideoAssetsPath = StorageUtils.getCacheDirectory(mActivity).getAbsolutePath()
                        + File.separator + "HNVideo" + File.separator;
                // A filter chosen while the copy ran is applied again, now from the folder.
                if (!TextUtils.isEmpty(mFilterAlias) && !isDestroyed()) {
                    onSelectFilter(new EventOnSelectFilter(mFilterAlias));
                }
            }

            @Override
            public void onFail(HNError hnError) {

            }
        });
        copyAliAssetsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initAssetPath() {
        copyAssets();
    }

    /**
     * Converts milliseconds to seconds with a float division, so 6500 shows as 6.5 through the
     * record_duration string. Hiding leaves the old text in place.
     */
    final void hideRecordDuration(boolean hide, long duration) {
        if (hide) {
            mRecordDurationTV.setVisibility(View.GONE);
        } else {
            mRecordDurationTV.setVisibility(View.VISIBLE);
            mRecordDurationTV.setText(ResourceUtils.getString(mActivity, R.string.record_duration, duration / 1000f));
        }
    }

    /**
     * Turning beauty off sends level 0 but keeps mBeauty, so the next opening of the panel
     * restores the chosen level.
     */
    private void turnOnBeauty(boolean open) {
        if (open) {
            // 打开美颜
            mRecorder.setBeautyStatus(true);
            setBeautyLevel(mBeauty);
        } else {
            // 关闭美颜
            mRecorder.setBeautyStatus(false);
            setBeautyLevel(0);
        }
    }

    /**
     * Before leaving the back camera a lit flash is switched off through operateFlash, which would
     * refuse once mCameraType is FRONT. The button text then names the camera now in use.
     */
    private void switchCamera() {
        /**
         * 如果当前摄像头模式为后置，那将切换为前置，因为前置摄像头不支持闪光灯，所以需要切换闪光灯为关闭模式，同时禁用
         */
        if (CameraType.BACK == mCameraType) {
            if (FlashType.ON == mFlashType) {
                operateFlash();
            }
            mCameraType = CameraType.FRONT;
            mRecorder.switchCamera();
            mSwitchCameraTV.setText(mFrontCameraModel);
            mFlashCTV.setVisibility(View.INVISIBLE);
            mFlashCTV.setEnabled(false);
        } else if (CameraType.FRONT == mCameraType) {
            /**
             * 如果当前摄像头模式为前置，那将切换为后置
             */
            mCameraType = CameraType.BACK;
            mRecorder.switchCamera();
            mSwitchCameraTV.setText(mBackCameraModel);
            mFlashCTV.setVisibility(View.VISIBLE);
            mFlashCTV.setEnabled(true);
        }
    }

    /**
     * The checked state of the button follows mFlashType. The new type is set before switchLight
     * is called.
     */
    private void operateFlash() {
        // 前置摄像头不支持闪光灯
        if (CameraType.FRONT == mCameraType) {
            return;
        }
        /**
         * 如果当前闪光灯关闭那将打开闪光灯
         * 如果当前闪光灯打开那将关闭闪光灯
         */
        if (FlashType.OFF == mFlashType) {
            mFlashCTV.setChecked(true);
            mFlashType = FlashType.ON;
            mRecorder.setLight(mFlashType);
            mRecorder.switchLight();
        } else if (FlashType.ON == mFlashType) {
            mFlashCTV.setChecked(false);
            mFlashType = FlashType.OFF;
            mRecorder.setLight(mFlashType);
            mRecorder.switchLight();
        }
    }

    private RelativeLayout mRootLayout;
    /**
     * 私有方法，设置美颜
     *
     * @param value 美颜等级
     */
    private void setBeautyLevel(int value) {
        mRecorder.setBeautyLevel(value);
    }

    /**
     * Receives the speed chosen in the rate view.
     */
    private void setRecordRate(float value) {
        mRecorder.setRate(value);
    }

    /**
     * 开始录制视频
     */
    private void startRecordVideo() {
        // 需要手动设置输出路径，相册路径
        String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + System.currentTimeMillis() + ".mp4";
        mRecorder.setOutputPath(path);
        mRecorder.setRotation(getPictureRotation());

        mRecorder.startRecording();
    }

    /**
     * 暂停录制视频
     */
    private void pauseRecordVideo() {
        mRecorder.stopRecording();
    }

    /**
     * 选中某个照片或视频后返回到视频拍摄页面
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == TYPE_CIRCLE){
            if(data == null){
                return;
            }
            setResult(RESULT_OK, data);
            finish();
        }
    }


    //====================================事件

    /**
     * 滤镜与滤镜面板消失的监听
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilterAndBeautyDialogDismiss(EventOnShortVideoDialogCancel event) {
        switch (mSelectCaptureType){
            case SVBottomCaptureView.TYPE_CAPTURE:
                mCaptureRecordButton.setVisibility(View.VISIBLE);
                mUploadAlbumFileTV.setVisibility(View.VISIBLE);
                mBottomCaptureView.setVisibility(View.VISIBLE);
                break;
            case SVBottomCaptureView.TYPE_RECORD_SHORT:
            case SVBottomCaptureView.TYPE_RECORD_LONG:
                mCaptureRecordButton.setVisibility(View.VISIBLE);
                mUploadAlbumFileTV.setVisibility(View.VISIBLE);
                mBottomCaptureView.setVisibility(View.VISIBLE);
                mRecordRateView.setVisibility(View.VISIBLE);
                break;
        }
        // 没有片段时，删除按钮应该隐藏
        if(mRecorder.getClipManager().getPartCount() <= 0){
            mVideoOKIV.setVisibility(View.GONE);
            mDeleteBackIV.setVisibility(View.GONE);
        }
    }

    /**
     * 选择滤镜
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectFilter(EventOnSelectFilter event) {
        mFilterAlias = event.getFilterAlias();
        if (TextUtils.isEmpty(mFilterAlias) || mFilterAlias.equals("")) {
            mRecorder.applyFilter(new EffectFilter(null));
            mFilterAlias = "";
            return;
        }
        EffectFilter filterInfo = new EffectFilter(mVideoAssetsPath + "filter/" + mFilterAlias);
        mRecorder.applyFilter(filterInfo);
    }

    /**
     * 选择美颜
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectBeauty(EventOnSelectBeauty event) {
        mBeauty = event.getBeauty();
        if (mBeauty == 0) {
            turnOnBeauty(false);
        } else {
            setBeautyLevel(mBeauty);
        }
    }

    /**
     * 回删
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteVideoPart(EventOnDeleteVideoPart event) {
        Logger.i(TAG + ", 回删");
        mRecordTimelineView.deleteLast();
        mRecorder.getClipManager().deletePart();
        mIsOnMaxDuration = false;
        // The finish button reads the length back from the label, so the label follows the parts left.
        mRecordDurationTV.setText(ResourceUtils.getString(mActivity, R.string.record_duration, mRecorder.getClipManager().getDuration() / 1000f));

        // 没有片段时，删除按钮应该隐藏
        if(mRecorder.getClipManager().getPartCount() <= 0){
            mVideoOKIV.setVisibility(View.GONE);
            mDeleteBackIV.setVisibility(View.GONE);
            mUploadAlbumFileTV.setVisibility(View.VISIBLE);
            mBottomCaptureView.showUnselectedView();
            if(!mIsPhotoCapture){
                getView(R.id.tv_capture).setVisibility(View.INVISIBLE);
            }
            mIsInRecord = false;
        }
    }

    SVCaptureRecordButton mCaptureRecordButton;
    private CheckedTextView mFlashCTV;
    private TextView mSwitchCameraTV;
    private TextView mRecordDurationTV;
    RecordTimelineView mRecordTimelineView;
    SVRecordRateView mRecordRateView;
    SVBottomCaptureView mBottomCaptureView;
    /**
     * The recorder draws preview onto this surface. onCreate makes it visible at the end, and
     * onDestroy hides it.
     */
    private ShortVideoGLSurfaceView mShortVideoSurface;
    RelativeLayout mTopToolLayout;
    ImageView mDeleteBackIV;
    ImageView mVideoOKIV;
    TextView mUploadAlbumFileTV;
    private LinearLayout mCaptureRetryLayout;
    private TextView mCaptureRetryTV;
    private TextView mCaptureConfirmTV;
    private SVBeautyView mBeautyView;
    private TextView mBeautyTV;
    TextView mFilterTV;


    //handler类，保存Activity的弱引用，
    private static class ShortVideoRecordHandler extends HNWeakHandler<ShortVideoRecordActivity> {

        ShortVideoRecordHandler(Looper looper, ShortVideoRecordActivity activity) {
            super(looper, activity);
        }

        @Override
        protected void handleMessage(ShortVideoRecordActivity activity, Message msg) {
            switch (msg.what){
                case MSG_PHOTO_CAPTURE_OK:
                    // 停止画面
                    activity.mRecorder.stopPreview();

                    activity.mCaptureRecordButton.setVisibility(View.GONE);
                    activity.mCaptureRetryLayout.setVisibility(View.VISIBLE);
                    activity.mCaptureConfirmTV.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
