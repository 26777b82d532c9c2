/*
 * A PopupWindow around a ListView. setData fills it with strings, and show matches the anchor's
 * width and drops down below it. A tap calls the listener with the position, the position as a
 * string and the item text. It is focusable and touchable outside, with a white background
 * drawable, so a tap outside closes it.
 */
package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.uikit.R;

import java.util.List;

/**
 * 举报类别的下拉列表，显示在锚点控件下方，宽度与锚点一致
 */
public class ReportCategoryPopupWindow extends PopupWindow {

    private ListView mCategoryLV;
    private OnClickItemListener mListener;

    public ReportCategoryPopupWindow(Context context) {
        super(context);
        // Inflated with no parent, so the root's layout params are ignored. The window's own width
        // and height decide the size.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_report_category, null);
        mCategoryLV = view.findViewById(R.id.lv_category);
        mCategoryLV.setOnItemClickListener((parent, itemView, position, id) -> {
            if (mListener != null) {
                // The key is simply the position in decimal, e.g. the third item gives 2 and "2".
                // The cast holds because setData's adapter holds Strings.
                mListener.onClickItem(position, String.valueOf(position), (String) parent.getItemAtPosition(position));
            }
        });
        setContentView(view);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(ResourceUtils.getColor(context, R.color.color_ffffff)));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setData(List<String> data) {
        // Each call replaces the adapter. The item layout must contain tv_category, which receives
        // each string.
        mCategoryLV.setAdapter(new ArrayAdapter<>(mCategoryLV.getContext(), R.layout.item_report_category, R.id.tv_category, data));
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        mListener = listener;
    }

    public void show(View anchor, int xOffset, int yOffset) {
        // The width is read at show time, so the anchor must already be laid out; an unmeasured
        // anchor gives width 0.
        setWidth(anchor.getWidth());
        showAsDropDown(anchor, xOffset, yOffset);
    }

    /**
     * key 为类别的序号，value 为类别的文字
     */
    public interface OnClickItemListener {
        void onClickItem(int position, String key, String value);
    }
}
