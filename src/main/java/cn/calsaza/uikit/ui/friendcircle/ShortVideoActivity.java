/*
 * Shows a vertical, page-snapping feed of short videos fetched page by page for a dynamic id,
 * plays the row the list settles on, and routes row actions to dialogs or server calls. initData
 * requests the first page, and doLoadMoreSuccess updates the paging state and appends the rows.
 * The refresh layout's load-more listener then requests further pages while isLoadMore holds. The
 * child-attach listener starts the first row and the scroll-idle listener starts each newly
 * settled row; both write the shared mCurrentPosition, mLastPosition and mCurrentView. Lifecycle
 * callbacks pause or resume mCurrentView, and onDestroy releases every Jzvd player.
 */
package cn.calsaza.uikit.ui.friendcircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calsaza.business.API;
import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.function.util.Logger;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.handler.HNWeakHandler;
import cn.calsaza.nativeui.server.client.CommunityClientFactory;
import cn.calsaza.nativeui.server.resp.CommunityVideoInfoResp;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.PageCommunityVideoInfoResp;
import cn.calsaza.nativeui.server.resp.PageInfoResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseActivity;
import cn.calsaza.uikit.common.callback.SVOperateCallback;
import cn.calsaza.uikit.common.callback.SVResult;
import cn.calsaza.uikit.ui.LoadActivity;
import cn.calsaza.uikit.ui.friendcircle.adapter.PlayVideoAdapter;
import cn.calsaza.uikit.ui.widget.HNShortVideoPlayer;
import cn.jzvd.Jzvd;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

public class ShortVideoActivity extends BaseActivity {

    /**
     * Intent extra key; both open overloads write it and onCreate reads it back into mDynamicId.
     */
    private static final String EXTRA_DYNAMIC_ID = "ShortVideoActivity.dynamicId";

    private final String TAG = ShortVideoActivity.class.getSimpleName();
    // 上下文
    private Context mContext;

    /**
     * One handler per instance, created in onCreate; onDestroy clears the callbacks it holds.
     */
    private ShortVideoHandler mHandler;

    // 是否登陆
    private boolean mIsLogin = false;
    // 页面数
    private int currentPage = 1;
    // 是否还有更多页可加载
    private boolean isLoadMore = false;
    // 当前准备播放视频的位置
    private int mCurrentPosition = 0;
    // 上一个播放位置
    private int mLastPosition = 0;
    // 控件
    private SmartRefreshLayout mLoadLayout;
    private ImageView mCloseIV;
    private ImageView mMoreIV;
    private TextView mPublishVideoHintTV;
    /**
     * Row view whose player is paused and resumed with the activity; null until the first row
     * attaches.
     */
    private View mCurrentView;
    // 视频列表
    private RecyclerView mVideoRecycler;
    /**
     * Kept as a field so the scroll-idle handler can ask it which row the list snapped to.
     */
    private PagerSnapHelper mPagerSnapHelper;
    // 适配器
    private PlayVideoAdapter mPlayVideoAdapter;
    /**
     * One client serves the page requests, view-count reports, likes and follows.
     */
    private CommunityClientFactory mCommunityClientFactory = new CommunityClientFactory();
    // 动态Id
    private String mDynamicId;

    /**
     * Starts nothing when the fragment is null or not attached to an activity; the id is passed on
     * as given, null included.
     */
    public static void open(Fragment fragment, String dynamicId) {
        if (fragment != null && fragment.getActivity() != null) {
            Intent intent = new Intent(fragment.getActivity(), ShortVideoActivity.class);
            intent.putExtra(EXTRA_DYNAMIC_ID, dynamicId);
            fragment.startActivity(intent);
        }
    }

