/*
 * Lists album categories, one row each, showing the category name and count through a formatted
 * string resource and a rounded 80x80 cover taken from the category's first album. A picture (type
 * 2) cover is loaded as an image and a video (type 1) cover as a video frame. Tapping a row passes
 * its position and category to the registered OnClickItemListener. refresh() replaces the whole
 * list and redraws it.
 */
package cn.calsaza.uikit.ui.friendcircle.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calsaza.function.util.GlideUtils;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.OnClickItemListener;
import cn.calsaza.uikit.model.Album;
import cn.calsaza.uikit.model.AlbumCategory;

import java.util.ArrayList;
import java.util.List;

public class AlbumCategoryAdapter extends RecyclerView.Adapter<AlbumCategoryAdapter.AlbumCategoryHolder> {

    private final String TAG = AlbumCategoryAdapter.class.getSimpleName();
    private List<AlbumCategory> mAlbumCategoryList = new ArrayList<>();
    private Context mContext;
    private OnClickItemListener<AlbumCategory> mListener;

    public AlbumCategoryAdapter(Context context) {
        this.mContext = context;
    }

    @NonNull
    @Override
    public AlbumCategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_album_category, parent, false);
        return new AlbumCategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumCategoryHolder holder, final int position) {
        final AlbumCategory albumCategory = mAlbumCategoryList.get(position);
        if (albumCategory == null) return;
        // The name and count are passed as format arguments to R.string.album_category_num.
        String categoryStr = ResourceUtils.getString(mContext, R.string.album_category_num, albumCategory.getCategory(), albumCategory.getCount());
        holder.categoryTV.setText(categoryStr);

        // 设置专辑封面
        if (albumCategory.getAlbumList() != null && !albumCategory.getAlbumList().isEmpty()) {
            List<Album> albumList = albumCategory.getAlbumList();
            if (albumList != null || !albumList.isEmpty()) {
                // Only the first album is used as the cover. Albums of any type other than 1 or 2
                // get no load call, so the holder keeps its previous image.
                Album album = albumList.get(0);
                switch (album.getType()) {
                    case 2:
                        GlideUtils.loadFixRound(mContext, 8, 80, 80, album.getPath(), 22, R.drawable.shape_holder_home_rect, holder.coverIV);
                        break;
                    case 1:
                        GlideUtils.loadVideoCover(mContext, album.getPath(), 8, 80, 80, 22, R.drawable.shape_holder_home_rect, holder.coverIV);
                        break;
                }
            }
        }

        // The listener is read when the tap happens, so a listener set after binding still
        // receives clicks.
        holder.view.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClickItem(position, 0, albumCategory);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAlbumCategoryList.size();
    }

    public void setListener(OnClickItemListener<AlbumCategory> onClickItemListener) {
        mListener = onClickItemListener;
    }

    public void refresh(List<AlbumCategory> albumCategoryList) {
        // The contents are copied, so later changes to the caller's list do not affect what this
        // adapter shows.
        mAlbumCategoryList.clear();
        mAlbumCategoryList.addAll(albumCategoryList);
        notifyDataSetChanged();
    }

    class AlbumCategoryHolder extends RecyclerView.ViewHolder {
        private View view;
        private ImageView coverIV;
        private TextView categoryTV;
        private ImageView viewMoreIV;

        public AlbumCategoryHolder(View itemView) {
            super(itemView);
            view = itemView;
            coverIV = view.findViewById(R.id.iv_cover);
            categoryTV = view.findViewById(R.id.tv_category);
            viewMoreIV = view.findViewById(R.id.iv_view_more);
        }
    }
}
