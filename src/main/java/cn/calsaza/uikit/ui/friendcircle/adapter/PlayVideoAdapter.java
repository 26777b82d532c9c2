/*
 * Binds a vertical list of short videos: each row gets a cached-stream player, the author,
 * caption, like and comment counts, a follow button, a topic and goods links. Every tap is
 * reported through one OnClickItemListener as a position, an N_CLICK_ action code and a payload.
 * Data enters through refresh, which replaces the list, or loadMore, which appends, while
 * refreshText swaps the three shared labels. Follow and like taps hand the listener an SVResult
 * holding the item and a callback, and the row changes only when that callback reports success and
 * the holder still shows the same position. Rows are recycled, so each bind first resets the state
 * a previous row may have left.
 */
package cn.calsaza.uikit.ui.friendcircle.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calsaza.business.API;
import cn.calsaza.function.util.FrescoUtils;
import cn.calsaza.function.util.GlideUtils;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.nativeui.server.resp.CommunityVideoInfoResp;
import cn.calsaza.nativeui.server.resp.DataGoodsResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseRecyclerAdapter;
import cn.calsaza.uikit.base.OnClickItemListener;
import cn.calsaza.uikit.common.callback.SVResult;
import cn.calsaza.uikit.ui.widget.HNShortVideoPlayer;
import cn.jzvd.Jzvd;

import com.danikula.videocache.HttpProxyCacheServer;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 播放短视频的adapter
 */

public class PlayVideoAdapter extends RecyclerView.Adapter<PlayVideoAdapter.PlayVideoHolder> implements BaseRecyclerAdapter<CommunityVideoInfoResp> {

    private final String TAG = PlayVideoAdapter.class.getSimpleName();
    Context mContext;
    /**
     * Rows in display order; only refresh and loadMore change it, and getVideoInfo and each bind
     * read it by index.
     */
    private List<CommunityVideoInfoResp> mShortVideoInfoList = new ArrayList<>();

    /**
     * Receives every tap in every row; while it is null, taps do nothing and no follow or like
     * callback is created.
     */
    private OnClickItemListener mListener;
    /**
     * Local caching proxy from AndroidVideoCache; getProxyUrl maps each remote video URL to a
     * local one, so the player streams through the cache.
     */
    private HttpProxyCacheServer proxy;

    /**
     * Action codes passed as the second argument of onClickItem. The payload depends on the code:
     * COMMENT, SHARE and REWARDS send the item, GOODS sends its goods list, LINK sends a URL
     * string, and UP and FOLLOW send an SVResult that wraps the item and a result callback.
     */
    public static final int N_CLICK_COMMENT = 1;
    public static final int N_CLICK_GOODS = 2;
    public static final int N_CLICK_LINK = 3;
    public static final int N_CLICK_SHARE = 4;
    public static final int N_CLICK_REWARDS = 5;
    public static final int N_CLICK_UP = 6;
    public static final int N_CLICK_FOLLOW = 7;

    /**
     * Labels shown on every row; they start from string resources and refreshText replaces them
     * with site text.
     */
    private String mFollowSuccessModel;
    private String mRewardsModel;
    private String mShareModel;

    public PlayVideoAdapter(Context context) {
        this.mContext = context;
        proxy = new HttpProxyCacheServer(mContext);
        mFollowSuccessModel  = mContext.getString(R.string.sv_follow_success);
        mRewardsModel = mContext.getString(R.string.rewards);
        mShareModel = mContext.getString(R.string.share);
    }

