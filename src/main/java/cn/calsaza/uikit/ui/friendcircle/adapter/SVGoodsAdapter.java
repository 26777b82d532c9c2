/*
 * Lists goods for a short video as cards with a rounded cover, a title and a price. Tapping a card
 * hands its link to the listener set by setOnClickGoodsListener, with action code 0. refresh
 * replaces the whole list and rebinds every card.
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
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.OnClickItemListener;
import cn.calsaza.uikit.model.SVGoodsInfo;

import java.util.ArrayList;
import java.util.List;

public class SVGoodsAdapter extends RecyclerView.Adapter<SVGoodsAdapter.GoodsHolder> {

    private List<SVGoodsInfo> mGoodsInfoList = new ArrayList<>();
    private Context mContext;
    private OnClickItemListener<String> mListener;

    public SVGoodsAdapter(Context context) {
        // Keeps the application context, so the adapter holds no reference to the calling
        // activity; it is used for inflation and image loading.
        mContext = context.getApplicationContext();
    }

    @NonNull
    @Override
    public GoodsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recyclet_item_sv_goods, parent, false);
        return new GoodsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GoodsHolder holder, int position) {
        final SVGoodsInfo info = mGoodsInfoList.get(position);
        // A null item leaves the recycled card showing its previous data and click handler.
        if(info == null) {
            return;
        }
        GlideUtils.loadRound(mContext, 6, info.getGoodsImageUrl(), 22,
                R.drawable.shape_holder_sv_goods, holder.goodsCoverIV);
        holder.titleTV.setText(info.getTitle());
        holder.priceTV.setText(info.getPrice());
        holder.view.setOnClickListener(view -> {
            if(mListener != null) {
                // The bind-time position is passed; the list changes only through refresh, which
                // rebinds every card, so the position stays current.
                mListener.onClickItem(position, 0, info.getLink());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mGoodsInfoList.size();
    }

    public void refresh(List<SVGoodsInfo> resp) {
        mGoodsInfoList.clear();
        mGoodsInfoList.addAll(resp);
        notifyDataSetChanged();
    }

    public void setOnClickGoodsListener(OnClickItemListener<String> listener) {
        mListener = listener;
    }

    class GoodsHolder extends RecyclerView.ViewHolder {

        private View view;

        private ImageView goodsCoverIV;
        private TextView titleTV;
        private TextView priceTV;

        public GoodsHolder(View itemView) {
            super(itemView);

            view = itemView;

            goodsCoverIV = view.findViewById(R.id.iv_goods_cover);
            titleTV = view.findViewById(R.id.tv_title);
            priceTV = view.findViewById(R.id.tv_price);
        }
    }
}
