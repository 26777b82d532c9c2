/*
 * Binds comment rows. Each row shows the comment, at most its first reply, and a "view more" link
 * when there is more than one reply. Every tap goes to a single OnClickItemListener with the
 * bind-time row position and one of the N_ codes. The payload is the comment, the reply, or, for
 * likes, an SVResult that wraps the item together with success and failure callbacks. The adapter
 * changes no like state itself; in those callbacks it only redraws the checkbox from the item. The
 * list changes through refresh, loadMore, insertComment and refreshLowerComment.
 */
package cn.calsaza.uikit.ui.friendcircle.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calsaza.function.util.FrescoUtils;
import cn.calsaza.nativeui.server.resp.CommunityVideoCommentResp;
import cn.calsaza.nativeui.server.resp.CommunityVideoCommentUser;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseRecyclerAdapter;
import cn.calsaza.uikit.base.OnClickItemListener;
import cn.calsaza.uikit.common.callback.SVResult;
import cn.calsaza.uikit.ui.widget.MixedContentTextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> implements BaseRecyclerAdapter<CommunityVideoCommentResp> {
    private final String TAG = CommentAdapter.class.getSimpleName();

    /**
     * Comments in display order; insertComment puts new ones at index 0 and loadMore appends.
     */
    private List<CommunityVideoCommentResp> mCommentList = new ArrayList<>();
    private Context mContext;

    public CommentAdapter(Context context) {
        this.mContext = context;
        // Format string with one slot, filled with the reply count; refreshText replaces it.
        this.viewMoreModel = mContext.getString(R.string.view_more_comment);
    }

    @NonNull
    @Override
    public CommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_sv_comment, parent, false);
        return new CommentHolder(view);
    }

    private String viewMoreModel;

    @Override
    public void onBindViewHolder(@NonNull CommentHolder holder, int position) {
        CommunityVideoCommentResp comment = mCommentList.get(position);
        if (comment == null) {
            return;
        }

        CommunityVideoCommentUser commentUser = comment.getCommentUser();
        // A missing user gives an empty avatar path and an empty name instead of failing.
        FrescoUtils.loadImage(commentUser == null ? "" : commentUser.getAvatar(), holder.commentAvatarIV);
        holder.commentNameTV.setText(commentUser == null ? "" : commentUser.getUsername());
        holder.commentContentTV.setText(comment.getContent());
        holder.commentDateTV.setText(comment.getDate());
        holder.commentUpCB.setText(comment.getUpCount());
        holder.commentUpCB.setChecked(comment.isUp());
        // The lambda captures the bind-time position, which stays correct only because shifted
        // rows are rebound, as insertComment does.
        holder.commentUpCB.setOnClickListener(v -> {
            if (mListener == null) return;
            // The item goes to the listener wrapped with callbacks, so the row can redraw after
            // the like request ends.
            mListener.onClickItem(position, N_CLICK_UP, new SVResult<>(comment, new SVResult.OnResultListener() {
                @Override
                public void success(String result) {
                    // The page has already flipped the like state and count of the item.
                    holder.commentUpCB.setText(comment.getUpCount());
                    holder.commentUpCB.setChecked(comment.isUp());
                }

                @Override
                public void failure(String errMsg) {
                    // A CheckBox toggles itself when clicked, so on failure the checked state is
                    // reset from the unchanged item; the count text is untouched.
                    holder.commentUpCB.setChecked(comment.isUp());
                }
            }));
        });

        holder.commentLayout.setOnClickListener(v -> {
            // 点击跳转
            if (mListener != null) {
                mListener.onClickItem(position, N_CLICK_PARENT, comment);
            }
        });

        CommunityVideoCommentResp.LowerComment lowerComment = comment.getLowerComment();
        // Returning ends the bind here, so none of the reply setup below runs.
        if (lowerComment == null) {
            holder.replyLayout.setVisibility(View.GONE);
            return;
        }
        int replyCount = lowerComment.getCount();
        // A count of 0 or less hides the reply area.
        if (replyCount <= 0) {
            holder.replyLayout.setVisibility(View.GONE);
        } else {
            // A positive count requires a non-null, non-empty reply list, since only element 0 is
            // shown.
            CommunityVideoCommentResp reply = lowerComment.getCommentReplyList().get(0);
            // A null first reply ends the bind before the reply area is set up.
            if (reply == null) {
                return;
            }
            CommunityVideoCommentUser replyUser = reply.getCommentUser();
            // 显示
            holder.replyLayout.setVisibility(View.VISIBLE);

            // 回复
            FrescoUtils.loadImage(replyUser == null ? "" : replyUser.getAvatar(), holder.replyAvatarIV);
            holder.replyNameTV.setText(replyUser == null ? "" : replyUser.getUsername());
            holder.replyContentTV.setText(reply.getContent());
            holder.replyDateTV.setText(reply.getDate());
            holder.replyUpCB.setText(reply.getUpCount());
            holder.replyUpCB.setChecked(reply.isUp());
            // Same like flow as the parent comment, but the wrapped item is the reply.
            holder.replyUpCB.setOnClickListener(v -> {
                if (mListener == null) return;
                mListener.onClickItem(position, N_CLICK_UP, new SVResult<>(reply, new SVResult.OnResultListener() {
                    @Override
                    public void success(String result) {
                        holder.replyUpCB.setText(reply.getUpCount());
                        holder.replyUpCB.setChecked(reply.isUp());
                    }

                    @Override
                    public void failure(String errMsg) {
                        holder.replyUpCB.setChecked(reply.isUp());
                    }
                }));
            });

            holder.firstReplyLayout.setOnClickListener(v -> {
                // 点击跳转
                if (mListener != null) {
                    // The payload is the reply, while position still identifies the parent row.
                    mListener.onClickItem(position, N_CLICK_CHILD, reply);
                }
            });

            // Example: count 5 shows the link with 5 filled in and reports N_VIEW_MORE_REPLY with
            // the parent; count 1 hides it.
            if (replyCount > 1) {
                // 更多
                holder.moreReplyLayout.setVisibility(View.VISIBLE);
                holder.viewMoreTV.setText(String.format(viewMoreModel, lowerComment.getCount()));
                holder.viewMoreTV.setOnClickListener(view -> {
                    // 点击更多数据
                    if (mListener != null) {
                        mListener.onClickItem(position, N_VIEW_MORE_REPLY, comment);
                    }
                });
            } else {
                holder.moreReplyLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mCommentList.size();
    }

    @Override
    public void refresh(Map<CommunityVideoCommentResp, Boolean> map) {

    }

    @Override
    public void refresh(List<CommunityVideoCommentResp> list) {
        // Replaces all comments and rebinds every row.
        mCommentList.clear();
        mCommentList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void refreshText(@NonNull TextSiteConfigResp textSiteConfigResp) {
        this.viewMoreModel = textSiteConfigResp.getTextViewComment();
        notifyDataSetChanged();
    }

    /**
     * Appends a page of comments but rebinds the whole list.
     */
    public void loadMore(List<CommunityVideoCommentResp> list) {
        mCommentList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Adds a reply to one comment, creating the holder object and list when they are absent. The
     * reply is appended, so the row's shown first reply changes only if the list was empty.
     * Example: count 2 becomes "3", stored as text.
     */
    public void refreshLowerComment(int position, CommunityVideoCommentResp reply) {
        CommunityVideoCommentResp comment = mCommentList.get(position);
        CommunityVideoCommentResp.LowerComment lowerComment = comment.getLowerComment();
        if (lowerComment == null) {
            lowerComment = new CommunityVideoCommentResp.LowerComment();
        }
        lowerComment.setCount(String.valueOf(lowerComment.getCount() + 1));
        List<CommunityVideoCommentResp> list = lowerComment.getCommentReplyList();
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(reply);
        lowerComment.setCommentReplyList(list);
        comment.setLowerComment(lowerComment);
        notifyItemChanged(position);
    }

    /**
     * New comments go to the top of the list, at index 0. The rows below are bound again, so
     * their listeners get their new positions.
     */
    public void insertComment(CommunityVideoCommentResp comment) {
        mCommentList.add(0, comment);
        notifyItemInserted(0);
        // With a single comment the range has length 0, so nothing else rebinds.
        notifyItemRangeChanged(1, mCommentList.size() - 1);
    }

    /**
     * Raw type, because the payload is a comment, a reply or an SVResult, depending on the code.
     */
    private OnClickItemListener mListener;

    public void setListener(OnClickItemListener listener) {
        this.mListener = listener;
    }

    /**
     * Click codes passed as the listener's second argument, telling which part of a row was
     * tapped.
     */
    public final static int N_VIEW_MORE_REPLY = 1;
    public final static int N_CLICK_PARENT = 2;
    public final static int N_CLICK_CHILD = 3;
    public final static int N_CLICK_UP = 4;

    /**
     * Looks up every row view once, covering the comment, its first reply and the "view more"
     * area.
     */
    class CommentHolder extends RecyclerView.ViewHolder {
        private View view;

        private SimpleDraweeView commentAvatarIV;
        private MixedContentTextView commentNameTV;
        CheckBox commentUpCB;
        private TextView commentContentTV;
        private TextView commentDateTV;

        private SimpleDraweeView replyAvatarIV;
        private TextView replyNameTV;
        CheckBox replyUpCB;
        private TextView replyContentTV;
        private TextView replyDateTV;

        private TextView viewMoreTV;
        private LinearLayout replyLayout;
        private LinearLayout moreReplyLayout;

        private RelativeLayout commentLayout, firstReplyLayout;

        public CommentHolder(View view) {
            super(view);
            this.view = view;

            this.commentAvatarIV = this.view.findViewById(R.id.iv_comment_avatar);
            this.commentNameTV = this.view.findViewById(R.id.tv_comment_name);
            this.commentUpCB = this.view.findViewById(R.id.cb_comment_up);
            this.commentContentTV = this.view.findViewById(R.id.tv_comment_content);
            this.commentDateTV = this.view.findViewById(R.id.tv_comment_date);

            this.replyAvatarIV = this.view.findViewById(R.id.iv_reply_avatar);
            this.replyNameTV = this.view.findViewById(R.id.tv_reply_name);
            this.replyUpCB = this.view.findViewById(R.id.cb_reply_up);
            this.replyContentTV = this.view.findViewById(R.id.tv_reply_content);
            this.replyDateTV = this.view.findViewById(R.id.tv_reply_date);

            this.viewMoreTV = this.view.findViewById(R.id.tv_view_more);
            this.replyLayout = this.view.findViewById(R.id.layout_reply);
            this.moreReplyLayout = this.view.findViewById(R.id.layout_more_reply);

            this.commentLayout = this.view.findViewById(R.id.layout_comment);
            this.firstReplyLayout = this.view.findViewById(R.id.layout_first_reply);
        }
    }
}
