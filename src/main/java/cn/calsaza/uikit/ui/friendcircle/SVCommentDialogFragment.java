/*
 * Shows a video's comments in a bottom dialog, loads them page by page from the server, and lets
 * the user post a comment, reply to one or toggle a like. The video passed to newInstance is read
 * back in onCreate. onCreateDialog then builds the views, starts loading page 1 and applies
 * server-supplied text templates, in that order, because the later steps use the views. Tapping a
 * comment sets reply state that the send action uses and the send callbacks reset, while
 * mCurrentPage and isLoadMore drive load-more. A layout listener swaps the input background by
 * comparing visible window heights.
 */
package cn.calsaza.uikit.ui.friendcircle;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.calsaza.function.helper.KeyboardHelper;
import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.Logger;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.server.client.CommunityClientFactory;
import cn.calsaza.nativeui.server.resp.CommunityVideoCommentResp;
import cn.calsaza.nativeui.server.resp.CommunityVideoCommentUser;
import cn.calsaza.nativeui.server.resp.CommunityVideoInfoResp;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.PageCommunityVideoCommentResp;
import cn.calsaza.nativeui.server.resp.PageInfoResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.common.callback.SVOperateCallback;
import cn.calsaza.uikit.common.callback.SVResult;
import cn.calsaza.uikit.ui.friendcircle.adapter.CommentAdapter;
import cn.calsaza.uikit.ui.widget.divider.HorizontalDividerItemDecoration;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

/**
 * 短视频评论界面
 */
public class SVCommentDialogFragment extends DialogFragment {

    private final String TAG = SVCommentDialogFragment.class.getSimpleName();
    private Context mContext;
    private String mNumberOfCommentModel;
    private String mReplyToUserModel;
    private String mSayYourOpinionsModel;
    /**
     * Bundle key shared by newInstance and onCreate for the parcelled video.
     */
    private static String EXTRA_VIDEO_INFO = "SVCommentDialogFragment.videoInfo";
    private CommunityVideoInfoResp mVideoInfo;
    private TextView mTitleTV;
    private SmartRefreshLayout mLoadLayout;
    private TextView mCommentET;
    private RecyclerView mCommentRecycler;
    private CommentAdapter mCommentAdapter;
    private CommunityClientFactory mCommunityClientFactory;
    /**
     * Visible window heights compared on each layout pass to detect the soft keyboard opening or
     * closing.
     */
    private int usableHeightNow;
    private int usableHeightPrevious;
    /**
     * Next page to request. It starts at 1, is set from the server's page info, and moves up by
     * one only while more pages remain.
     */
    private int mCurrentPage = 1;
    private int mTotalCount = 0; // 服务器返回的评论总数
    /**
     * True only after a loaded page reports that pages remain after it, and it gates the load-more
     * listener.
     */
    private boolean isLoadMore = false;
    private boolean isCommentSomeOne = false; // 是否正在评论某人的评论
    private CommunityVideoCommentResp selectComment = null; // 被评论的用户评论实例
    /**
     * Stays -1 while no comment is being replied to.
     */
    private int selectCommentPos = -1; // 选中的评论的位置
    private boolean isReplyLowerComment =false; // 是否是跟评论的某人

