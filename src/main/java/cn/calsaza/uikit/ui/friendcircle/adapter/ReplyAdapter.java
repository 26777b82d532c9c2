/*
 * Shows replies to a video comment: each row has the replier's avatar and name, the date, the
 * reply text and a like box. A reply aimed at another user starts with the reply template filled
 * with that user's name, and part of that prefix is tinted with a fixed colour. Taps on the like
 * box and on the row go through one OnClickItemListener with N_CLICK_UP or N_CLICK_USER; a like
 * passes an SVResult whose callback resyncs the box with the item. Rows come from refresh and
 * loadMore, and insertReply puts a new reply on top.
 */
package cn.calsaza.uikit.ui.friendcircle.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.calsaza.function.util.FrescoUtils;
import cn.calsaza.function.util.Logger;
import cn.calsaza.nativeui.server.resp.CommunityVideoCommentResp;
import cn.calsaza.nativeui.server.resp.CommunityVideoCommentUser;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseRecyclerAdapter;
import cn.calsaza.uikit.base.OnClickItemListener;
import cn.calsaza.uikit.common.callback.SVResult;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 回复的adapter
 */

public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.ReplyHolder> implements BaseRecyclerAdapter<CommunityVideoCommentResp> {

    private List<CommunityVideoCommentResp> mReplyList = new ArrayList<>();
    private Context mContext;
    private OnClickItemListener mListener;

    public static final int N_CLICK_USER = 1;
    public static final int N_CLICK_UP = 2;

    /**
     * Reply template used as a format pattern with the replied-to user's name; the constructor and
     * refreshText both append a full-width colon.
     */
    private String mReplyUserModel;

    public ReplyAdapter(Context context) {
        this.mContext = context;
        this.mReplyUserModel  = mContext.getString(R.string.reply_someone);
        mReplyUserModel = mReplyUserModel +"：";
    }

    @NonNull
    @Override
    public ReplyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_sv_reply, parent, false);
        return  new ReplyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReplyHolder holder, int position) {
        final CommunityVideoCommentResp resp  = mReplyList.get(position);
        if(resp == null) { return; }
        final CommunityVideoCommentUser commentUser = resp.getCommentUser();
        final CommunityVideoCommentUser replyUser = resp.getReplyUser();
        // Without a comment user, the avatar and name keep whatever the recycled holder showed
        // last.
        if(commentUser != null) {
            FrescoUtils.loadImage(commentUser.getAvatar(), holder.avatarIV);
            holder.usernameTV.setText(commentUser.getUsername());
        }
        //日期
        holder.dateTV.setText(resp.getDate());
        if(replyUser == null) {
            //直接回复文章
            holder.replyContentTV.setText(resp.getContent());
        } else {
            //回复某人
            String replyUserName;
            // A null name becomes empty, so the span below then ends at index 3.
            if(replyUser.getUsername() == null) {
                replyUserName = "";
            } else {
                replyUserName = replyUser.getUsername();
            }
            String text = String.format(mReplyUserModel, replyUserName)
                    + resp.getContent();
            SpannableString string = new SpannableString(text);
            // The span starts at index 2 and ends before name length + 3; for a 4-character name
            // it covers indices 2 to 6. The length check skips the span when the text has no
            // character at index 2.
            if(string.length() > 2) {
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#8D8E91"));
                string.setSpan(span,2, replyUserName.length() + 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            holder.replyContentTV.setText(string);
        }
        //up
        holder.upCB.setText(resp.getUpCount());
        holder.upCB.setChecked(resp.isUp());

        // A CheckBox flips its own checked state on tap, before this listener runs; the callback
        // below sets it back from the item.
        holder.upCB.setOnClickListener(view -> {
            Logger.i("up click");
            if(mListener == null) { return; }
            // The position is read at tap time because insertReply shifts rows down without
            // rebinding them, so a position captured at bind time could be stale.
            mListener.onClickItem(holder.getAdapterPosition(), N_CLICK_UP, new SVResult<>(resp, success -> {
                // The page has already flipped the like state and count of the item, unless the
                // like failed; either way the box shows the item's state.
                holder.upCB.setChecked(resp.isUp());
                if(!success) { return; }
                holder.upCB.setText(resp.getUpCount());
            }));
        });

        holder.view.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClickItem(holder.getAdapterPosition(), N_CLICK_USER, resp);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mReplyList.size();
    }

    @Override
    public void refresh(List<CommunityVideoCommentResp> resp) {
        mReplyList.clear();
        mReplyList.addAll(resp);
        notifyDataSetChanged();
    }

    @Override
    public void refresh(Map<CommunityVideoCommentResp, Boolean> data) {

    }

    @Override
    public void refreshText(@NonNull TextSiteConfigResp siteConfigResp) {
        mReplyUserModel = siteConfigResp.getTextReplySomeone();
        mReplyUserModel += "：";
        notifyDataSetChanged();
    }

    /**
     * Appends and rebinds every row, not just the new ones.
     */
    public void loadMore(List<CommunityVideoCommentResp> resp) {
        mReplyList.addAll(resp);
        notifyDataSetChanged();
    }

    /**
     * Only an insertion at 0 is reported, so older rows keep their bound data and move down one
     * place.
     */
    public void insertReply(CommunityVideoCommentResp resp) {
        mReplyList.add(0, resp);
        notifyItemInserted(0);
    }

    public void setListener(OnClickItemListener listener) {
        mListener = listener;
    }

    class ReplyHolder extends RecyclerView.ViewHolder {

        private View view;
        private SimpleDraweeView avatarIV;

        CheckBox upCB;
        private FrameLayout upLayout;
        private TextView usernameTV;
        private TextView replyContentTV;
        private TextView dateTV;

        public ReplyHolder(View itemView) {
            super(itemView);

            this.view = itemView;

            avatarIV = view.findViewById(R.id.iv_avatar);
            upCB = view.findViewById(R.id.cb_up);
            upLayout = view.findViewById(R.id.layout_up);
            usernameTV = view.findViewById(R.id.tv_username);
            replyContentTV = view.findViewById(R.id.tv_reply_content);
            dateTV = view.findViewById(R.id.tv_date);
        }
    }
}
