/*
 * Shows album items (videos and photos) as a grid, loading each cover from its local path through
 * GlideUtils. A hint overlay is shown on each item whose type differs from mCurrentAlbumType. For
 * example, in photo mode (2) every video row shows the "cannot select video" text. Selection state
 * lives on the SelectAlbum items themselves. refreshAlbumSelectStatus toggles one item and keeps a
 * gapless 1-based select order, counted by mSelectCount. refresh(List), refreshCurrentAlbumType
 * and refreshText each change shared state and rebind every row. Toggling a selection does not
 * notify, so the caller redraws.
 */
package cn.calsaza.uikit.ui.friendcircle.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calsaza.function.util.GlideUtils;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseRecyclerAdapter;
import cn.calsaza.uikit.model.Album;
import cn.calsaza.uikit.model.SelectAlbum;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AlbumPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements BaseRecyclerAdapter<SelectAlbum> {
    private final String TAG = AlbumPreviewAdapter.class.getSimpleName();

    /**
     * Backing list; getAlbumList and getSelectAlbum hand out this live list and its elements, so
     * outside changes show up on the next bind. Being a LinkedList, each get(position) walks the
     * list.
     */
    private final List<SelectAlbum> mAlbumList = new LinkedList<>();
    private final Context mContext;
    /**
     * Count of selected items, seeded from the constructor; the next selected item gets order
     * mSelectCount + 1.
     */
    private int mSelectCount;
    /**
     * Starts at 0, which matches neither type 1 nor 2, so no hint overlay shows until
     * refreshCurrentAlbumType sets a mode.
     */
    private int mCurrentAlbumType;

    public interface OnSelectAlbumListener {
        void onVideoUnselected(Album album);

        void onPhotoUnselected(Album album);

        void onVideoSelect(Album album);

        void onPhotoSelect(Album album);
    }

    private OnSelectAlbumListener mSelectAlbumListener;

    /**
     * Hint texts start from string resources; refreshText may replace them later.
     */
    public AlbumPreviewAdapter(Context context, int selectedCount) {
        this.mContext = context;
        this.mSelectCount = selectedCount;
        this.mCannotSelectPicInVideoModel = mContext.getString(R.string.cannot_select_album_image_hint);
        this.mCannotSelectVideoInPicModel = mContext.getString(R.string.cannot_select_album_video_hint);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the album's own type, so onCreateViewHolder and onBindViewHolder branch
        // on the same value.
        return mAlbumList.get(position).getAlbum().getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        // 1 = video, 2 = photo
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_album_preview_video, parent, false);
                holder = new VideoViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_album_preview_picture, parent, false);
                holder = new PictureViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SelectAlbum selectAlbum = mAlbumList.get(position);
        // A null entry is skipped and the holder keeps whatever it showed before.
        if (selectAlbum == null) {
            return;
        }
        switch (getItemViewType(position)) {
            case 1:
                VideoViewHolder videoHolder = (VideoViewHolder) holder;
                GlideUtils.load(mContext, selectAlbum.getAlbum().getPath(), 21, R.drawable.shape_holder_home_rect, videoHolder.coverIV);
                videoHolder.selectHintTV.setText(mCannotSelectVideoInPicModel);
                // The hint is visible only in photo mode (2). In video mode (1), or with no mode
                // set (0), it is hidden.
                if (mCurrentAlbumType == 2) {
                    videoHolder.selectHintLayout.setVisibility(View.VISIBLE);
                } else {
                    videoHolder.selectHintLayout.setVisibility(View.GONE);
                }
                break;
            case 2:
                PictureViewHolder pictureHolder = (PictureViewHolder) holder;
                GlideUtils.load(mContext, selectAlbum.getAlbum().getPath(), 21, R.drawable.shape_holder_home_rect, pictureHolder.coverIV);
                pictureHolder.selectHintTV.setText(mCannotSelectPicInVideoModel);
                // Mirror of the video case: pictures show their hint only while the mode is video
                // (1).
                if (mCurrentAlbumType == 1) {
                    pictureHolder.selectHintLayout.setVisibility(View.VISIBLE);
                } else {
                    pictureHolder.selectHintLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mAlbumList.size();
    }

    @Override
    public void refresh(Map<SelectAlbum, Boolean> map) {
    }

    @Override
    public void refresh(List<SelectAlbum> list) {
        // The caller's list is copied into the adapter's own container, so later changes to that
        // list don't reach the adapter.
        mAlbumList.clear();
        mAlbumList.addAll(list);
        notifyDataSetChanged();
    }

    private String mCannotSelectPicInVideoModel;
    private String mCannotSelectVideoInPicModel;

    @Override
    public void refreshText(@NonNull TextSiteConfigResp textSiteConfigResp) {
        // Each field gets the text for its own case, because the video holder shows
        // mCannotSelectVideoInPicModel.
        mCannotSelectVideoInPicModel = textSiteConfigResp.getTextCannotSelectVideoInPic();
        mCannotSelectPicInVideoModel = textSiteConfigResp.getTextCannotSelectPicInVideo();
        notifyDataSetChanged();
    }

    public void refreshCurrentAlbumType(int albumType) {
        // Every hint depends on this mode, so all rows are rebound.
        mCurrentAlbumType = albumType;
        notifyDataSetChanged();
    }

    /**
     * Closes the gap in select order left by an unselected item: each still-selected item with a
     * higher order moves down one. Example: orders 1, 2, 3; unselecting order 2 turns 3 into 2.
     * The item itself is already unselected, so it is not shifted.
     */
    private void refreshOrderListAfterUnSelect(int position) {
        int unSelectOrder = mAlbumList.get(position).getSelectOrder();
        for (int i = 0; i < mAlbumList.size(); i++) {
            SelectAlbum selectAlbum = mAlbumList.get(i);
            int albumOrder = selectAlbum.getSelectOrder();
            if (selectAlbum.isAlbumSelected() && albumOrder > unSelectOrder) {
                selectAlbum.setSelectOrder(--albumOrder);
            }
        }
    }

    /**
     * Toggles one item. Unselecting reads the item's old order before resetting it to 0; reversing
     * those steps would make unSelectOrder 0 and shift every selected item. Example: with 2
     * selected, selecting gives order 3 and count 3.
     */
    public void refreshAlbumSelectStatus(int position) {
        SelectAlbum selectAlbum = mAlbumList.get(position);
        selectAlbum.setAlbumSelected(!selectAlbum.isAlbumSelected());
        if (!selectAlbum.isAlbumSelected()) {
            refreshOrderListAfterUnSelect(position);
            selectAlbum.setSelectOrder(0);
            mSelectCount--;
        } else {
            selectAlbum.setSelectOrder(mSelectCount + 1);
            mSelectCount++;
        }
    }

    public SelectAlbum getSelectAlbum(int position) {
        return mAlbumList.get(position);
    }

    public List<SelectAlbum> getAlbumList() {
        return mAlbumList;
    }

    /**
     * Caches the row views so binding avoids repeated findViewById calls; the picture holder does
     * the same.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        private final View view;
        private final ImageView coverIV;
        private final FrameLayout selectHintLayout;
        private final TextView selectHintTV;

        VideoViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            this.coverIV = this.view.findViewById(R.id.iv_cover);
            this.selectHintLayout = this.view.findViewById(R.id.layout_select_hint);
            this.selectHintTV = this.view.findViewById(R.id.tv_select_hint);
        }
    }

    class PictureViewHolder extends RecyclerView.ViewHolder {
        private final View view;
        private final ImageView coverIV;
        private final FrameLayout selectHintLayout;
        private final TextView selectHintTV;

        PictureViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            this.coverIV = this.view.findViewById(R.id.iv_cover);
            this.selectHintLayout = this.view.findViewById(R.id.layout_select_hint);
            this.selectHintTV = this.view.findViewById(R.id.tv_select_hint);
        }
    }

    public void setOnSelectAlbumListener(OnSelectAlbumListener albumListener) {
        this.mSelectAlbumListener = albumListener;
    }
}
