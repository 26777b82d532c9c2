/*
 * Shows a dimmed, dialog-like grid of the device's photos and videos, lets the user pick some, and
 * passes the picks on. openDating or openCircle put the mode flags in the intent, and initData
 * copies them into fields. initView builds the views and the adapter, and the read-storage
 * permission check then runs requestAllAlbum, whose result flows through showAlbumData into the
 * adapter. The adapter's select callbacks keep mSelectAlbumList, mAlbumSelectCount and
 * mAlbumSelectIndex in step. The confirm button either opens PublishAlbumActivity or returns the
 * chosen paths as the activity result. onActivityResult merges state coming back from the preview,
 * category and recorder screens.
 */
package cn.calsaza.uikit.ui.friendcircle;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calsaza.function.helper.PermissionHelper;
import cn.calsaza.function.util.CommonUtil;
import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.Logger;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.BaseError;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseActivity;
import cn.calsaza.uikit.model.Album;
import cn.calsaza.uikit.model.AlbumCategory;
import cn.calsaza.uikit.model.PreviewAlbumInfo;
import cn.calsaza.uikit.model.PublishAlbum;
import cn.calsaza.uikit.model.SelectAlbum;
import cn.calsaza.uikit.ui.dynamic.PublishAlbumActivity;
import cn.calsaza.uikit.ui.dynamic.ShortVideoRecordActivity;
import cn.calsaza.uikit.ui.dynamic.helper.AlbumHelper;
import cn.calsaza.uikit.ui.friendcircle.adapter.AlbumAdapter;
import cn.calsaza.uikit.ui.widget.divider.HorizontalDividerItemDecoration;
import cn.calsaza.uikit.ui.widget.divider.VerticalDividerItemDecoration;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class AlbumSelectActivity extends BaseActivity {
    /**
     * Used only as a prefix in the log line written when the album request fails.
     */
    private final String TAG = AlbumSelectActivity.class.getSimpleName();

    /* 添加图片和视频的Intent的key */
    public static final String EXTRA_ADD_IMAGE = "AlbumSelectActivity.addImage";
    /**
     * These extras are read back by initData. Missing extras fall back to false, false, 0 and
     * TYPE_DATING.
     */
    public static final String EXTRA_ADD_VIDEO = "AlbumSelectActivity.addVideo";
    /**
     * The maximum photo count goes to the AlbumAdapter constructor and also offsets the starting
     * value of mAlbumSelectIndex in showAlbumData.
     */
    public static final String EXTRA_MAX_PHOTO = "AlbumSelectActivity.maxPhoto";
    /**
     * The page type also decides in open whether a result is expected. For the circle type the
     * same value is the request code.
     */
    public static final String EXTRA_PAGE_TYPE = "AlbumSelectActivity.pageType";  // 2表示约会，3表示圈子

    /**
     * Set to this in onCreate and used as the Context inside lambdas and anonymous listeners.
     */
    private Activity mActivity;
    /**
     * dispatchTouchEvent compares taps against this view's on-screen bounds to close the window on
     * outside taps.
     */
    private RelativeLayout mRootLayout;     // 根布局

    /**
     * At any time only one of cancel and confirm is visible. Confirm shows while at least one
     * album is selected.
     */
    private TextView mCancelTV;
    private TextView mConfirmTV;

    /**
     * The rows handed to the adapter, refilled in place by showAlbumData and by the preview
     * result. The same list object is passed to refresh each time.
     */
    private List<SelectAlbum> mAlbumList = new ArrayList<>();   // 相机和相册数据
    /**
     * The chosen albums in the order they were picked. The first entry's type decides the publish
     * mode on the dating page.
     */
    private List<Album> mSelectAlbumList = new ArrayList<>();
    private int mAlbumSelectCount;      // 已选中的数量
    /**
     * Starts at IMAGE_MAX_COUNT - mAlbumMaxCount in showAlbumData and moves up and down with each
     * selection. If the constant were 9 and the max 6, it would start at 3 and reach 5 after two
     * picks.
     */
    private int mAlbumSelectIndex;      // 当前选中序号

    /**
     * Video mode takes priority over image mode when both flags are set, both in initView and in
     * showAlbumData.
     */
    private boolean mIsAddImage = false;
    private boolean mIsAddVideo = false;
    private int mAlbumMaxCount = 0;
    private int mPageType = ShortVideoRecordActivity.TYPE_DATING;

    /**
     * Created in initView, and only when at least one of the two add flags is true.
     */
    private AlbumAdapter mAlbumAdapter;

    private TextView mTitleTV;
    private TextView mPicsNumTV;

    /**
     * Null until the first album load succeeds. onActivityResult compares its category name to
     * skip reloading the category already shown.
     */
    private AlbumCategory mCurrentAlbumCategory;

    /**
     * These templates start from string resources in onCreate and are replaced by refreshText when
     * a site config is available.
     */
    private String mReadStoragePermissionModel;
    private String mCameraPermissionHintModel;
    private String mPicsNumModel;

    /* 请求相机权限 */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void requestCameraPermission() {
        // Runs only after all four permissions are granted, from a tap on the adapter's capture
        // item. Circle and dating open the recorder with the video flag; any other page type opens
        // the auth video screen.
        if (mPageType == ShortVideoRecordActivity.TYPE_CIRCLE) {
            ShortVideoRecordActivity.openCircle(this, mIsAddVideo, true);
        } else if (mPageType == ShortVideoRecordActivity.TYPE_DATING) {
            ShortVideoRecordActivity.openDating(this, mIsAddVideo, true);
        } else {
            ShortVideoRecordActivity.openAuthVideo(this);
        }
    }

    /**
     * 拒绝权限，给出提示
     */
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showCameraPermissionDenied() {
        // Shows the camera hint text current at the time, which may be the site-config text set by
        // refreshText.
        PermissionHelper.showPermissionDialog(this, mCameraPermissionHintModel);
    }

    /**
     * 禁止再问，给出提示
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showCameraPermissionNeverAskAgain() {
        // Shows the same dialog as a plain denial, so the user gets the same hint either way.
        PermissionHelper.showPermissionDialog(this, mCameraPermissionHintModel);
    }

    /* 请求访问相册权限 */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    void requestReadAlbumPermission() {
        // Reached from onCreate and onNewIntent once storage can be read. The album list is then
        // loaded asynchronously.
        requestAllAlbum();
    }

    /**
     * 拒绝权限，给出提示
     */
    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE})
    void showAlbumPermissionDenied() {
        // Without read access no album request is made, so the grid stays empty apart from the
        // dialog.
        PermissionHelper.showPermissionDialog(this, mReadStoragePermissionModel);
    }

    /**
     * 禁止再问，给出提示
     */
    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE})
    void showAlbumPermissionNeverAskAgain() {
        PermissionHelper.showPermissionDialog(this, mReadStoragePermissionModel);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result is forwarded to the generated dispatcher. Without this, granting permissions
        // from the system prompt would never run the annotated methods.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AlbumSelectActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Entry point for the dating page; the caller gets no result back.
     */
    public static void openDating(Activity activity, boolean isAddImg, boolean isAddVideo, int maxImg) {
        open(activity, isAddImg, isAddVideo, maxImg, ShortVideoRecordActivity.TYPE_DATING);
    }

    /**
     * Entry point for the circle page. The caller receives the chosen paths in onActivityResult
     * under request code TYPE_CIRCLE.
     */
    public static void openCircle(Activity activity, boolean isAddImg, boolean isAddVideo, int maxImg) {
        open(activity, isAddImg, isAddVideo, maxImg, ShortVideoRecordActivity.TYPE_CIRCLE);
    }

    private static void open(Activity activity, boolean isAddImg, boolean isAddVideo, int maxImg, int pageType) {
        Intent intent = new Intent(activity, AlbumSelectActivity.class);
        intent.putExtra(EXTRA_ADD_IMAGE, isAddImg);
        intent.putExtra(EXTRA_ADD_VIDEO, isAddVideo);
        intent.putExtra(EXTRA_MAX_PHOTO, maxImg);
        intent.putExtra(EXTRA_PAGE_TYPE, pageType);
        // REORDER_TO_FRONT brings an existing instance forward, which then receives onNewIntent
        // instead of onCreate.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Only the circle page expects a result, so only it uses startActivityForResult, with the
        // page type as the request code.
        if (pageType == ShortVideoRecordActivity.TYPE_CIRCLE) {
            activity.startActivityForResult(intent, pageType);
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // getIntent() still returns the first intent, so the new intent is read directly. The
        // views and adapter are rebuilt, the selection counters restart at 0 and the albums are
        // requested again.
        initData(intent);
        initWindowParams();
        initView();
        refreshText();
        mAlbumSelectCount = 0;
        mAlbumSelectIndex = 0;
        mAlbumAdapter.clearAllState();
        mSelectAlbumList.clear();
        mAlbumList.clear();
        AlbumSelectActivityPermissionsDispatcher.requestReadAlbumPermissionWithPermissionCheck(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up any of its views.
        setContentView(R.layout.activity_album_select);

        mActivity = this;
        /* 设置默认文本 */
        mReadStoragePermissionModel = getString(R.string.permission_hint_write_storage);
        mCameraPermissionHintModel = getString(R.string.permission_hint_record_and_camera);
        mPicsNumModel = getString(R.string.album_pics_num);

        // Order matters here. initView picks the adapter mode from the flags set by initData, and
        // refreshText writes into the TextViews that initView finds.
        initData(getIntent());
        initWindowParams();
        initView();
        refreshText();

        /* 动态申请读取相册权限 */
        AlbumSelectActivityPermissionsDispatcher.requestReadAlbumPermissionWithPermissionCheck(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the vertical slide replaces the default exit animation.
        overridePendingTransition(R.anim.translate_vertical_in, R.anim.translate_vertical_out);
    }

    /**
     * 重写dispatchTouchEvent方法, 监听用户按下事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the press that starts a gesture is checked. Moves and releases are passed through
        // untouched.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getCurrentFocus();
            Rect rect = new Rect();
            // Raw event coordinates are screen based, so they are compared against the global
            // visible rect rather than local bounds. For example, a root spanning y 400–1900 on
            // screen closes the window for a tap at y 200.
            mRootLayout.getGlobalVisibleRect(rect);  // 获取根布局可视区域的Rect

            /* 判断根布局之外范围 */
            if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                finish();
            }
        }
        // The event still goes to the view hierarchy after finish is called. onTouchEvent sees it
        // only if no view consumed it.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * 初始化数据
     */
    private void initData(Intent intent) {
        // A null intent leaves the previous flag values in place.
        if (null == intent) {
            return;
        }
        mIsAddImage = intent.getBooleanExtra(EXTRA_ADD_IMAGE, false);
        mIsAddVideo = intent.getBooleanExtra(EXTRA_ADD_VIDEO, false);
        mAlbumMaxCount = intent.getIntExtra(EXTRA_MAX_PHOTO, 0);
        mPageType = intent.getIntExtra(EXTRA_PAGE_TYPE, ShortVideoRecordActivity.TYPE_DATING);
    }

    /**
     * 初始化窗口参数
     */
    private void initWindowParams() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 0.7 dims whatever lies behind the window. setFinishOnTouchOutside also closes it when a
        // touch lands outside the window bounds.
        params.dimAmount = 0.7f;
        getWindow().setAttributes(params);
        setFinishOnTouchOutside(true);
    }

    private void initView() {
        mRootLayout = findViewById(R.id.layout_root);
        final AlbumSelectActivity activity = this;
        findViewById(R.id.iv_back).setOnClickListener(v -> activity.finish());
        mTitleTV = findViewById(R.id.tv_title);
        // The category chosen there comes back through onActivityResult's
        // AlbumCategoryActivity.REQUEST_CODE branch.
        findViewById(R.id.tv_my_album).setOnClickListener(v -> AlbumCategoryActivity.open(activity));

        mCancelTV = findViewById(R.id.tv_cancel);
        mCancelTV.setOnClickListener(v -> activity.finish());
        mConfirmTV = findViewById(R.id.tv_confirm);
        mConfirmTV.setOnClickListener(v -> {
            // Confirm does nothing with an empty selection, though it is hidden in that state
            // anyway.
            if (mSelectAlbumList.isEmpty()) {
                return;
            }
            /*  相册类型 (1=视频,2=照片) */
            int albumType = mSelectAlbumList.get(0).getType();
            switch (mPageType) {
                case ShortVideoRecordActivity.TYPE_DATING:     // 约会
                    if (2 == albumType) {
                        List<PublishAlbum> albums = new ArrayList<>();
                        for (Album album : mSelectAlbumList) {
                            albums.add(new PublishAlbum(100, album));
                        }
                        PublishAlbumActivity.openWithPhoto(mActivity, albums);
                    } else if (1 == albumType) {
                        List<PublishAlbum> albums = new ArrayList<>();
                        for (Album album : mSelectAlbumList) {
                            albums.add(new PublishAlbum(101, album));
                        }
                        PublishAlbumActivity.openWithVideo(mActivity, albums);
                    }
                    // The dating page closes whatever the type. If the type is neither 1 nor 2,
                    // nothing is opened before closing.
                    activity.finish();
                    break;
                case ShortVideoRecordActivity.TYPE_CIRCLE:     // 圈子
                    Intent intent = new Intent();
                    ArrayList<String> paths = new ArrayList<>();
                    for (Album album : mSelectAlbumList) {
                        paths.add(album.getPath());
                    }
                    intent.putStringArrayListExtra(ShortVideoRecordActivity.EXTRA_CIRCLE_PATH_LIST, paths);
                    // The circle branch uses the adapter's current album type rather than the
                    // first album's type. A type of 0 adds neither the video flag nor a duration.
                    if (mAlbumAdapter.getCurrentAlbumType() == 2) {  // 照片
                        intent.putExtra(ShortVideoRecordActivity.EXTRA_CIRCLE_IS_VIDEO, false);
                        intent.putExtra(ShortVideoRecordActivity.EXTRA_CIRCLE_VIDEO_DURATION, 0);
                    } else if (mAlbumAdapter.getCurrentAlbumType() == 1) {  // 视频
                        // The duration is converted from milliseconds to whole seconds by integer
                        // division, so 15,500 ms becomes 15.
                        int duration = (int) (mSelectAlbumList.get(0).getVideoDuration() / 1000L);
                        intent.putExtra(ShortVideoRecordActivity.EXTRA_CIRCLE_IS_VIDEO, true);
                        intent.putExtra(ShortVideoRecordActivity.EXTRA_CIRCLE_VIDEO_DURATION, duration);
                    }
                    activity.setResult(RESULT_OK, intent);
                    activity.finish();
                    break;
                default:
                    break;
            }
        });

        // 初始化相机和相册控件
        RecyclerView recyclerView = findViewById(R.id.recycler_album);
        // Four columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 4));
        Paint recyclerPaint = new Paint();
        // A 1 dp transparent stroke makes the dividers act as even spacing between cells rather
        // than visible lines.
        recyclerPaint.setStrokeWidth(DensityUtil.dip2px(mActivity, 1.0f));
        recyclerPaint.setColor(ResourceUtils.getColor(mActivity, R.color.transparent));
        /*
        设置列边框
         */
        VerticalDividerItemDecoration verticalDivider = new VerticalDividerItemDecoration
                .Builder(mActivity)
                .paint(recyclerPaint)
                .showLastDivider(true)
                .build();
        // onNewIntent runs this again on the same list, so the dividers added before go first.
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
        /*
        设置行边框
         */
        recyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration
                        .Builder(mActivity)
                        .paint(recyclerPaint)
                        .verticalDivider(verticalDivider)
                        .showLastDivider(true)
                        .build());
        // The vertical decoration is both passed to the horizontal builder and added on its own,
        // so column and row gaps are both drawn.
        recyclerView.addItemDecoration(verticalDivider);

        // When videos are allowed, alone or with images, the adapter starts with album type 0. In
        // image-only mode it is fixed at 2, meaning photos.
        if (mIsAddVideo) {       // 全部显示或只显示视频
            mAlbumAdapter = new AlbumAdapter(mActivity, false, mAlbumMaxCount);
            mAlbumAdapter.refreshCurrentAlbumType(0);
        } else if (mIsAddImage) {   // 只显示图片
            mAlbumAdapter = new AlbumAdapter(mActivity, true, mAlbumMaxCount);
            mAlbumAdapter.refreshCurrentAlbumType(2);
        }
        recyclerView.setAdapter(mAlbumAdapter);
        // The list is still empty here; requestAllAlbum fills it later through showAlbumData.
        mAlbumAdapter.refresh(mAlbumList);
        mAlbumAdapter.setOnSelectAlbumListener(new AlbumAdapter.OnSelectAlbumListener() {
            @Override
            public void onPhotoSelect(Album album) {
                // The first pick swaps cancel for confirm. Later picks skip the swap because
                // confirm is already visible.
                if (mConfirmTV.getVisibility() != View.VISIBLE) {
                    mCancelTV.setVisibility(View.GONE);
                    mConfirmTV.setVisibility(View.VISIBLE);
                }
                // The count, the index and the selected list move together. The count is what
                // brings back the cancel button on unselect.
                mAlbumSelectCount++;
                mAlbumSelectIndex++;
                mSelectAlbumList.add(album);
            }

            @Override
            public void onPhotoUnselected(Album album) {
                // Removal goes by Album.equals. Once the count reaches zero, cancel returns in
                // place of confirm.
                mAlbumSelectCount--;
                mAlbumSelectIndex--;
                mSelectAlbumList.remove(album);
                if (mAlbumSelectCount == 0) {
                    mCancelTV.setVisibility(View.VISIBLE);
                    mConfirmTV.setVisibility(View.GONE);
                }
            }

            @Override
            public void onVideoSelect(Album album) {
                if (mConfirmTV.getVisibility() != View.VISIBLE) {
                    mCancelTV.setVisibility(View.GONE);
                    mConfirmTV.setVisibility(View.VISIBLE);
                }
                // Videos update the same shared selection state as photos, so a mixed selection is
                // tracked in one list.
                mAlbumSelectCount++;
                mAlbumSelectIndex++;
                mSelectAlbumList.add(album);
            }

            @Override
            public void onVideoUnselected(Album album) {
                mAlbumSelectCount--;
                mAlbumSelectIndex--;
                mSelectAlbumList.remove(album);
                if (mAlbumSelectCount == 0) {
                    mCancelTV.setVisibility(View.VISIBLE);
                    mConfirmTV.setVisibility(View.GONE);
                }
            }

            @Override
            public void onVideoTimeOut(Album album) {
                // Raised by the adapter for a video it will not select. The selection counters are
                // left unchanged.
                CommonUtil.toast(mActivity, "视频时长太长！");
            }

            @Override
            public void onPreview(final int position, SelectAlbum selectAlbum) {
                PreviewAlbumInfo previewAlbumInfo = new PreviewAlbumInfo();
                // The preview gets the adapter's constant as its limit, not mAlbumMaxCount.
                previewAlbumInfo.setMaxAlbumCount(AlbumAdapter.IMAGE_MAX_COUNT);
                previewAlbumInfo.setSelectAlbumCount(mAlbumSelectCount);
                previewAlbumInfo.setSelectAlbumIndex(mAlbumSelectIndex);
                previewAlbumInfo.setPreviewStartPos(position - 1);
                previewAlbumInfo.setCurrentAlbumType(mAlbumAdapter.getCurrentAlbumType());
                previewAlbumInfo.setSelectAlbumList(mAlbumAdapter.getAlbumList().subList(1, mAlbumAdapter.getItemCount()));
                // The preview's returned PreviewAlbumInfo is read back in the 990 branch of
                // onActivityResult.
                AlbumPreviewActivity.open(mActivity, previewAlbumInfo, mPageType);
            }
        });
        // Capture taps go through the permission check, so requestCameraPermission runs only once
        // camera, audio and storage are all granted.
        mAlbumAdapter.setOnClickCaptureListener(v -> AlbumSelectActivityPermissionsDispatcher.requestCameraPermissionWithPermissionCheck(activity));

        mPicsNumTV = findViewById(R.id.tv_album_pics_num);
        // The count placeholder is filled with an empty string until showAlbumData writes the real
        // number.
        mPicsNumTV.setText(String.format(getString(R.string.album_pics_num), ""));
    }

    private void requestAllAlbum() {
        // The call is asynchronous. On failure it only logs, and the grid and selection stay as
        // they were.
        AlbumHelper.requestAlbum(mActivity, new HNCallback<List<Album>, BaseError>() {
            @Override
            public void onFail(BaseError error) {
                Logger.i(TAG + ", request photo video error:" + error.toString());
            }

            @Override
            public void onSuccess(List<Album> albums) {
                // This category name is what onActivityResult compares against a picked category.
                mCurrentAlbumCategory = new AlbumCategory("所有照片", albums.size(), albums);
                showAlbumData(albums);
            }
        });
    }

    private void showAlbumData(List<Album> albums) {
        // Loading any album set resets every selection, so picks do not carry over between
        // categories.
        mAlbumAdapter.clearAllState();
        mAlbumList.clear();
        mSelectAlbumList.clear();
        mAlbumSelectCount = 0;
        // mAlbumSelectCount is 0 at this point, so the index starts at IMAGE_MAX_COUNT -
        // mAlbumMaxCount.
        mAlbumSelectIndex = AlbumAdapter.IMAGE_MAX_COUNT - mAlbumMaxCount + mAlbumSelectCount;
        mCancelTV.setVisibility(View.VISIBLE);
        mConfirmTV.setVisibility(View.GONE);
        // When images are also allowed, every album is kept. In video-only mode only type 1
        // passes.
        if (mIsAddVideo) {
            for (Album album : albums) {
                // In video-only mode pictures are left out.
                if (!mIsAddImage && 1 != album.getType()) {
                    continue;
                }
                SelectAlbum selectAlbum = new SelectAlbum();
                selectAlbum.setAlbum(album);
                selectAlbum.setAlbumSelected(false);
                selectAlbum.setShowShadow(false);
                mAlbumList.add(selectAlbum);
            }
        } else if (mIsAddImage) {
            // In image-only mode videos stay in the grid but are drawn with a shadow.
            for (Album album : albums) {
                SelectAlbum selectAlbum = new SelectAlbum();
                selectAlbum.setAlbum(album);
                selectAlbum.setAlbumSelected(false);
                if (1 == album.getType()) {
                    selectAlbum.setShowShadow(true);
                } else {
                    selectAlbum.setShowShadow(false);
                }
                mAlbumList.add(selectAlbum);
            }
        }
        mAlbumAdapter.refresh(mAlbumList);
        // The count is of rows after filtering. For 30 albums holding 10 photos, video-only mode
        // shows 20.
        mPicsNumTV.setText(String.format(mPicsNumModel, String.valueOf(mAlbumList.size())));
    }

    /**
     * 刷新多语言文字
     */
    public void refreshText() {
        // Any failure to find a site config, whether a null parse result or a missing config,
        // keeps the resource texts set in onCreate.
        String multiLanguageJson = MultiLanguageUtils.getMultiLanguageJson(this.getApplicationContext());
        MultiLanguageTextResp respMultiLanguage = new Gson().fromJson(multiLanguageJson, MultiLanguageTextResp.class);
        TextSiteConfigResp siteConfig = null == respMultiLanguage ? null : respMultiLanguage.getSiteConfig();
        if(null == siteConfig)
            return;

        mTitleTV.setText(siteConfig.getTextAllPics());
        mCancelTV.setText(siteConfig.getTextCancel());
        mConfirmTV.setText(siteConfig.getTextConfirm());
        // The number placeholder is blanked here and filled later by showAlbumData with the new
        // template.
        mPicsNumTV.setText(String.format(siteConfig.getTextNumberOfPhotos(), ""));

        // Later dialogs and showAlbumData read these fields, so they pick up the site text from
        // here on.
        mPicsNumModel = siteConfig.getTextNumberOfPhotos();
        mReadStoragePermissionModel = siteConfig.getTextWriteStoragePermission();
        mCameraPermissionHintModel = siteConfig.getTextRecordAndCameraPermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, whichever screen sent it.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // The recorder's result is handed unchanged to whoever opened this page for the
            // circle, and this page closes.
            case ShortVideoRecordActivity.TYPE_CIRCLE: {   // Circle
                if (null == data) {
                    return;
                }
                setResult(RESULT_OK, data);
                finish();
            }
            break;
            // The preview can change which albums are selected. Its row list, count, index and
            // album type replace the local state wholesale.
            case 990: {
                PreviewAlbumInfo previewAlbumInfo = data.getParcelableExtra(AlbumPreviewActivity.EXTRA_PREVIEW_ALBUM_INFO);
                if (null == previewAlbumInfo) {
                    return;
                }
                mAlbumList.clear();
                mAlbumList.addAll(previewAlbumInfo.getSelectAlbumList());
                mAlbumAdapter.refresh(mAlbumList);
                mAlbumSelectCount = previewAlbumInfo.getSelectAlbumCount();
                mAlbumSelectIndex = previewAlbumInfo.getSelectAlbumIndex();
                mAlbumAdapter.refreshSelectIndexAndAlbumType(mAlbumSelectIndex, previewAlbumInfo.getCurrentAlbumType());
                mSelectAlbumList.clear();
                // The selected list is rebuilt from the row flags, so it follows grid order rather
                // than the order albums were picked.
                for (SelectAlbum album : previewAlbumInfo.getSelectAlbumList()) {
                    if (album.isAlbumSelected()) {
                        mSelectAlbumList.add(album.getAlbum());
                    }
                }
                // The buttons are reset from the rebuilt list, because no select callback fires
                // for changes made in the preview.
                if (mSelectAlbumList.isEmpty()) {
                    mCancelTV.setVisibility(View.VISIBLE);
                    mConfirmTV.setVisibility(View.GONE);
                } else {
                    mCancelTV.setVisibility(View.GONE);
                    mConfirmTV.setVisibility(View.VISIBLE);
                }

                // Posting from the preview builds the same path result as the confirm button's
                // circle branch.
                boolean isPost = data.getBooleanExtra(AlbumPreviewActivity.EXTRA_IS_POST, false);
                if (isPost) {
                    Intent intent = new Intent();
                    ArrayList<String> paths = new ArrayList<>();
                    for (Album album : mSelectAlbumList) {
                        paths.add(album.getPath());
                    }
                    intent.putStringArrayListExtra(ShortVideoRecordActivity.EXTRA_CIRCLE_PATH_LIST, paths);
                    if (mAlbumAdapter.getCurrentAlbumType() == 2) {  // 照片
                        intent.putExtra(ShortVideoRecordActivity.EXTRA_CIRCLE_IS_VIDEO, false);
                        intent.putExtra(ShortVideoRecordActivity.EXTRA_CIRCLE_VIDEO_DURATION, 0);
                    } else if (mAlbumAdapter.getCurrentAlbumType() == 1) {  // 视频
                        int duration = (int) (mSelectAlbumList.get(0).getVideoDuration() / 1000L);
                        intent.putExtra(ShortVideoRecordActivity.EXTRA_CIRCLE_IS_VIDEO, true);
                        intent.putExtra(ShortVideoRecordActivity.EXTRA_CIRCLE_VIDEO_DURATION, duration);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
            break;
            // A null category is ignored. Picking "所有照片" before any load has succeeded is ignored
            // too.
            case AlbumCategoryActivity.REQUEST_CODE: {
                AlbumCategory albumCategory = data.getParcelableExtra(AlbumCategoryActivity.EXTRA_ALBUM_CATEGORY);
                if (null == albumCategory) {
                    return;
                }
                if (null == mCurrentAlbumCategory && albumCategory.getCategory().equals("所有照片")) {
                    return;
                }
                // The albums are reloaded only when the category name changes. Re-picking the
                // category already shown keeps the current selection.
                if (null == mCurrentAlbumCategory || !mCurrentAlbumCategory.getCategory().equals(albumCategory.getCategory())) {
                    mCurrentAlbumCategory = albumCategory;
                    mTitleTV.setText(mCurrentAlbumCategory.getCategory());
                    showAlbumData(mCurrentAlbumCategory.getAlbumList());
                }
            }
            break;
            default:
                break;
        }
    }

}