    // 构建对象
    public static SVCommentDialogFragment newInstance(CommunityVideoInfoResp resp) {
        SVCommentDialogFragment fragment = new SVCommentDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_VIDEO_INFO, resp);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog, so mContext and the templates are ready when the
        // dialog is built.
        mContext = this.getActivity();
        mNumberOfCommentModel = this.getString(R.string.number_of_video_comment);
        mReplyToUserModel = mContext.getString(R.string.reply_someone);
        mSayYourOpinionsModel = mContext.getString(R.string.say_your_opinion);
        mCommunityClientFactory = new CommunityClientFactory();
        Bundle data = this.getArguments();
        // Without arguments mVideoInfo stays null, and the later steps read it.
        mVideoInfo = data == null ? null : data.getParcelable(EXTRA_VIDEO_INFO);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(mContext, R.style.CommentBottomDialog);
        Window window = dialog.getWindow();
        ViewGroup parent = null;
        if (window != null) {
            parent = (ViewGroup) window.getDecorView();
            WindowManager.LayoutParams params = window.getAttributes();
            params.windowAnimations = R.style.translationDialogAnim;
        }
        // The decor view is passed only so the layout's root params are resolved. attachToRoot is
        // false, and the view is attached later by setContentView.
        View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.dialog_fragment_sv_comment, parent, false);
        // initView must come first, because loadPageComments and refreshText both write to the
        // views it finds.
        initView(view);
        loadPageComments();
        refreshText();
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        setLocation(dialog);
        return dialog;
    }

    // 设置dialog在底部，宽度全屏
    private void setLocation(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;  // 底部
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;  // 宽度持平
        // The height is fixed at 460dp, converted to pixels for the device density, whatever the
        // content size.
        lp.height = DensityUtil.dip2px(mContext, 460);
        window.setAttributes(lp);
    }

    private void initView(View view) {
        // A freshly inflated view has not been laid out, so this starts at 0. The first layout
        // pass then looks like a taller height and sets the collapsed-input background.
        usableHeightPrevious = view.getHeight();
        // 添加屏幕键盘变化监听事件
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(()->{
                Rect rect = new Rect();
                view.getWindowVisibleDisplayFrame(rect);
                // The visible frame shrinks when the keyboard covers the window. For example,
                // going from 1920 to 1100 takes the first branch, and going back to 1920 takes the
                // second. Equal heights change nothing.
                usableHeightNow = rect.bottom - rect.top;
                // 如果两次高度不一致
                if (usableHeightNow < usableHeightPrevious) {
                    // 将当前的view的高度保存起来，以便下次比较使用
                    usableHeightPrevious = usableHeightNow;
                    // 键盘弹起来
                    mCommentET.setBackgroundResource(R.drawable.shape_sv_comment_input_bg);
                }else if(usableHeightNow > usableHeightPrevious){
                    // 将当前的view的高度保存起来，以便下次比较使用
                    usableHeightPrevious = usableHeightNow;
                    // 键盘隐藏
                    mCommentET.setBackgroundResource(R.drawable.shape_sv_comment_bg);
                }
            });
        }
        // 设置标题
        mTitleTV = view.findViewById(R.id.tv_title);
        // Shows the count carried by the video until a page load replaces it with the server's
        // total.
        mTitleTV.setText(String.format(mNumberOfCommentModel, mVideoInfo.getCommentCount()));
        // 关闭dialog
        ImageView closeIV = view.findViewById(R.id.iv_close);
        closeIV.setOnClickListener(v -> dismiss());
        // 设置评论列表和上拉加载更多
        mLoadLayout = view.findViewById(R.id.refreshLayout);
        mLoadLayout.setEnableAutoLoadMore(true);
        mLoadLayout.setEnableScrollContentWhenLoaded(true);//是否在加载完成时滚动列表显示新的内容
        mLoadLayout.setEnableLoadMoreWhenContentNotFull(true);
        mLoadLayout.setOnLoadMoreListener(refresh -> {
            // Until a page has said more remain, the gesture is closed at once so the footer does
            // not keep spinning.
            if (isLoadMore){
                // 开始加载更多
                mCommentRecycler.setVisibility(View.VISIBLE);
                loadPageComments();
            } else {
                mLoadLayout.finishLoadMore();
            }
        });
        // 评论的编辑框
        mCommentET = view.findViewById(R.id.et_comment);
        mCommentET.setOnTouchListener((v, event) ->{
            mCommentET.requestFocus();
            mCommentET.setFocusable(true);
            mCommentET.setFocusableInTouchMode(true);
            // Returning false lets the touch go on to the view's normal handling.
            return false;
        });
        // Asks the keyboard for a Send action and no full-screen or extract mode, so the dialog
        // stays visible while typing.
        mCommentET.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_SEND);
        mCommentET.setOnEditorActionListener((v, actionId, event)->{
            if(EditorInfo.IME_ACTION_SEND == actionId){
                String content =  mCommentET.getText().toString();
                // Empty input sends nothing and keeps the keyboard open.
                if(TextUtils.isEmpty(content)){
                    return false;
                }
                mCommentET.setText("");
                KeyboardHelper.closeSoftKeyboard(mCommentET);
                // 开始发布评论
                if (isCommentSomeOne){
                    sendCommentSomeone(selectComment.getId(), content, selectCommentPos);
                }else{
                    sendComment(mVideoInfo.getId(), content);
                }
            }
            return false;
        });
        mCommentRecycler = view.findViewById(R.id.recycler_comment);
        mCommentRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(DensityUtil.dip2px(mContext, 25));
        paint.setColor(ResourceUtils.getColor(mContext, R.color.transparent));
        Paint edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        edgePaint.setStrokeWidth(DensityUtil.dip2px(mContext, 6));
        edgePaint.setColor(ResourceUtils.getColor(mContext, R.color.transparent));
        HorizontalDividerItemDecoration decoration = new HorizontalDividerItemDecoration.Builder(mContext)
                .paint(paint)
                .edgePaint(edgePaint)
                .showLastDivider(true)
                .build();
        mCommentRecycler.addItemDecoration(decoration);
        mCommentAdapter = new CommentAdapter(mContext);
        mCommentRecycler.setAdapter(mCommentAdapter);
        // 设置评论列表监听
        mCommentAdapter.setListener((position, type, data)->{
            switch (type){
                case CommentAdapter.N_VIEW_MORE_REPLY:{ // 查看全部回复
                    CommunityVideoCommentResp commentResp = (CommunityVideoCommentResp) data;
                    // Passes the reply count, the comment id and the author's name, using an empty
                    // name when the user or name is missing.
                    SVReplyDialogFragment dialogFragment = SVReplyDialogFragment.newInstance(commentResp.getLowerComment().getCount(), commentResp.getId(), commentResp.getCommentUser() == null || commentResp.getCommentUser().getUsername() == null ? "" : commentResp.getCommentUser().getUsername());
                    dialogFragment.show(this.getActivity().getSupportFragmentManager(), "");
                }break;
                case CommentAdapter.N_CLICK_PARENT:{ // 评论某人
                    isReplyLowerComment = false;
                    openReply(position, (CommunityVideoCommentResp) data);
                }break;
                case CommentAdapter.N_CLICK_CHILD:{ // 回复某条回复
                    isReplyLowerComment = true;
                    openReply(position, (CommunityVideoCommentResp) data);
                }break;
                case CommentAdapter.N_CLICK_UP:{ // 点赞
                    // For a like, the adapter wraps the comment in SVResult together with the
                    // callback that updates the row.
                    upComment((SVResult<CommunityVideoCommentResp>) data);
                }break;
                default:
                    break;
            }
        });
    }

    // 点赞评论
    private void upComment(SVResult<CommunityVideoCommentResp> svResult){
        CommunityVideoCommentResp data = svResult.getData();
        if (data == null) return;
        String id = data.getId();
        boolean isUp = data.isUp();
        SVOperateCallback callback = svResult.getCallback();
        // Sends the opposite of the current state, so one tap likes an unliked comment and unlikes
        // a liked one.
        mCommunityClientFactory.upOrNotComment(id, !isUp, new HNCallback<String, HNError>() {
            @Override
            public void onFail(HNError hnError) {
                String msg = hnError == null ? "" : hnError.msg();
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                if (callback != null){
                    callback.onFail();
                }
            }

            @Override
            public void onSuccess(String s) {
                // Local state changes only after the server confirms. An empty count is read as 0,
                // so a like gives 1, and a count of "5" becomes "6" on like or "4" on unlike.
                data.setUp(!isUp);
                int up = 0;
                up = TextUtils.isEmpty(data.getUpCount()) ? up : Integer.parseInt(data.getUpCount());
                data.setUpCount(String.valueOf(data.isUp() ? (up+1) : (up-1)));
                if (callback != null){
                    callback.onSuccess(data);
                }
            }
        });
    }

    // 打开回复某人评论的输入状态
    private void openReply(int position, CommunityVideoCommentResp resp){
        CommunityVideoCommentUser commentUser = resp.getCommentUser();
        resp.getLowerComment();
        // 弹出评论框
        mCommentET.requestFocus();
        mCommentET.setFocusable(true);
        mCommentET.setFocusableInTouchMode(true);
        // Focus must be granted before the keyboard is shown, so the keyboard attaches to this
        // field.
        KeyboardHelper.showSoftKeyboard(mCommentET);
        // 将被评论者的名字设置为提示语
        String userName = commentUser == null || commentUser.getUsername() == null ? "" : commentUser.getUsername();
        // The reply template is filled with the author's name, or an empty string when it is
        // missing.
        mCommentET.setHint(String.format(mReplyToUserModel, userName));
        // 打开评论某人的过程
        isCommentSomeOne = true;
        selectCommentPos = position;
        selectComment = resp;
    }

    // 发布回复某条评论的评论
    private void sendCommentSomeone(String commentId, String content, int position){
        mCommunityClientFactory.sendCommentReply(commentId, content, new HNCallback<CommunityVideoCommentResp, HNError>() {
            @Override
            public void onFail(HNError hnError) {
                // The reply state is reset on failure as well as on success, so the next send
                // posts a top-level comment unless a comment is tapped again.
                isCommentSomeOne = false;
                selectComment = null;
                selectCommentPos = -1;
                mCommentET.setHint(mSayYourOpinionsModel);
                mCommentET.setFocusable(false);
                String msg = hnError == null ? "" : hnError.msg();
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                Logger.i(TAG + ", sendCommentReply failed");
            }

            @Override
            public void onSuccess(CommunityVideoCommentResp reply) {
                isCommentSomeOne = false;
                selectComment = null;
                selectCommentPos = -1;
                mCommentET.setHint(mSayYourOpinionsModel);
                mCommentET.setFocusable(false);
                // 刷新数据
                if (!isReplyLowerComment){
                    // Uses the list position saved by openReply to attach the reply to that row.
                    mCommentAdapter.refreshLowerComment(position, reply);
                }else{
                    mCommentAdapter.refreshLowerComment(position, reply);
                }
                // After a reply, the title shows the server's total of comments, which a reply
                // leaves as it was.
                mTitleTV.setText(String.format(mNumberOfCommentModel, mTotalCount));
                Logger.i(TAG + ", reply=" + new Gson().toJson(reply));
            }
        });
    }

    // 发布评论
    private void sendComment(String videoId, String content){
        mCommunityClientFactory.sendVideoComment(videoId, content, new HNCallback<CommunityVideoCommentResp, HNError>() {
            @Override
            public void onFail(HNError hnError) {
                String msg = hnError == null ? "" : hnError.msg();
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                mCommentET.setFocusable(false);
                Logger.i(TAG + ", sendVideoComment failed");
            }

            @Override
            public void onSuccess(CommunityVideoCommentResp comment) {
                mCommentET.setFocusable(false);
                // Clears any replies on the new comment so its row shows none.
                comment.setLowerComment(null);
                mCommentAdapter.insertComment(comment);
                // Scrolls to the top of the list so the new comment is in view.
                mCommentRecycler.scrollToPosition(0);
            }
        });
    }

    /**
     * Requests page mCurrentPage. doLoadMoreSuccess moves it forward, and after a failure it stays
     * the same, so the next load-more asks again for that page.
     */
    private void loadPageComments(){
        String videoId = mVideoInfo.getId();
        mCommunityClientFactory.getAllCommentList(videoId, mCurrentPage, new HNCallback<PageCommunityVideoCommentResp, HNError>() {
            @Override
            public void onFail(HNError hnError) {
                doLoadCommentsFail();
            }

            @Override
            public void onSuccess(PageCommunityVideoCommentResp data) {
                doLoadMoreSuccess(data);
            }
        });
    }

    private void doLoadCommentsFail(){
        mTitleTV.setText(String.format(mNumberOfCommentModel, mTotalCount));
        mLoadLayout.finishLoadMore();
        // A failed first page goes through refreshCommentList with null, which sets the title to 0
        // and overwrites the total set just above. A failure on a later page goes through
        // loadMoreComments and changes nothing.
        if (mCurrentPage == 1){
            load(true, null);
        }else{
            load(false, null);
        }
    }

    private void doLoadMoreSuccess(PageCommunityVideoCommentResp resp){
        mLoadLayout.finishLoadMore();
        if (resp == null){
            return;
        }
        PageInfoResp pageInfo = resp.getPageInfo();
        // 获取页数和当前页数
        mCurrentPage = pageInfo == null ? mCurrentPage :  pageInfo.getCurrentPage();
        isLoadMore = pageInfo != null && mCurrentPage < pageInfo.getTotalPage();
        if (pageInfo != null) {
            // The title takes the server's total rather than the number of rows loaded.
            mTotalCount = pageInfo.getTotalCount();
            mTitleTV.setText(String.format(mNumberOfCommentModel, mTotalCount));
        }
        if (isLoadMore){ // 还有下一页
            mLoadLayout.setEnableLoadMore(true);
            mCurrentPage = mCurrentPage + 1;
        }else{
            mLoadLayout.setEnableLoadMore(false);
        }
        // Every successful page, including the first, is added with loadMore. An empty or null
        // list adds nothing.
        load(false, resp.getInfoList());
    }

    /**
     * isNoResult is true only on the failure path for the first page.
     */
    private void load(boolean isNoResult, List<CommunityVideoCommentResp> list){
        if (isNoResult){
            refreshCommentList(list);
        }else{
            loadMoreComments(list);
        }
    }

    private void loadMoreComments(List<CommunityVideoCommentResp> resps){
        if (resps == null || resps.isEmpty()){
            return;
        }
        mCommentRecycler.setVisibility(View.VISIBLE);
        mCommentAdapter.loadMore(resps);
    }

    /**
     * Unlike the paging path, this sets the title from the list size and replaces the adapter's
     * rows.
     */
    public void refreshCommentList(List<CommunityVideoCommentResp> resps){
        if (resps == null || resps.isEmpty()){
            mTitleTV.setText(String.format(mNumberOfCommentModel, 0));
            return;
        }
        mTitleTV.setText(String.format(mNumberOfCommentModel, resps.size()));
        mCommentAdapter.refresh(resps);
    }

    /**
     * Replaces the string-resource templates with those from the stored multi-language JSON and
     * pushes them to the title, the input hint and the adapter. When there is no site config, the
     * resource templates read in onCreate stay in use.
     */
    private void refreshText() {
        String multiLanguagesJson = MultiLanguageUtils.getMultiLanguageJson(mContext);
        MultiLanguageTextResp multiLanguageTextResp = new Gson().fromJson(multiLanguagesJson, MultiLanguageTextResp.class);
        TextSiteConfigResp siteConfig = multiLanguageTextResp == null ? null : multiLanguageTextResp.getSiteConfig();
        if (siteConfig == null) {
            return;
        }
        mNumberOfCommentModel = siteConfig.getTextNumberOfComment();
        mReplyToUserModel = siteConfig.getTextReplySomeone();
        mSayYourOpinionsModel = siteConfig.getTextSpeakYourOpinion();
        mTitleTV.setText(String.format(mNumberOfCommentModel, mVideoInfo.getCommentCount()));
        mCommentET.setHint(siteConfig.getTextSpeakYourOpinion());
        mCommentAdapter.refreshText(siteConfig);
    }

}
