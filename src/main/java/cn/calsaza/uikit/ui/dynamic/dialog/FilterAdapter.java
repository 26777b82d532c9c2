/*
 * Adapter for the record screen's filter strip, holding its own list of VideoFilter objects filled
 * by refresh. Binding sets the icon, the name and a name color chosen by selection. A tap rewrites
 * the selection flags on all filters, redraws the list and reports the tapped filter. The filter
 * objects are the caller's, so their flags change for the caller too.
 */
package cn.calsaza.uikit.ui.dynamic.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.OnClickItemListener;
import cn.calsaza.uikit.model.VideoFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the video filters with their icon and name. A tap moves the selection to the filter and
 * hands it to the listener.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {

    private final List<VideoFilter> mFilterList = new ArrayList<>();
    private final Context mContext;
    private OnClickItemListener<VideoFilter> mListener;

    public FilterAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_filter, parent, false);
        return new FilterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
        VideoFilter filter = mFilterList.get(position);
        holder.filterIV.setImageResource(filter.getIconRes());
        holder.filterNameTV.setText(filter.getFilterName());
        holder.filterNameTV.setTextColor(ResourceUtils.getColor(mContext,
                filter.isSelected() ? R.color.color_ff4083 : R.color.color_ffffff));
        holder.itemView.setOnClickListener(v -> {
            for (VideoFilter item : mFilterList) {
                // Compares by reference, so exactly one filter, the tapped instance, ends up
                // selected even if two share a name.
                item.setSelected(item == filter);
            }
            // Rebinds every row so the old selection loses its color and the new one gains it.
            notifyDataSetChanged();
            if (mListener != null) {
                // The type is always 0 here, and the position is the one captured when this row
                // was bound.
                mListener.onClickItem(position, 0, filter);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFilterList.size();
    }

    public void refresh(List<VideoFilter> filterList) {
        // The list is replaced, not appended, and copied, so later changes to the caller's list
        // don't reach the adapter.
        mFilterList.clear();
        mFilterList.addAll(filterList);
        notifyDataSetChanged();
    }

    public void setListener(OnClickItemListener<VideoFilter> listener) {
        mListener = listener;
    }

    class FilterHolder extends RecyclerView.ViewHolder {
        ImageView filterIV;
        TextView filterNameTV;

        FilterHolder(View itemView) {
            super(itemView);
            filterIV = itemView.findViewById(R.id.iv_filter);
            filterNameTV = itemView.findViewById(R.id.tv_filter_name);
        }
    }
}
