/*
 * Shows a strip of chosen album items, with covers loaded through Fresco, and draws a blue rounded
 * border on exactly one focused cell. The focus is an index, mFocusPosition, where -1 means none.
 * It starts on the first item and moves when a cell is tapped or refreshAlbumFocus is called. add
 * and remove keep the index on the same item, or clear it when that item goes. The click listener
 * receives the tapped item after the focus has moved.
 */
package cn.calsaza.uikit.ui.friendcircle.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.FrescoUtils;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.OnClickItemListener;
import cn.calsaza.uikit.model.SelectAlbum;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AlbumPreviewSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = AlbumPreviewSelectAdapter.class.getSimpleName();

    private final List<SelectAlbum> mAlbumList = new LinkedList<>();
    private final Map<SelectAlbum, Boolean> mAlbumFocusMap = new HashMap<>();

    private final Context mContext;

    public AlbumPreviewSelectAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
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
                view = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_album_preview_select_video, parent, false);
                holder = new VideoViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_album_preview_select_picture, parent, false);
                holder = new PictureViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * 2 dp converted to pixels for the device density; the same value is computed again on each
     * bind.
     */
    private int getBorderWidth() {
        return DensityUtil.dip2px(mContext, 2);
    }

    /**
     * Corner radius of 5 dp in pixels, passed to both the border and no-border calls so focused
     * and unfocused cells share it.
     */
    private int getRoundingRadius() {
        return DensityUtil.dip2px(mContext, 5);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SelectAlbum selectAlbum = mAlbumList.get(position);
        if (selectAlbum == null) {
            return;
        }
        switch (getItemViewType(position)) {
            case 1:
                VideoViewHolder videoHolder = (VideoViewHolder) holder;
                FrescoUtils.loadFile(selectAlbum.getAlbum().getPath(), videoHolder.coverIV);
                // Each bind picks one of the two border calls, so a reused holder gets its border
                // state set again and does not keep the state of its earlier item.
                if (position == mFocusPosition) {
                    FrescoUtils.showBorder(mContext, getRoundingRadius(), getBorderWidth(),
                            ResourceUtils.getColor(mContext, R.color.color_219bff), videoHolder.coverIV);
                } else {
                    FrescoUtils.hideBorder(mContext, getRoundingRadius(), videoHolder.coverIV);
                }
                // A tap moves the focus border before the listener runs, both with the position the
                // cell has at the tap. The second listener argument is always 0.
                videoHolder.view.setOnClickListener(v -> {
                    refreshAlbumFocus(videoHolder.getAdapterPosition());
                    if (mListener != null) {
                        mListener.onClickItem(videoHolder.getAdapterPosition(), 0, selectAlbum);
                    }
                });
                break;
            case 2:
                PictureViewHolder pictureHolder = (PictureViewHolder) holder;
                FrescoUtils.loadFile(selectAlbum.getAlbum().getPath(), pictureHolder.coverIV);
                if (position == mFocusPosition) {
                    FrescoUtils.showBorder(mContext, getRoundingRadius(), getBorderWidth(),
                            ResourceUtils.getColor(mContext, R.color.color_219bff), pictureHolder.coverIV);
                } else {
                    FrescoUtils.hideBorder(mContext, getRoundingRadius(), pictureHolder.coverIV);
                }
                pictureHolder.view.setOnClickListener(v -> {
                    refreshAlbumFocus(pictureHolder.getAdapterPosition());
                    if (mListener != null) {
                        mListener.onClickItem(pictureHolder.getAdapterPosition(), 0, selectAlbum);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mAlbumList.size();
    }

    /**
     * mFocusPosition is left unchanged here, so the same index stays focused in the new list.
     */
    public void refresh(List<SelectAlbum> list) {
        mAlbumList.clear();
        mAlbumList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Index of the focused cell, or -1 when none is focused; 0 focuses the first item from the
     * start.
     */
    private int mFocusPosition = 0;

    /**
     * In range, only the old and new cells are rebound. Rebinding happens at the next layout, so
     * both binds already see the updated index. Example: focus 2, tap 4 → rows 2 and 4 rebind and
     * focus becomes 4. Any out-of-range index, such as -1, clears the focus and rebinds
     * everything.
     */
    public void refreshAlbumFocus(int position) {
        if (position >= 0 && position < mAlbumList.size()) {
            notifyItemChanged(mFocusPosition);
            notifyItemChanged(position);
            mFocusPosition = position;
        } else {
            mFocusPosition = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * Appending shifts no existing index, so mFocusPosition stays valid and only the new row is
     * bound.
     */
    public void add(SelectAlbum selectAlbum) {
        mAlbumList.add(selectAlbum);
        notifyItemInserted(mAlbumList.size() - 1);
    }

    public void remove(SelectAlbum selectAlbum) {
        // The index is looked up before removal, because after removal indexOf no longer finds the
        // item. The focus stays on its item, or is cleared when that item goes.
        int index = mAlbumList.indexOf(selectAlbum);
        notifyItemRemoved(index);
        // Example: focus on 3, remove index 1 → focus moves to 2, still on the same item.
        if (index < mFocusPosition) {
            mFocusPosition--;
        } else if (index == mFocusPosition) {
            mFocusPosition = -1;
        }
        mAlbumList.remove(selectAlbum);
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        private final View view;
        private final SimpleDraweeView coverIV;

        VideoViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            this.coverIV = this.view.findViewById(R.id.iv_cover);
        }
    }

    class PictureViewHolder extends RecyclerView.ViewHolder {
        private final View view;
        private final SimpleDraweeView coverIV;

        PictureViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            this.coverIV = this.view.findViewById(R.id.iv_cover);
        }
    }

    /**
     * Called on each tap with the current position, 0, and the tapped item.
     */
    private OnClickItemListener<SelectAlbum> mListener;

    public void setListener(OnClickItemListener<SelectAlbum> listener) {
        this.mListener = listener;
    }
}
