/*
 * Shows a bottom dialog that lists the replies under one parent comment, lets the user like
 * replies and post new ones, and loads further pages as the user scrolls. newInstance stores the
 * parent id, username and reply count as arguments. onCreate reads them back, and onCreateDialog
 * builds the view through initView, starts the first page request and applies the site's
 * multi-language text templates. Each page response goes through doLoadMoreSuccess or
 * doLoadRepliesFail into load, which flattens the comments and hands them to ReplyAdapter. Tapping
 * a reply sets the shared mSelectCommentId/mSelectUser reply target, and every send result resets
 * it back to the parent comment.
 */
package cn.calsaza.uikit.ui.friendcircle;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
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
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.PageCommunityVideoCommentResp;
import cn.calsaza.nativeui.server.resp.PageInfoResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.common.callback.SVOperateCallback;
import cn.calsaza.uikit.common.callback.SVResult;
import cn.calsaza.uikit.ui.friendcircle.adapter.ReplyAdapter;
import cn.calsaza.uikit.ui.widget.divider.HorizontalDividerItemDecoration;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class SVReplyDialogFragment extends DialogFragment {

    /**
     * Used as the log prefix when sending a reply fails.
     */
    private final String TAG = SVReplyDialogFragment.class.getSimpleName();

    /**
     * Argument keys that newInstance writes and onCreate reads back.
     */
    private static final String EXTRA_TOTAL_REPLY_COUNT = "SVReplyDialogFragment.totalReplyCount";
    private static final String EXTRA_PARENT_COMMENT_ID = "SVReplyDialogFragment.commentId";
    private static final String EXTRA_PARENT_COMMENT_USERNAME = "SVReplyDialogFragment.commentUsername";

    private TextView mTitleTV;
    private RecyclerView mReplyRecycler;
    private SmartRefreshLayout mLoadLayout;
    private Context mContext;
    private ReplyAdapter mReplyAdapter;
    private CommunityClientFactory mCommunityClientFactory;
    /**
     * Handed to the adapter once in initView as its starting contents, before any page has loaded.
     */
    private List<CommunityVideoCommentResp> mReplyList = new ArrayList<>();
    /**
     * Author of the reply the user tapped, or null when replying to the parent; a successful send
     * attaches it to the new reply as its reply user.
     */
    private CommunityVideoCommentUser mSelectUser = null;
    private String mParentCommentId;
    private String mParentCommentUsername;
    /**
     * Id of the tapped reply; while it is null or empty, a sent reply goes to the parent comment
     * instead.
     */
    private String mSelectCommentId;
    /**
     * Format templates: mReplyToUserModel is filled with a username for the input hint and
     * mReplyTotalNumModel with a count for the title.
     */
    private String mReplyToUserModel;
    private String mReplyTotalNumModel;
    /**
     * Page number for the next request, starting at 1 and advanced by doLoadMoreSuccess only while
     * more pages remain.
     */
    private int mCurrentPage = 1;
    /**
     * True only when the last page info reported a current page below the total page count.
     */
    private boolean isLoadMore = false;
    private TextView mReplyET;

    /**
     * Starts from the argument and is replaced by the server's total count whenever a page carries
     * page info.
     */
    private int mTotalReplyCount;
    /**
     * Visible window heights from the previous and current layout passes, compared to detect the
     * soft keyboard opening or closing.
     */
    private int usableHeightPrevious;
    private int usableHeightNow;

    /**
     * Values go through the argument Bundle rather than fields, so the fragment gets them back
     * after the framework recreates it.
     */
    public static SVReplyDialogFragment newInstance(int totalCount, String commentId, String commentUsername) {
        SVReplyDialogFragment replyDialogFragment = new SVReplyDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TOTAL_REPLY_COUNT, totalCount);
        bundle.putString(EXTRA_PARENT_COMMENT_ID, commentId);
        bundle.putString(EXTRA_PARENT_COMMENT_USERNAME, commentUsername);
        replyDialogFragment.setArguments(bundle);
        return replyDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // These resource templates are the fallback, and refreshText replaces them when the site
        // config has its own text.
        mReplyTotalNumModel = getString(R.string.number_of_video_reply);
        mReplyToUserModel = mContext.getString(R.string.reply_someone);
        mCommunityClientFactory = new CommunityClientFactory();
        Bundle bundle = getArguments();
        // Missing arguments fall back to a count of 0 and empty strings, so later String.format
        // calls never receive null from here.
        mTotalReplyCount = bundle == null ? 0 : bundle.getInt(EXTRA_TOTAL_REPLY_COUNT, 0);
        mParentCommentId = bundle == null ? "" : bundle.getString(EXTRA_PARENT_COMMENT_ID, "");
        mParentCommentUsername = bundle == null ? "" : bundle.getString(EXTRA_PARENT_COMMENT_USERNAME, "");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(mContext, R.style.CommentBottomDialog);
        ViewGroup dialogView = null;
        Window window = dialog.getWindow();
        if (window != null) {
            // The decor view is used only to supply layout params during inflation, because
            // attachToRoot is false.
            dialogView = (ViewGroup) window.getDecorView();
            window.getAttributes().windowAnimations = R.style.translationDialogAnim;
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fragment_sv_reply, dialogView, false);
        // initView has to run first, because the load callbacks and refreshText both use mTitleTV,
        // mReplyET and mReplyAdapter, which it assigns.
        initView(view);
        loadPageReplies();
        refreshText();
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Window attributes are set after the content view, which pins the dialog to the bottom at
        // full width.
        setLocation(dialog);
        return dialog;
    }

    private void setLocation(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Fixed height of 460 dp, converted to pixels for the current screen density.
        wlp.height = DensityUtil.dip2px(mContext, 460f);
        window.setAttributes(wlp);
    }

    private void initView(View view) {
        // The view has not been laid out yet, so this is normally 0, and the first layout pass
        // with a positive height takes the "grew" branch and sets the plain background.
        usableHeightPrevious = view.getHeight();
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            // Switch the input background when the soft keyboard shows or hides
            viewTreeObserver.addOnGlobalLayoutListener(() -> {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                // The visible frame shrinks when the keyboard covers part of the window, so a
                // smaller height than before means the keyboard opened.
                usableHeightNow = (r.bottom - r.top);
                if (usableHeightNow < usableHeightPrevious) {
                    usableHeightPrevious = usableHeightNow;
                    mReplyET.setBackgroundResource(R.drawable.shape_sv_comment_input_bg);
                } else if (usableHeightNow > usableHeightPrevious) {
                    usableHeightPrevious = usableHeightNow;
                    mReplyET.setBackgroundResource(R.drawable.shape_sv_comment_bg);
                }
            });
        }

        ImageView backIV = view.findViewById(R.id.iv_back);
        backIV.setOnClickListener((v) -> dismiss());

        mLoadLayout = view.findViewById(R.id.refreshLayout);
        mLoadLayout.setEnableAutoLoadMore(true);
        // Auto load-more can still fire after the last page, so when isLoadMore is false this only
        // stops the loading indicator.
        mLoadLayout.setOnLoadMoreListener(refreshLayout -> {
            if (isLoadMore) {
                mReplyRecycler.setVisibility(View.VISIBLE);
                loadPageReplies();
            } else {
                mLoadLayout.finishLoadMore();
            }
        });
        mTitleTV = view.findViewById(R.id.tv_title);
        mTitleTV.setText(String.format(mReplyTotalNumModel, mTotalReplyCount));

        ImageView closeIV = view.findViewById(R.id.iv_close);
        closeIV.setOnClickListener((v) -> dismiss());

        mReplyET = view.findViewById(R.id.et_reply);
        mReplyET.setHint(String.format(mReplyToUserModel, mParentCommentUsername));
        // Returning false lets normal touch handling still place the cursor and open the keyboard;
        // focus is re-enabled here because sendReply turns it off after each send.
        mReplyET.setOnTouchListener((v, event) -> {
            mReplyET.requestFocus();
            mReplyET.setFocusable(true);
            mReplyET.setFocusableInTouchMode(true);
            return false;
        });
        // Keeps the keyboard out of full-screen extract mode and shows a send action key.
        mReplyET.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_SEND);
        mReplyET.setOnEditorActionListener((v, actionId, event) -> {
            if (EditorInfo.IME_ACTION_SEND == actionId) {
                String content = mReplyET.getText().toString();
                // Empty input is ignored and the text is kept; non-empty text is cleared before
                // the request, so it is not restored if the send fails.
                if (TextUtils.isEmpty(content)) {
                    return false;
                } else {
                    mReplyET.setText("");
                }
                KeyboardHelper.closeSoftKeyboard(mReplyET);
                // Replies go to the tapped reply when one is selected, otherwise to the parent
                // comment.
                if (TextUtils.isEmpty(mSelectCommentId)) {
                    sendReply(mParentCommentId, content);
                } else {
                    sendReply(mSelectCommentId, content);
                }
            }
            return false;
        });

        mReplyRecycler = view.findViewById(R.id.recycler_reply);
        mReplyRecycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // Both paints are transparent, so the decoration only adds spacing: 23 dp between items
        // and 4 dp at the edges, including after the last item.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(DensityUtil.dip2px(mContext, 23));
        paint.setColor(ResourceUtils.getColor(mContext, R.color.transparent));
        Paint edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        edgePaint.setStrokeWidth(DensityUtil.dip2px(mContext, 4));
        edgePaint.setColor(ResourceUtils.getColor(mContext, R.color.transparent));
        HorizontalDividerItemDecoration decor = new HorizontalDividerItemDecoration.Builder(mContext).paint(paint).edgePaint(edgePaint).showLastDivider(true).build();
        mReplyRecycler.addItemDecoration(decor);
        mReplyAdapter = new ReplyAdapter(mContext);
        mReplyRecycler.setAdapter(mReplyAdapter);
        mReplyAdapter.refresh(mReplyList);
        // The entity type depends on the click type: a plain comment for a user tap, or a result
        // wrapper that carries a callback for a like.
        mReplyAdapter.setListener((position, type, entity) -> {
            switch (type) {
                // N_CLICK_USER is a tap on a reply, which makes it the reply target and puts its
                // author in the hint. N_CLICK_UP carries a like toggle.
                case ReplyAdapter.N_CLICK_USER:
                    CommunityVideoCommentResp commentResp = (CommunityVideoCommentResp) entity;
                    CommunityVideoCommentUser commentUser = commentResp.getCommentUser();
                    mSelectCommentId = commentResp.getId();
                    mSelectUser = commentUser;
                    String username = commentUser == null || commentUser.getUsername() == null ? "" : commentUser.getUsername();
                    mReplyET.setHint(String.format(mReplyToUserModel, username));
                    break;
                case ReplyAdapter.N_CLICK_UP:
                    upComment((SVResult<CommunityVideoCommentResp>) entity);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * 点赞或取消点赞影视留言
     */
    private void upComment(SVResult<CommunityVideoCommentResp> result) {
        // A missing comment ends the call silently, and the callback is not notified.
        CommunityVideoCommentResp comment = result.getData();
        if (comment == null) {
            return;
        }
        String commentId = comment.getId();
        boolean isUp = comment.isUp();
        SVOperateCallback callback = result.getCallback();
        // Sends the opposite of the current like state, so one tap toggles it.
        mCommunityClientFactory.upOrNotComment(commentId, !isUp, new HNCallback<String, HNError>() {
            @Override
            public void onFail(HNError error) {
                String msg = error == null ? "" : error.msg();
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                // On failure the comment is left as it was; the callback only learns that the
                // request failed.
                if (callback != null) {
                    callback.onFail();
                }
            }

            @Override
            public void onSuccess(String ok) {
                // Local state changes only after the server accepts. For example, an unliked
                // comment with count "5" becomes liked with count "6", and the callback then
                // receives the updated comment so its row can redraw.
                comment.setUp(!isUp);
                int upCount = TextUtils.isEmpty(comment.getUpCount()) ? 0 : Integer.parseInt(comment.getUpCount());
                comment.setUpCount(String.valueOf(comment.isUp() ? ++upCount : --upCount));
                if (callback != null) {
                    callback.onSuccess(comment);
                }
            }
        });
    }

    /**
     * 发送回复
     */
    private void sendReply(String commentId, String content) {
        mCommunityClientFactory.sendCommentReply(commentId, content, new HNCallback<CommunityVideoCommentResp, HNError>() {
            @Override
            public void onFail(HNError error) {
                // Both outcomes disable focus and reset the reply target and hint to the parent,
                // so the next reply defaults to the parent comment.
                mReplyET.setFocusable(false);
                String msg = error == null ? "" : error.msg();
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                mSelectUser = null;
                mSelectCommentId = "";
                mReplyET.setHint(String.format(mReplyToUserModel, mParentCommentUsername));
                Logger.i(TAG + ", sendCommentReply failed");
            }

            @Override
            public void onSuccess(CommunityVideoCommentResp resp) {
                mReplyET.setFocusable(false);
                // mSelectUser is read before it is cleared, so the new reply records whom it
                // answered, or null for the parent.
                resp.setReplyUser(mSelectUser);
                mSelectUser = null;
                mSelectCommentId = "";
                mReplyET.setHint(String.format(mReplyToUserModel, mParentCommentUsername));
                // After inserting the reply, the list scrolls to position 0.
                mReplyAdapter.insertReply(resp);
                mReplyRecycler.scrollToPosition(0);
            }
        });
    }

    private void loadPageReplies() {
        // Requests page mCurrentPage of replies for the parent comment; the response decides
        // whether mCurrentPage advances.
        mCommunityClientFactory.getAllReplyList(mParentCommentId, mCurrentPage, new HNCallback<PageCommunityVideoCommentResp, HNError>() {
            @Override
            public void onFail(HNError error) {
                doLoadRepliesFail();
            }

            @Override
            public void onSuccess(PageCommunityVideoCommentResp resp) {
                doLoadMoreSuccess(resp);
            }
        });
    }

    private void doLoadRepliesFail() {
        // The title is set from the stored count first; on page 1, load(true, null) then routes an
        // empty list to refreshReplyList, which shows zero.
        mTitleTV.setText(String.format(mReplyTotalNumModel, mTotalReplyCount));
        mLoadLayout.finishLoadMore();
        if (mCurrentPage == 1) {
            load(true, null);
        } else {
            load(false, null);
        }
    }

    private void doLoadMoreSuccess(PageCommunityVideoCommentResp pageCommunityVideoCommentResp) {
        // The loading indicator is stopped before the null check, so a null response never leaves
        // it spinning.
        mLoadLayout.finishLoadMore();
        if (pageCommunityVideoCommentResp == null) {
            return;
        }
        PageInfoResp pageInfo = pageCommunityVideoCommentResp.getPageInfo();
        // The page number comes from the server when possible. For example, current 1 of total 3
        // sets isLoadMore and advances mCurrentPage to 2, while current 3 of 3 disables further
        // loading.
        mCurrentPage = pageInfo == null ? mCurrentPage : pageInfo.getCurrentPage();
        isLoadMore = (pageInfo != null && mCurrentPage < pageInfo.getTotalPage());
        if (pageInfo != null) {
            mTotalReplyCount = pageInfo.getTotalCountAll();
            mTitleTV.setText(String.format(mReplyTotalNumModel, mTotalReplyCount));
        }
        if (isLoadMore) {
            mLoadLayout.setEnableLoadMore(true);
            mCurrentPage++;
        } else {
            mLoadLayout.setEnableLoadMore(false);
        }
        // Successful pages, including the first, are always appended through the load-more path.
        load(false, pageCommunityVideoCommentResp.getInfoList());
    }

    private void load(boolean isFirstPage, List<CommunityVideoCommentResp> infoList) {
        List<CommunityVideoCommentResp> allList = new ArrayList<>();
        if (infoList != null) {
            // Flatten each comment followed by its nested replies
            for (CommunityVideoCommentResp parentComment : infoList) {
                allList.add(parentComment);
                CommunityVideoCommentResp.LowerComment lowerCommentInfo = parentComment.getLowerComment();
                if (lowerCommentInfo != null && lowerCommentInfo.getCount() > 0) {
                    for (CommunityVideoCommentResp lowerComment : lowerCommentInfo.getCommentReplyList()) {
                        allList.add(lowerComment);
                    }
                }
            }
        }
        if (isFirstPage) {
            refreshReplyList(allList);
        } else {
            loadMoreReplies(allList);
        }
    }

    /**
     * 加载更多留言
     */
    private void loadMoreReplies(List<CommunityVideoCommentResp> replyList) {
        // Empty or null pages change nothing, and the list is not shown for them.
        if (replyList == null || replyList.isEmpty()) {
            return;
        }
        mReplyRecycler.setVisibility(View.VISIBLE);
        mReplyAdapter.loadMore(replyList);
    }

    /**
     * The title shows the size of the flattened list, which counts nested replies, rather than the
     * server total; an empty list updates only the title and leaves the adapter contents alone.
     */
    public void refreshReplyList(List<CommunityVideoCommentResp> replyList) {
        if (replyList == null || replyList.isEmpty()) {
            mTitleTV.setText(String.format(mReplyTotalNumModel, 0));
        } else {
            mTitleTV.setText(String.format(mReplyTotalNumModel, replyList.size()));
            mReplyAdapter.refresh(replyList);
        }
    }

    private void refreshText() {
        // Parses the stored multi-language JSON with Gson, and without a site config the resource
        // templates stay in use.
        String multiLanguageJson = MultiLanguageUtils.getMultiLanguageJson(mContext);
        MultiLanguageTextResp multiLanguageTextResp = new Gson().fromJson(multiLanguageJson, MultiLanguageTextResp.class);
        TextSiteConfigResp textSiteConfigResp = multiLanguageTextResp == null ? null : multiLanguageTextResp.getSiteConfig();
        if (textSiteConfigResp == null) {
            return;
        }
        mReplyToUserModel = textSiteConfigResp.getTextReplySomeone();
        mReplyTotalNumModel = textSiteConfigResp.getTextNumberOfReply();
        // The new templates are applied right away to the title and hint, and the adapter gets the
        // same config for its own labels.
        mTitleTV.setText(String.format(mReplyTotalNumModel, mTotalReplyCount));
        mReplyET.setHint(String.format(mReplyToUserModel, mParentCommentUsername));
        mReplyAdapter.refreshText(textSiteConfigResp);
    }
}