    @NonNull
    @Override
    public PlayVideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_play_video, parent, false);
        return new PlayVideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlayVideoHolder holder, int position) {

        // Holders are recycled, so the success label and like animation that another row may have
        // shown are hidden before this row's data is applied. The labels are set before the null
        // check, so even a null item shows current text.
        holder.followSuccessTV.setText(mFollowSuccessModel);
        holder.followSuccessTV.setVisibility(View.GONE);
        holder.upAnimateIV.setVisibility(View.GONE);
        holder.rewardsTextTV.setText(mRewardsModel);
        holder.shareTV.setText(mShareModel);

        final CommunityVideoInfoResp resp  = mShortVideoInfoList.get(position);

        if(resp == null) { return; }
        final List<DataGoodsResp> goodsResps = resp.getCommodity();
        // The player gets the local proxy URL rather than the remote one, so playback goes through
        // the cache.
        String proxyUrl = proxy.getProxyUrl(resp.getVideoUrl());
        //set video info
        holder.videoPlayer.setUp(proxyUrl, "", Jzvd.SCREEN_NORMAL);
        GlideUtils.loadVideoCover(mContext, resp.getCover(), R.drawable.shape_holder_home_rect, holder.videoPlayer.thumbImageView);
        GlideUtils.loadCircle(mContext, 52,52,resp.getAvatar(), holder.avatarIV);
        final String content = resp.getContent();
        if(TextUtils.isEmpty(content)) {
            holder.titleTV.setVisibility(View.GONE);
        } else {
            holder.titleTV.setText(content);
            holder.titleTV.setVisibility(View.VISIBLE);
        }
        final String ownerNameModel = ResourceUtils.getString(mContext, R.string.video_owner_name, resp.getUsername());
        if(TextUtils.isEmpty(ownerNameModel)) {
            holder.usernameTV.setVisibility(View.GONE);
        } else {
            holder.usernameTV.setText(ownerNameModel);
            holder.usernameTV.setVisibility(View.VISIBLE);
        }
        //评论数量
        holder.commentNumTV.setText(resp.getCommentCount());

        //up
        holder.upNumTV.setText(resp.getUpCount());
        holder.upCB.setChecked(resp.isUp());

        //跳转头像详情
        holder.avatarIV.setOnClickListener(view -> {
            if (mListener != null) {
                //跳转个人空间详情
                String userDetailUrl = API.getInstance().getBaseUrl() + "/u/user-" + resp.getUserId() + ".html";
                mListener.onClickItem(position, N_CLICK_LINK, userDetailUrl);
            }
        });

        //follow
        final String followType = resp.getFollowType();
        // Types 1 and 2 hide and disable the button, and 0 shows and enables it; any other value,
        // null included, leaves the button as the recycled holder last had it.
        if("2".equals(followType) || "1".equals(followType)) {
            //已关注|互相关注
            holder.followIV.setVisibility(View.INVISIBLE);
            holder.followIV.setEnabled(false);
        } else if("0".equals(followType)) {
            //没有关注
            holder.followIV.setVisibility(View.VISIBLE);
            holder.followIV.setEnabled(true);
        }
        holder.followIV.setOnClickListener(view -> {
            if(mListener == null) { return; }
            // The callback runs only once the listener reports the outcome. On success the button
            // is hidden and disabled, and the success label is shown, unless the holder now shows
            // another video.
            mListener.onClickItem(position, N_CLICK_FOLLOW, new SVResult<>(resp, success -> {
                if(!success || holder.getAdapterPosition() != position) { return; }
                holder.followSuccessTV.setVisibility(View.VISIBLE);
                holder.followIV.setVisibility(View.INVISIBLE);
                holder.followIV.setEnabled(false);
            }));
        });

        //topic
        if(!TextUtils.isEmpty(resp.getTopicTitle())) {
            holder.topicTV.setVisibility(View.VISIBLE);
            holder.topicTV.setText(resp.getTopicTitle());
            holder.topicTV.setOnClickListener(view -> {
                if(mListener != null) {
                    mListener.onClickItem(position, N_CLICK_LINK, resp.getTopicUrl());
                }
            });
        } else {
            holder.topicTV.setVisibility(View.GONE);
        }

        //按钮
        if(goodsResps != null && !goodsResps.isEmpty()) {
            //有商品数据
            int goodsNum = goodsResps.size();
            //只有一个商品展示直接展示具体名称，跳转到商品详情
            if(goodsNum == 1) {
                DataGoodsResp goodsResp = goodsResps.get(0);
                holder.goodsTV.setVisibility(View.GONE);
                holder.linkStyle1TV.setVisibility(View.GONE);
                //展开布局
                holder.linkStyle2Layout.setVisibility(View.VISIBLE);
                String title = goodsResp.getTitle();
                // The collapsed link gets the title even though it is hidden, so the close button
                // below can reveal it without a rebind.
                holder.linkStyle1TV.setText(title);
                //展开后
                holder.linkStyle2TV.setText(title);
                String imageUrl = goodsResp.getImage();
                FrescoUtils.loadImage(imageUrl,holder.linkImageIV );
                // Closing only collapses this row's views; the next bind of the row opens the card
                // again.
                holder.linkStyle2CloseIV.setOnClickListener(view -> {
                    holder.linkStyle2Layout.setVisibility(View.GONE);
                    holder.linkStyle1TV.setVisibility(View.VISIBLE);
                });
                // All three tappable parts of the single-item card report the same goods URL as
                // N_CLICK_LINK.
                holder.linkViewMoreTV.setOnClickListener(view -> {
                    if(mListener == null) { return; }
                    mListener.onClickItem(position, N_CLICK_LINK, goodsResp.getUrl());
                });
                holder.linkStyle1TV.setOnClickListener(view -> {
                    if(mListener == null) { return; }
                    mListener.onClickItem(position, N_CLICK_LINK, goodsResp.getUrl());
                });
                holder.linkStyle2Layout.setOnClickListener(view -> {
                    if(mListener == null) { return; }
                    mListener.onClickItem(position, N_CLICK_LINK, goodsResp.getUrl());
                });
            }
            if(goodsNum > 1) {
                //多个商品
                //查看更多适配
                holder.goodsTV.setVisibility(View.VISIBLE);
                //close,取消link按钮
                holder.linkStyle1TV.setVisibility(View.GONE);
                //折叠布局
                holder.linkStyle2Layout.setVisibility(View.GONE);
                // Only the first title is shown: with three goods the label reads the first item's
                // title, and a tap sends all three.
                String title = goodsResps.get(0).getTitle();
                holder.goodsTV.setText(title);
                holder.goodsTV.setOnClickListener(view -> {
                    if(mListener != null) {
                        mListener.onClickItem(position, N_CLICK_GOODS, goodsResps);
                    }
                });
            }
        } else {
            //没有商品
            holder.goodsTV.setVisibility(View.GONE);
            //导流
            holder.linkStyle1TV.setVisibility(View.GONE);
            //折叠布局
            holder.linkStyle2Layout.setVisibility(View.GONE);
        }

        holder.upLayout.setOnClickListener(view -> {
            if(mListener != null) {
                mListener.onClickItem(position, N_CLICK_UP, new SVResult<>(resp, success -> {
                    if(!success || holder.getAdapterPosition() != position) { return; }
                    //更新UI: the page has already flipped the like state and count of the item.
                    holder.upCB.setChecked(resp.isUp());
                    holder.upNumTV.setText(resp.getUpCount());
                    // The cast requires the view's background to be an AnimationDrawable; any
                    // other background throws ClassCastException once a like succeeds.
                    holder.upAnimateIV.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) holder.upAnimateIV.getBackground()).start();
                }));
            }
        });
        // Comment, share and rewards taps pass the item itself and change nothing in the row here.
        holder.commentLayout.setOnClickListener(view -> {
            if(mListener != null) {
                mListener.onClickItem(position, N_CLICK_COMMENT, resp);
            }
        });
        holder.shareLayout.setOnClickListener(view -> {
            if(mListener != null) {
                mListener.onClickItem(position, N_CLICK_SHARE, resp);
            }
        });
        holder.rewardsLayout.setOnClickListener(view -> {
            if(mListener != null) {
                mListener.onClickItem(position, N_CLICK_REWARDS, resp);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mShortVideoInfoList.size();
    }

    /**
     * Appends to the end. Only the new rows are bound: rebinding the row in view would set its
     * player up again and stop the video that is playing.
     */
    public void loadMore(List<CommunityVideoInfoResp> resp) {
        // start is the old size: with 10 rows and 5 new ones, rows 10 to 14 are reported as
        // inserted.
        int start = mShortVideoInfoList.size();
        mShortVideoInfoList.addAll(resp);
        notifyItemRangeInserted(start, resp.size());
    }

    @Override
    public void refresh(List<CommunityVideoInfoResp> resp) {
        // Replaces everything and rebinds every row, so each visible player is set up again; an
        // empty list leaves no rows.
        mShortVideoInfoList.clear();
        mShortVideoInfoList.addAll(resp);
        notifyDataSetChanged();
    }

    @Override
    public void refresh(Map<CommunityVideoInfoResp, Boolean> data) {

    }

    /**
     * Returns the stored item, which may be null; an index outside 0 to size-1 throws
     * IndexOutOfBoundsException.
     */
    public CommunityVideoInfoResp getVideoInfo(int pos) {
        return mShortVideoInfoList.get(pos);
    }

    @Override
    public void refreshText(@NonNull TextSiteConfigResp siteConfigResp) {
        mFollowSuccessModel = siteConfigResp.getTextFollowSuccess();
        mRewardsModel = siteConfigResp.getTextRewards();
        mShareModel = siteConfigResp.getTextShare();
        // As in refresh, rebinding every row sets up the visible players again.
        notifyDataSetChanged();
    }

    public void setListener(OnClickItemListener listener) {
        mListener = listener;
    }

    /**
     * Looks up each child view once per created row, so a bind only assigns data and listeners.
     */
    class PlayVideoHolder extends RecyclerView.ViewHolder {

        private View view;

        private HNShortVideoPlayer videoPlayer;
        private TextView usernameTV;
        private TextView titleTV;
        private ImageView avatarIV;
        ImageView followIV;
        TextView followSuccessTV;

        CheckBox upCB;
        TextView upNumTV;
        private ImageView commentIV;
        private TextView commentNumTV;
        private ImageView shareIV;
        private TextView shareTV;
        private ImageView rewardsIV;
        private TextView rewardsTextTV;

        //商品间查看link
        private TextView goodsTV;

        private TextView linkStyle1TV;
        private RelativeLayout linkStyle2Layout;
        private TextView linkStyle2TV;
        private SimpleDraweeView linkImageIV;
        private TextView linkViewMoreTV;
        private ImageView linkStyle2CloseIV;

        private LinearLayout upLayout;
        private LinearLayout commentLayout;
        private LinearLayout shareLayout;
        private LinearLayout rewardsLayout;

        ImageView upAnimateIV;

        private TextView topicTV;

        public PlayVideoHolder(View itemView) {
            super(itemView);

            view = itemView;

            // A missing id makes findViewById return null, and the first bind that touches that
            // field then throws NullPointerException.
            videoPlayer = view.findViewById(R.id.video_player);
            usernameTV = view.findViewById(R.id.tv_username);
            titleTV = view.findViewById(R.id.tv_title);
            avatarIV = view.findViewById(R.id.iv_avatar);
            followIV = view.findViewById(R.id.iv_follow);
            followSuccessTV = view.findViewById(R.id.tv_follow_success);

            upCB = view.findViewById(R.id.iv_up);
            upNumTV = view.findViewById(R.id.tv_up_num);
            commentIV = view.findViewById(R.id.iv_comment);
            commentNumTV = view.findViewById(R.id.tv_comment_num);
            shareIV = view.findViewById(R.id.iv_share);
            shareTV = view.findViewById(R.id.tv_share);
            rewardsIV = view.findViewById(R.id.iv_rewards);
            rewardsTextTV = view.findViewById(R.id.tv_rewards_text);
            goodsTV = view.findViewById(R.id.tv_goods);
            linkStyle1TV = view.findViewById(R.id.tv_link_style1);
            linkStyle2Layout = view.findViewById(R.id.layout_link_style2);
            linkStyle2TV = view.findViewById(R.id.tv_link_content);
            linkImageIV = view.findViewById(R.id.iv_link_cover);
            linkViewMoreTV = view.findViewById(R.id.tv_view_more_detail);
            linkStyle2CloseIV = view.findViewById(R.id.iv_link_close);

            upLayout = view.findViewById(R.id.layout_up);
            commentLayout = view.findViewById(R.id.layout_comment);
            shareLayout = view.findViewById(R.id.layout_share);
            rewardsLayout = view.findViewById(R.id.layout_rewards);

            upAnimateIV = view.findViewById(R.id.iv_up_animate_bg);

            topicTV = view.findViewById(R.id.tv_topic);
        }
    }
}
