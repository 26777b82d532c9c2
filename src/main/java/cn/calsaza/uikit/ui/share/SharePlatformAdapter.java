/*
 * A RecyclerView adapter that shows each PlatformInfo as an icon and a name, and reports taps to a
 * listener. The dialog replaces the whole list through refresh(List) and sets the listener once.
 * The Map-based refresh and refreshText required by BaseRecyclerAdapter are empty here.
 */
package cn.calsaza.uikit.ui.share;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseRecyclerAdapter;
import cn.calsaza.uikit.base.OnClickItemListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description 分享平台Adapter
 */
public class SharePlatformAdapter extends RecyclerView.Adapter<SharePlatformAdapter.PlatformHolder> implements BaseRecyclerAdapter<PlatformInfo> {

    private Context mContext;
    private OnClickItemListener<PlatformInfo> mOnClickShareListener;
    private List<PlatformInfo> mPlatformInfoList = new ArrayList<>();

    public SharePlatformAdapter(Context context) {
        // Only the application context is kept. Item views are therefore inflated with the
        // application theme, not the activity's.
        mContext = context.getApplicationContext();
    }

    @NonNull
    @Override
    public PlatformHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_share_platform, parent, false);
        return new PlatformHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlatformHolder holder, int position) {
        PlatformInfo platformInfo = mPlatformInfoList.get(position);
        // A null entry returns early. A recycled holder then keeps the text, icon and click
        // listener from its previous bind.
        if(platformInfo == null){
            return;
        }
        holder.platformNameTV.setText(platformInfo.getName());

        // If a type has no mapping and no id was set, getPlatformIcon returns -1.
        holder.platformIconIV.setImageResource(platformInfo.getPlatformIcon());

        holder.view.setOnClickListener(v -> {
            if (mOnClickShareListener != null) {
                // The position is the one captured at bind time, and the type argument is always
                // 0.
                mOnClickShareListener.onClickItem(position, 0, platformInfo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPlatformInfoList.size();
    }

    @Override
    public void refresh(List<PlatformInfo> data) {
        // Entries are copied into the adapter's own list, so later changes to the caller's list
        // are not shown. A null list makes addAll throw.
        mPlatformInfoList.clear();
        mPlatformInfoList.addAll(data);
        notifyDataSetChanged();
    }
    
    public void setOnClickShareListener(OnClickItemListener<PlatformInfo> onClickShareListener) {
        this.mOnClickShareListener = onClickShareListener;
    }

    /**
     * Does nothing; map data has no effect on this adapter.
     */
    @Override
    public void refresh(Map<PlatformInfo, Boolean> data) {

    }

    @Override
    public void refreshText(@NonNull TextSiteConfigResp textSiteConfig) {

    }


    /**
     * Looks up the icon and name views once per inflated row, so binding does not search the view
     * tree again.
     */
    class PlatformHolder extends RecyclerView.ViewHolder {

        private View view;
        private ImageView platformIconIV;
        private TextView platformNameTV;


        public PlatformHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            platformIconIV = this.view.findViewById(R.id.iv_platform_icon);
            platformNameTV = this.view.findViewById(R.id.tv_name);
        }
    }
}
