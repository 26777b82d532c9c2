/*
 * Backs a media picker grid in which a capture tile sits first, followed by pictures (type 2) and
 * videos (type 1). Selection works in one mode at a time, tracked in mCurrentAlbumType: up to nine
 * pictures with numbered order, or a single video of at most one minute, but never both. Each tap
 * updates the SelectAlbum flags, the running count mSelectIndex and the shadow overlays that block
 * the other media kinds. It then reports the change through OnSelectAlbumListener. Callers must
 * call refresh() before any selection, because the capture entry it inserts at index 0 is what the
 * capture-shadow helpers change.
 */
package cn.calsaza.uikit.ui.friendcircle.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calsaza.function.util.GlideUtils;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.Album;
import cn.calsaza.uikit.model.SelectAlbum;

import java.util.LinkedList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = AlbumAdapter.class.getSimpleName();
    /**
     * Index 0 always holds the capture entry added by refresh(), and the loaded albums follow it.
     */
    private final List<SelectAlbum> mAlbumList = new LinkedList<>();
    private final Context mContext;
    private final boolean mIsOnlyPhoto;

    private OnSelectAlbumListener mSelectAlbumListener;
    private OnClickCaptureListener mClickCaptureListener;
    /**
     * Selected-item count plus the offset IMAGE_MAX_COUNT - mMaxSelectAlbumCount, so a full
     * selection always lands at IMAGE_MAX_COUNT whatever the caller's limit is.
     */
    private int mSelectIndex;
    /**
     * Mode codes: 0 means nothing is selected, 1 a video, 2 pictures and 3 capture; 3 is only ever
     * set from outside through the refresh methods.
     */
    private int mCurrentAlbumType;

    // 视频的最大时长（毫秒）
    public static final int VIDEO_MAX_DURATION = 60 * 1000;
    public static final int IMAGE_MAX_COUNT = 9;
    private final int mMaxSelectAlbumCount;

    public AlbumAdapter(Context context, boolean isOnlyPhoto, int maxSelectAlbumCount) {
        mContext = context;
        this.mIsOnlyPhoto = isOnlyPhoto;
        mMaxSelectAlbumCount = maxSelectAlbumCount;
        // Example: with maxSelectAlbumCount 5 the count starts at 4, so five picks bring it to 9
        // and the grid is shadowed as full.
        mSelectIndex = IMAGE_MAX_COUNT - mMaxSelectAlbumCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The album's own type code doubles as the view type, so the cases in onCreateViewHolder
        // and onBindViewHolder must match the codes 1, 2 and 3.
        return mAlbumList.get(position).getAlbum().getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 2:
                View pictureView = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_album_picture, parent, false);
                holder = new PictureViewHolder(pictureView);
                break;
            case 1:
                View videoView = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_album_video, parent, false);
                holder = new VideoViewHolder(videoView);
                break;
            case 3:
                View captureView = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_album_capture, parent, false);
                holder = new CaptureViewHolder(captureView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final SelectAlbum selectAlbum = mAlbumList.get(position);
        if (selectAlbum == null) return;
        // 不同类型的相册，code不同
        switch (getItemViewType(position)) {
            case 2:
                // 图片
                final PictureViewHolder pictureViewHolder = (PictureViewHolder) holder;

                // Binding runs for every recycled holder, so the checked state, order badge and
                // shadow are all set explicitly in both branches; otherwise a stale state from an
                // earlier item would show.
                GlideUtils.load(mContext, selectAlbum.getAlbum().getPath(), 22, R.drawable.shape_holder_home_rect, pictureViewHolder.pictureIV);

                if (selectAlbum.isAlbumSelected()) {
                    pictureViewHolder.picSelectCB.setChecked(true);
                    pictureViewHolder.picOrderNumTV.setVisibility(View.VISIBLE);
                    pictureViewHolder.picOrderNumTV.setText(String.valueOf(selectAlbum.getSelectOrder()));
                } else {
                    pictureViewHolder.picSelectCB.setChecked(false);
                    pictureViewHolder.picOrderNumTV.setVisibility(View.GONE);
                }

                if (selectAlbum.isShowShadow()) {
                    pictureViewHolder.shadowIV.setVisibility(View.VISIBLE);
                } else {
                    pictureViewHolder.shadowIV.setVisibility(View.GONE);
                }

                // Tapping the picture body opens a preview, while the select layout below handles
                // checking; the preview is refused while a video is chosen.
                pictureViewHolder.view.setOnClickListener(v -> {
                    // 正在选视频，图片禁用
                    if (mSelectAlbumListener == null || mCurrentAlbumType == 1) {
                        return;
                    }
                    mSelectAlbumListener.onPreview(position, selectAlbum);
                });

                pictureViewHolder.selectLayout.setOnClickListener(v -> {
                    // 正在选视频或拍摄，禁用
                    if (mCurrentAlbumType == 3 || mCurrentAlbumType == 1) {
                        return;
                    }

                    // The mode is set before the branches so that the shadow helpers called below,
                    // which look at mCurrentAlbumType, act in picture mode.
                    mCurrentAlbumType = 2;
                    // 当前图片已经选中，则取消选择
                    if (selectAlbum.isAlbumSelected()) {
                        selectAlbum.setAlbumSelected(false);
                        mSelectIndex--;
                        // This must run while selectAlbum still holds its old order, because that
                        // order is the threshold the helper compares against.
                        refreshOrderListAfterUnSelect(position);
                        selectAlbum.setSelectOrder(mSelectIndex);
                        // A full refresh is needed because unselecting can renumber other selected
                        // pictures, not just this one.
                        notifyDataSetChanged();
                        // 如果size=8，表示可以全选了，回到可选状态
                        if (mSelectIndex == IMAGE_MAX_COUNT - 1) {
                            hideAllLeftShadow();
                        }
                        // 当前选择list长度为0，恢复到最初
                        if (mSelectIndex == 0) {
                            if (mIsOnlyPhoto) {
                                hideAllLeftShadow();
                            } else {
                                hideAllShadow();
                            }
                            hideCaptureShadow();
                            mCurrentAlbumType = 0;
                        }
                        if (mSelectAlbumListener != null) {
                            Album album = mAlbumList.get(position).getAlbum();
                            mSelectAlbumListener.onPhotoUnselected(album);
                        }
                    } else if (mSelectIndex < IMAGE_MAX_COUNT) {
                        selectAlbum.setAlbumSelected(true);
                        mSelectIndex++;
                        // The order shown on the badge is the running count; for example, picking
                        // a third picture with a zero offset gives the badge "3".
                        selectAlbum.setSelectOrder(mSelectIndex);
                        notifyItemChanged(position);
                        // 如果当前刚开始选择图片，其他视频和拍照按钮显示阴影，禁止点击
                        showAllVideoShadow();
                        showCaptureShadow();
                        // 如果size=9，则表示选满了，其他所有图片显示阴影，禁止选择
                        if (mSelectIndex == IMAGE_MAX_COUNT) {
                            showLeftAllShadow();
                        }
                        if (mSelectAlbumListener != null) {
                            Album album = mAlbumList.get(position).getAlbum();
                            mSelectAlbumListener.onPhotoSelect(album);
                        }
                    }
                });
                break;
            case 1:
                // 视频
                final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;

                GlideUtils.load(mContext, selectAlbum.getAlbum().getPath(), 22, R.drawable.shape_holder_home_rect, videoViewHolder.videoPictureIV);

                if (selectAlbum.isAlbumSelected()) {
                    videoViewHolder.videoSelectCB.setChecked(true);
                } else {
                    videoViewHolder.videoSelectCB.setChecked(false);
                }
                if (selectAlbum.isShowShadow()) {
                    videoViewHolder.shadowIV.setVisibility(View.VISIBLE);
                } else {
                    videoViewHolder.shadowIV.setVisibility(View.GONE);
                }
                // 获取当前视频播放时长
                double videoDurationDouble = selectAlbum.getAlbum().getVideoDuration();
                // The duration is in milliseconds and is rounded to whole seconds; for example,
                // 65400 ms gives 65 s, which shows as minute "01" and second "05".
                int durationSeconds = (int) Math.round(videoDurationDouble / 1000);
                int minute = durationSeconds / 60;
                int second = durationSeconds % 60;
                StringBuilder minuteBuilder = new StringBuilder();
                StringBuilder secondBuilder = new StringBuilder();
                // Both parts are zero-padded to two digits; minutes of 100 or more are printed in
                // full.
                if (minute < 10) {
                    minuteBuilder.append("0").append(minute);
                } else {
                    minuteBuilder.append(minute);
                }
                if (second < 10) {
                    secondBuilder.append("0").append(second);
                } else {
                    secondBuilder.append(second);
                }
                String videoDuration = ResourceUtils.getString(mContext, R.string.video_duration, minuteBuilder.toString(), secondBuilder.toString());
                videoViewHolder.videoDurationTV.setText(videoDuration);

                // 如果只能选图片，禁用此按钮
                if (mIsOnlyPhoto) {
                    videoViewHolder.view.setEnabled(false);
                    return;
                }

                videoViewHolder.view.setOnClickListener(v -> {
                    // 如果正在选图片，视频禁用
                    if (mSelectAlbumListener != null) {
                        if (mCurrentAlbumType == 2) {
                            return;
                        }
                        // Videos longer than VIDEO_MAX_DURATION are reported as timed out instead
                        // of being previewed; a clip of exactly 60000 ms still passes.
                        if (selectAlbum.getAlbum().getVideoDuration() > VIDEO_MAX_DURATION) {
                            mSelectAlbumListener.onVideoTimeOut(selectAlbum.getAlbum());
                        } else {
                            mSelectAlbumListener.onPreview(position, selectAlbum);
                        }
                    }
                });

                videoViewHolder.selectLayout.setOnClickListener(v -> {
                    // 如果正在选照片，视频禁用，如果正在选拍摄，也禁用
                    if (mCurrentAlbumType == 3 || mCurrentAlbumType == 2) {
                        return;
                    }

                    // 如果选中的视频长度大于最大值，禁止选择
                    if (selectAlbum.getAlbum().getVideoDuration() > VIDEO_MAX_DURATION) {
                        if (mSelectAlbumListener != null) {
                            mSelectAlbumListener.onVideoTimeOut(selectAlbum.getAlbum());
                        }
                        return;
                    }

                    // 如果当前视频已经选中，则取消选择
                    if (selectAlbum.isAlbumSelected()) {
                        selectAlbum.setAlbumSelected(false);
                        mSelectIndex--;
                        notifyItemChanged(position);
                        // 当前选择list长度为0，恢复到最初
                        if (mSelectIndex == 0) {
                            hideAllLeftShadow();
                            hideCaptureShadow();
                            mCurrentAlbumType = 0;
                        }
                        if (mSelectAlbumListener != null) {
                            Album album = mAlbumList.get(position).getAlbum();
                            mSelectAlbumListener.onVideoUnselected(album);
                        }
                    } else if (mSelectIndex < 1) {
                        // Set only when a video is picked, so a refused tap leaves the mode
                        // unchanged.
                        mCurrentAlbumType = 1;
                        selectAlbum.setAlbumSelected(true);
                        mSelectIndex++;
                        notifyItemChanged(position);
                        // 如果当前刚选中视频，其他相册和拍照按钮显示阴影，禁止点击
                        if (mSelectIndex == 1) {
                            showLeftAllShadow();
                            showCaptureShadow();
                        }
                        if (mSelectAlbumListener != null) {
                            Album album = mAlbumList.get(position).getAlbum();
                            mSelectAlbumListener.onVideoSelect(album);
                        }
                    }
                });
                break;
            case 3:
                // 拍摄
                final CaptureViewHolder captureViewHolder = (CaptureViewHolder) holder;
                captureViewHolder.mView.setOnClickListener(v -> {
                    // A shadowed capture tile ignores taps; its shadow flag is set by the
                    // capture-shadow helpers on the index-0 entry.
                    if (selectAlbum.isShowShadow()) {
                        return;
                    }
                    if (mClickCaptureListener != null) {
                        mClickCaptureListener.onCapture(mIsOnlyPhoto);
                    }
                });
                if (selectAlbum.isShowShadow()) {
                    captureViewHolder.mShadowIV.setVisibility(View.VISIBLE);
                } else {
                    captureViewHolder.mShadowIV.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mAlbumList.size();
    }

    /*======================================辅助函数======================================*/

    class PictureViewHolder extends RecyclerView.ViewHolder {
        private final View view, shadowIV;
        private final ImageView pictureIV;
        private final CheckBox picSelectCB;
        private final TextView picOrderNumTV;
        private final FrameLayout selectLayout;

        PictureViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            pictureIV = view.findViewById(R.id.iv_picture);
            shadowIV = view.findViewById(R.id.iv_shadow);
            picSelectCB = view.findViewById(R.id.check_select);
            picOrderNumTV = view.findViewById(R.id.tv_pic_order_num);
            selectLayout = view.findViewById(R.id.layout_select);
        }
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        private final View view, shadowIV;
        private final ImageView videoPictureIV;
        private final CheckBox videoSelectCB;
        private final FrameLayout selectLayout;
        private final TextView videoDurationTV;

        VideoViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            videoPictureIV = view.findViewById(R.id.iv_video_picture);
            shadowIV = view.findViewById(R.id.iv_shadow);
            videoSelectCB = view.findViewById(R.id.check_select);
            selectLayout = view.findViewById(R.id.layout_select);
            videoDurationTV = view.findViewById(R.id.tv_video_duration);
        }
    }

    class CaptureViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final View mShadowIV;

        CaptureViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mShadowIV = mView.findViewById(R.id.iv_shadow);
        }
    }

    /**
     * 如果有图片取消选择了，需要刷新所有大于原顺序的选中记录，将他们的顺序-1
     */
    private void refreshOrderListAfterUnSelect(int unSelectPosition) {
        // Example: with selected orders 1, 2 and 3, unselecting order 2 drops the third item to 2,
        // leaving 1 and 2; items that are not selected are never renumbered.
        SelectAlbum unSelectAlbum = mAlbumList.get(unSelectPosition);
        int unSelectOrder = unSelectAlbum.getSelectOrder();
        for (int i = 0; i < mAlbumList.size(); i++) {
            SelectAlbum album = mAlbumList.get(i);
            int albumOrder = album.getSelectOrder();
            if (album.isAlbumSelected() && albumOrder > unSelectOrder) {
                album.setSelectOrder((albumOrder - 1));
            }
        }
    }

    /**
     * 显示图片组左边所有遮盖
     */
    private void showLeftAllShadow() {
        // In mixed mode every unselected entry is shadowed, videos and the capture entry included.
        // In photo-only mode the method acts only while pictures are being chosen, and it shadows
        // videos plus the unselected pictures.
        if (!mIsOnlyPhoto) {
            // 除了选择过的，其他都显示阴影
            for (SelectAlbum album : mAlbumList) {
                if (!album.isAlbumSelected()) {
                    album.setShowShadow(true);
                }
            }
        } else {
            // 如果当前正在选择图片，所有视频和未选中的图片添加阴影
            if (2 == mCurrentAlbumType) {
                for (SelectAlbum album : mAlbumList) {
                    if (1 == album.getAlbum().getType()) {
                        album.setShowShadow(true);
                    }
                    if (2 == album.getAlbum().getType()
                            && !album.isAlbumSelected()) {
                        album.setShowShadow(true);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 关闭图片组左边所有遮盖
     */
    private void hideAllLeftShadow() {
        // In mixed mode with pictures active, only unselected pictures lose their shadow, so
        // videos stay blocked. With a video active, every shadow is removed. In mode 0 or 3
        // nothing changes apart from the refresh.
        if (!mIsOnlyPhoto) {
            // 如果当前正在选择图片，关闭所有未选中图片的阴影
            if (2 == mCurrentAlbumType) {
                for (SelectAlbum album : mAlbumList) {
                    if (2 == album.getAlbum().getType()
                            && !album.isAlbumSelected()) {
                        album.setShowShadow(false);
                    }
                }
            } else if (1 == mCurrentAlbumType) {
                // 当前正在选择视频，关闭所有阴影
                for (SelectAlbum album : mAlbumList) {
                    album.setShowShadow(false);
                }
            }
        } else {
            // 视频保持阴影，取消未选中图片的阴影
            if (2 == mCurrentAlbumType) {
                for (SelectAlbum album : mAlbumList) {
                    if (1 == album.getAlbum().getType()) {
                        album.setShowShadow(true);
                    }
                    if (2 == album.getAlbum().getType()
                            && !album.isAlbumSelected()) {
                        album.setShowShadow(false);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 显示所有视频的遮盖
     */
    private void showAllVideoShadow() {
        for (SelectAlbum album : mAlbumList) {
            if (1 == album.getAlbum().getType()) {
                album.setShowShadow(true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 显示拍摄按钮的蒙版
     */
    private void showCaptureShadow() {
        // This relies on refresh() having put the capture entry at index 0; on an empty list it
        // throws.
        mAlbumList.get(0).setShowShadow(true);
        notifyItemChanged(0);
    }

    /**
     * 关闭拍摄按钮的蒙版
     */
    private void hideCaptureShadow() {
        mAlbumList.get(0).setShowShadow(false);
        notifyItemChanged(0);
    }

    /**
     * 关闭所有阴影
     */
    private void hideAllShadow() {
        for (SelectAlbum album : mAlbumList) {
            album.setShowShadow(false);
        }
        notifyDataSetChanged();
    }

    /**
     * 刷新选择数量和当前相册类型
     */
    public void refreshSelectIndexAndAlbumType(int selectIndex, int currentAlbumType) {
        // Syncs the adapter with a count and mode held elsewhere, then restores the matching
        // shadows. A count of 9 means full, 8 means just reopened, 1 means a first pick, 0 means
        // reset, and any other count only shadows the capture tile.
        mSelectIndex = selectIndex;
        mCurrentAlbumType = currentAlbumType;
        if (mSelectIndex == IMAGE_MAX_COUNT) {
            showLeftAllShadow();
        } else if (mSelectIndex == 8) {
            hideAllLeftShadow();
        } else if (mSelectIndex == 1) {
            if (mCurrentAlbumType == 1) {
                showLeftAllShadow();
                showCaptureShadow();
            } else if (mCurrentAlbumType == 2) {
                showAllVideoShadow();
                showCaptureShadow();
            }
        } else if (mSelectIndex == 0) {
            // clearAllState resets mSelectIndex to the starting offset, so the value of 0 passed
            // in is overwritten whenever that offset is not zero.
            clearAllState();
        } else {
            showCaptureShadow();
        }
    }

    public void refreshCurrentAlbumType(int currentAlbumType) {
        mCurrentAlbumType = currentAlbumType;
        notifyDataSetChanged();
    }

    public void clearAllState() {
        for (SelectAlbum album : mAlbumList) {
            // In photo-only mode only pictures are reset, so videos keep their shadow and selected
            // flags.
            if (!mIsOnlyPhoto) {
                album.setShowShadow(false);
                album.setAlbumSelected(false);
            } else {
                if (2 == album.getAlbum().getType()) {
                    album.setShowShadow(false);
                    album.setAlbumSelected(false);
                }
            }
        }
        mSelectIndex = IMAGE_MAX_COUNT - mMaxSelectAlbumCount;
        notifyDataSetChanged();
        // This runs after the full refresh, and it needs the capture entry at index 0.
        hideCaptureShadow();
    }

    public void refresh(List<SelectAlbum> albumList) {
        mAlbumList.clear();

        Album album = new Album();
        // 默认将拍摄加入数据源首位
        album.setType(3);
        album.setPath("");
        SelectAlbum captureAlbum = new SelectAlbum();
        captureAlbum.setAlbum(album);
        mAlbumList.add(captureAlbum);

        // The given list is copied into this adapter's list, so later changes to that argument
        // list are not seen here.
        mAlbumList.addAll(albumList);

        notifyDataSetChanged();
    }

    /**
     * 获取当前所有相册
     */
    public List<SelectAlbum> getAlbumList() {
        // The live backing list is returned, so outside changes to it bypass the adapter's change
        // notifications.
        return mAlbumList;
    }

    public int getCurrentAlbumType() {
        return mCurrentAlbumType;
    }

    /**
     * 设置监听
     */
    public interface OnSelectAlbumListener {
        // 选择图片
        void onPhotoSelect(Album album);
        // 取消选择图片
        void onPhotoUnselected(Album album);
        // 选择视频
        void onVideoSelect(Album album);
        // 预览图片或者视频
        void onPreview(int position, SelectAlbum album);
        // 取消选择视频
        void onVideoUnselected(Album album);
        // 选择的视频时间超过最大时长
        void onVideoTimeOut(Album album);
    }

    public void setOnSelectAlbumListener(OnSelectAlbumListener selectAlbumListener) {
        mSelectAlbumListener = selectAlbumListener;
    }

    public interface OnClickCaptureListener {
        void onCapture(boolean isOnlyPhoto);
    }

    public void setOnClickCaptureListener(OnClickCaptureListener captureListener) {
        mClickCaptureListener = captureListener;
    }
}