    /**
     * Starts nothing when the activity is null or already destroyed.
     */
    public static void open(Activity activity, String dynamicId) {
        if (activity != null && !activity.isDestroyed()) {
            Intent intent = new Intent(activity, ShortVideoActivity.class);
            intent.putExtra(EXTRA_DYNAMIC_ID, dynamicId);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        // Built on the main looper and before initView, because initView posts the delayed
        // hint-hiding task to it.
        mHandler = new ShortVideoHandler(Looper.getMainLooper(), this);
        mIsLogin = AccountUtils.getHNUserInfo() != null;
        // Falls back to an empty id only when there is no intent; a missing extra still yields
        // null.
        mDynamicId = getIntent() == null ? "" : getIntent().getStringExtra(EXTRA_DYNAMIC_ID);
        setContentView(R.layout.activity_short_video);
        initView();


        // Must run after initView, since it writes to the hint view and the adapter that initView
        // creates.
        refreshText();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing until a row has attached, because resumeVideo ignores a null view.
        resumeVideo(mCurrentView);
    }

    @Override
    public void onBackPressed() {
        // When the player handles the back press itself, such as leaving full screen, the activity
        // stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseVideo(mCurrentView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the players stops playback outliving the screen; clearing the handler drops
        // the pending five-second hint task.
        Jzvd.releaseAllVideos();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        RelativeLayout funcLayout = getView(R.id.layout_func);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) funcLayout.getLayoutParams();
        // Pushes the top bar down by the status bar height so its icons sit below it.
        layoutParams.topMargin += super.getStatusBarHeight();
        funcLayout.setLayoutParams(layoutParams);
        mLoadLayout = getView(R.id.refreshLayout);
        mLoadLayout.setEnableAutoLoadMore(true);
        // While more pages remain this requests currentPage, which doLoadMoreSuccess has already
        // advanced to the next page; otherwise it only ends the loading indicator.
        mLoadLayout.setOnLoadMoreListener(refreshLayout -> {
            if (isLoadMore) {
                mVideoRecycler.setVisibility(View.VISIBLE);
                loadPageVideo(mDynamicId, currentPage);
            } else {
                mLoadLayout.finishLoadMore();
            }
        });

        mCloseIV = getView(R.id.iv_close);
        mCloseIV.setOnClickListener(v -> {
            ShortVideoActivity.this.onBackPressed();
        });

        // 功能
        mMoreIV = getView(R.id.iv_more);
        mMoreIV.setOnClickListener(v -> {
            SVMoreDialogFragment fragment = SVMoreDialogFragment.newInstance();
            fragment.show(getSupportFragmentManager(), "svMore");
            fragment.setListener((position, type, data) -> {
                switch (type) {
                    case SVMoreDialogFragment.N_CLICK_CLOSE:
                        fragment.dismiss();
                        finish();
                        break;
                    case SVMoreDialogFragment.N_CLICK_REPORT:
                        fragment.dismiss();
                        // Reports the video at mCurrentPosition, the row currently treated as
                        // playing.
                        SVReportDialogFragment.newInstance(mPlayVideoAdapter.getVideoInfo(mCurrentPosition))
                                .show(getSupportFragmentManager(), "");
                        break;
                    case SVMoreDialogFragment.N_CLICK_PUBLISH:
                        fragment.dismiss();
                        LoadActivity.open(ShortVideoActivity.this, API.getInstance().getBaseUrl() + "/u/fabu_circle.html");
                        break;
                    default:
                        break;
                }
            });
        });

        mPublishVideoHintTV = getView(R.id.tv_publish_video_hint);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_right_slide_in);
        mPublishVideoHintTV.startAnimation(animation);
        // 定时任务
        mHandler.postDelayed(() -> {
            Animation slideOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_right_slide_out);
            mPublishVideoHintTV.startAnimation(slideOutAnim);
            mPublishVideoHintTV.setVisibility(View.GONE);
        }, 5 * 1000);

        mVideoRecycler = getView(R.id.recycler_short_video);
        mVideoRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mPlayVideoAdapter = new PlayVideoAdapter(this);
        mVideoRecycler.setAdapter(mPlayVideoAdapter);
        // 实例化PagerSnapHelper
        mPagerSnapHelper = new PagerSnapHelper();
        mPagerSnapHelper.attachToRecyclerView(mVideoRecycler);
        // 设置子View Attach监听器
        mVideoRecycler.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // 当前播放position
                mCurrentPosition = mVideoRecycler.getChildAdapterPosition(view);
                mCurrentView = view;
                // True when row 0 attaches while no other row is recorded as last, as on the first
                // layout, so the first video plays without any scroll.
                if (mCurrentPosition == 0 && mLastPosition == 0) {
                    Logger.i(TAG + "滚动聚焦, current=" + mCurrentPosition + ", last=" + mLastPosition);
                    startVideo(mCurrentView);
                    CommunityVideoInfoResp resp = mPlayVideoAdapter.getVideoInfo(mCurrentPosition);
                    if (resp != null) {
                        mCommunityClientFactory.updateViewCount(resp.getId());
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // The detached row becomes the last position; for NO_POSITION the field keeps that
                // value before returning, so the next idle check sees a difference.
                mLastPosition = mVideoRecycler.getChildAdapterPosition(view);
                if (mLastPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                Logger.i(TAG + "滚动聚焦离开, last=" + mLastPosition + ", current=" + mCurrentPosition);
                // Stops playback only when the departing row is not the current one and the player
                // is not in full screen, so full-screen playback survives list changes.
                if (mLastPosition != mCurrentPosition && Jzvd.CURRENT_JZVD != null
                        && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                    Jzvd.releaseAllVideos();
                }
            }
        });
        mVideoRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The row the list settled on plays, not the last one attached on the way.
                    View snapView = mPagerSnapHelper.findSnapView(recyclerView.getLayoutManager());
                    if (snapView != null) {
                        mCurrentView = snapView;
                        mCurrentPosition = recyclerView.getChildAdapterPosition(snapView);
                    }
                    Logger.i(TAG + "SCROLL_STATE_IDLE, current=" + mCurrentPosition + ", last=" + mLastPosition);
                    // Example: scrolling from row 0 to row 1 gives current 1 and last 0, so row 1
                    // starts; a drag that snaps back to row 0 gives current 0 and last 0, so
                    // nothing restarts.
                    if (mCurrentPosition != mLastPosition) {
                        startVideo(mCurrentView);
                        // Recording the started row keeps later idle events on the same row from
                        // restarting it or reporting another view.
                        mLastPosition = mCurrentPosition;
                        CommunityVideoInfoResp resp = mPlayVideoAdapter.getVideoInfo(mCurrentPosition);
                        if (resp != null) {
                            mCommunityClientFactory.updateViewCount(resp.getId());
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });

        // The type of data depends on the action: a list for goods, a string URL for links, a
        // video record for share and rewards, an SVResult for like and follow.
        mPlayVideoAdapter.setListener((position, type, data) -> {
            switch (type) {
                case PlayVideoAdapter.N_CLICK_COMMENT:
                    SVCommentDialogFragment
                            .newInstance(mPlayVideoAdapter.getVideoInfo(position))
                            .show(getSupportFragmentManager(), "");
                    break;
                case PlayVideoAdapter.N_CLICK_GOODS:
                    SVGoodsDialogFragment.newInstance((List) data)
                            .show(getSupportFragmentManager(), "");
                    break;
                case PlayVideoAdapter.N_CLICK_LINK:
                    LoadActivity.open(this, (String) data);
                    break;
                case PlayVideoAdapter.N_CLICK_SHARE:
                    CommunityVideoInfoResp resp = (CommunityVideoInfoResp) data;
                    // Shares the video text, URL and cover, passing an empty string as the second
                    // argument.
                    openShare(resp.getContent(), "", resp.getUrl(), resp.getCover());
                    break;
                case PlayVideoAdapter.N_CLICK_REWARDS:
                    // 打赏
                    SVRewardsDialogFragment
                            .newInstance((CommunityVideoInfoResp) data)
                            .show(getSupportFragmentManager(), "");
                    break;
                case PlayVideoAdapter.N_CLICK_UP:
                    // 点赞
                    upVideo((SVResult) data);
                    break;
                case PlayVideoAdapter.N_CLICK_FOLLOW:
                    // 关注或取消关注
                    followVideoOwner((SVResult) data);
                    break;
                default:
                    break;
            }

        });

    }

    /**
     * Requests the first page; currentPage is still 1 here.
     */
    @Override
    protected void initData() {
        super.initData();
        loadPageVideo(mDynamicId, currentPage);
    }

    /**
     * 刷新文本
     */
    private void refreshText() {
        // Parses the multi-language JSON; when parsing yields nothing or no site config, the hint
        // and adapter texts stay unchanged.
        final String response = MultiLanguageUtils.getMultiLanguageJson(getApplicationContext());
        MultiLanguageTextResp multiLanguageTextResp = new Gson().fromJson(response, MultiLanguageTextResp.class);
        TextSiteConfigResp siteConfigResp = multiLanguageTextResp == null
                ? null : multiLanguageTextResp.getSiteConfig();
        if (siteConfigResp == null) {
            return;
        }
        mPublishVideoHintTV.setText(siteConfigResp.getTextPublishVideoHint());
        mPlayVideoAdapter.refreshText(siteConfigResp);
    }

    /**
     * 关注或取消关注视频发布者
     */
    private void followVideoOwner(SVResult<CommunityVideoInfoResp> result) {
        CommunityVideoInfoResp communityVideoInfo = result.getData();
        if (communityVideoInfo == null) {
            return;
        }
        // The state is captured before the request; on success "0" and "1" swap, and any other
        // value is left as it is.
        final String followType = communityVideoInfo.getFollowType();
        String userId = communityVideoInfo.getUserId();
        final SVOperateCallback callback = result.getCallback();
        mCommunityClientFactory.followOrNot(userId, new HNCallback<String, HNError>() {
            @Override
            public void onFail(HNError e) {
                if (callback != null) {
                    callback.onFail();
                }
            }

            @Override
            public void onSuccess(String resp) {
                // Without a callback, a successful follow leaves the local follow state unflipped.
                if (callback == null) {
                    return;
                }
                // 更改关注或取消关注
                if ("0".equals(followType)) {
                    communityVideoInfo.setFollowType("1");
                } else if ("1".equals(followType)) {
                    communityVideoInfo.setFollowType("0");
                }
                callback.onSuccess(communityVideoInfo);
            }
        });
    }

    /**
     * 点赞或者取消点赞
     */
    private void upVideo(SVResult<CommunityVideoInfoResp> result) {
        CommunityVideoInfoResp communityVideoInfo = result.getData();
        if (communityVideoInfo == null) {
            return;
        }
        String videoId = communityVideoInfo.getId();
        String videoUserId = communityVideoInfo.getUserId();
        // Uses an empty string for the logged-in user when no account info is present.
        String loginedUserId = AccountUtils.getHNUserInfo() == null ? "" : AccountUtils.getHNUserInfo().getUserId();

        // Captured before the request; on success the flag becomes its opposite, whatever the
        // record holds by then.
        final boolean isUp = communityVideoInfo.isUp();
        final SVOperateCallback callback = result.getCallback();
        mCommunityClientFactory.upOrNotVideo(videoId, videoUserId, loginedUserId, new HNCallback<String, HNError>() {
            @Override
            public void onSuccess(String resp) {
                communityVideoInfo.setUp(!isUp);
                // An empty count counts as 0. Example: liking with upCount "12" gives "13";
                // removing a like gives "11".
                int count = TextUtils.isEmpty(communityVideoInfo.getUpCount())
                        ? 0 : Integer.parseInt(communityVideoInfo.getUpCount());
                count = communityVideoInfo.isUp() ? count + 1 : count - 1;
                communityVideoInfo.setUpCount(String.valueOf(count));
                if (callback != null) {
                    callback.onSuccess(communityVideoInfo);
                }
            }

            @Override
            public void onFail(HNError e) {
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
    }

    /**
     * 加载分页短视频数据
     */
    private void loadPageVideo(String id, int page) {
        // The request is asynchronous; both outcomes end the load-more indicator in their
        // handlers.
        mCommunityClientFactory.getCommunityVideoInfoList(id, page, new HNCallback<PageCommunityVideoInfoResp, HNError>() {
            @Override
            public void onFail(HNError e) {
                doLoadVideoFail();
            }

            @Override
            public void onSuccess(PageCommunityVideoInfoResp resp) {
                doLoadMoreSuccess(resp);
            }
        });
    }

    /**
     * On the first page the list is hidden through load(true, null); on later pages load(false,
     * null) returns at once, keeping the rows already shown.
     */
    private void doLoadVideoFail() {
        mLoadLayout.finishLoadMore();
        // 首页加载失败时隐藏视频列表
        if (currentPage == 1) {
            load(true, null);
        } else {
            load(false, null);
        }
    }

    /**
     * 处理加载成功
     */
    private void doLoadMoreSuccess(PageCommunityVideoInfoResp resp) {
        // Finished before the null check so the indicator stops even when the response is empty.
        mLoadLayout.finishLoadMore();
        if (resp == null) {
            return;
        }
        PageInfoResp info = resp.getPageInfo();
        // Takes the page number from the server and keeps the old one when page info is missing,
        // which also stops further loading.
        currentPage = info == null ? currentPage : info.getCurrentPage();
        // 是否还有下一页
        isLoadMore = info != null && currentPage < info.getTotalPage();
        // 滚动加载
        if (isLoadMore) {
            // Example: the server reports page 2 of 3, so loading stays enabled and page 3 is
            // requested next; for page 3 of 3 loading is disabled and currentPage stays 3.
            mLoadLayout.setEnableLoadMore(true);
            currentPage++;
        } else {
            mLoadLayout.setEnableLoadMore(false);
        }

        // Always appends, the first page included, because the adapter starts empty.
        load(false, resp.getInfoList());
    }


    /**
     * 刷新数据
     */
    private void refreshVideo(List<CommunityVideoInfoResp> resps) {
        // Replaces the adapter contents; with no items the list is hidden instead.
        if (resps == null || resps.isEmpty()) {
            mVideoRecycler.setVisibility(View.GONE);
            return;
        }
        mVideoRecycler.setVisibility(View.VISIBLE);
        mPlayVideoAdapter.refresh(resps);
    }

    /**
     * 加载更多数据
     */
    private void loadMoreVideo(List<CommunityVideoInfoResp> resps) {
        // Empty input leaves both the adapter and the list visibility unchanged.
        if (resps == null || resps.isEmpty()) {
            return;
        }
        mVideoRecycler.setVisibility(View.VISIBLE);
        mPlayVideoAdapter.loadMore(resps);
    }

    /**
     * reload chooses between replacing the rows and appending them.
     */
    private void load(boolean reload, List<CommunityVideoInfoResp> list) {
        if (reload) {
            refreshVideo(list);
        } else {
            loadMoreVideo(list);
        }
    }

    /**
     * 开始播放视频
     */
    private void startVideo(View view) {
        // Needs a non-null row view holding a video_player; callers pass the row from the attach
        // or scroll-idle listeners.
        HNShortVideoPlayer videoPlayer = view.findViewById(R.id.video_player);
        videoPlayer.initAndStartVideo();
    }

    /**
     * 暂停播放视频
     */
    private void pauseVideo(View view) {
        // Null before any row has attached, so there is nothing to pause.
        if (view == null) {
            return;
        }
        HNShortVideoPlayer videoPlayer = view.findViewById(R.id.video_player);
        videoPlayer.pause();
    }

    private void resumeVideo(View view) {
        if (view == null) {
            return;
        }
        HNShortVideoPlayer videoPlayer = view.findViewById(R.id.video_player);
        videoPlayer.resume();
    }

    /**
     * handleMessage does nothing; the handler only carries the delayed hint task, which onDestroy
     * removes.
     */
    private static class ShortVideoHandler extends HNWeakHandler<ShortVideoActivity> {
        public ShortVideoHandler(Looper looper, ShortVideoActivity owner) {
            super(looper, owner);
        }

        @Override
        protected void handleMessage(ShortVideoActivity owner, Message msg) {

        }
    }
}
