/*
 * A bottom dialog listing the goods passed to newInstance. The list travels in the fragment
 * arguments, is read back in onCreate, converted to SVGoodsInfo in initView and handed to
 * SVGoodsAdapter. Tapping an item opens its link through LoadActivity and dismisses the dialog.
 * onCreate runs before onCreateDialog in the DialogFragment lifecycle, so mContext and mGoodsList
 * are both set by the time the view is built.
 */
package cn.calsaza.uikit.ui.friendcircle;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.nativeui.server.resp.DataGoodsResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.SVGoodsInfo;
import cn.calsaza.uikit.ui.LoadActivity;
import cn.calsaza.uikit.ui.friendcircle.adapter.SVGoodsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频关联的多个商品，点击一项在网页中打开它的链接
 */
public class SVGoodsDialogFragment extends DialogFragment {

    private static final String EXTRA_GOODS_LIST = "SVGoodsDialogFragment.goodsList";

    /**
     * The hosting activity, captured in onCreate. It is used to inflate views, build the dialog,
     * convert dp and open LoadActivity.
     */
    private Context mContext;
    private List<DataGoodsResp> mGoodsList;

    public static SVGoodsDialogFragment newInstance(List<DataGoodsResp> goodsList) {
        SVGoodsDialogFragment fragment = new SVGoodsDialogFragment();
        Bundle args = new Bundle();
        // putParcelableArrayList takes an ArrayList, so the list is copied. Changes the caller
        // makes to its own list afterwards do not reach the dialog.
        args.putParcelableArrayList(EXTRA_GOODS_LIST, new ArrayList<>(goodsList));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        Bundle args = getArguments();
        // Missing arguments leave the list null, and initView then shows an empty list.
        mGoodsList = args == null ? null : args.getParcelableArrayList(EXTRA_GOODS_LIST);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(mContext, R.style.CommentDimBottomDialog);
        Window window = dialog.getWindow();
        ViewGroup parent = null;
        if (window != null) {
            // The decor view is used only so the inflated root gets layout params. With
            // attachToRoot false, setContentView does the attaching.
            parent = (ViewGroup) window.getDecorView();
            window.getAttributes().windowAnimations = R.style.translationDialogAnim;
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_fragment_sv_goods, parent, false);
        initView(view);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        setLocation(dialog);
        return dialog;
    }

    // 底部，宽度全屏
    private void setLocation(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // A fixed height of 360 dp converted to pixels through DensityUtil. Items beyond that
        // height scroll inside the RecyclerView.
        lp.height = DensityUtil.dip2px(mContext, 360);
        window.setAttributes(lp);
    }

    private void initView(View view) {
        RecyclerView goodsRecycler = view.findViewById(R.id.recycler_goods);
        goodsRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        SVGoodsAdapter goodsAdapter = new SVGoodsAdapter(mContext);
        goodsRecycler.setAdapter(goodsAdapter);
        // Only the link is used. The dialog dismisses itself after starting the page.
        goodsAdapter.setOnClickGoodsListener((position, type, link) -> {
            LoadActivity.open(mContext, link);
            dismiss();
        });
        List<SVGoodsInfo> goodsInfoList = new ArrayList<>();
        if (mGoodsList != null) {
            // 服务端的商品不带价格
            for (DataGoodsResp goods : mGoodsList) {
                // Items keep the input order, and each gets an empty string as its price.
                goodsInfoList.add(new SVGoodsInfo(goods.getImage(), goods.getTitle(), "", goods.getUrl()));
            }
        }
        // Refreshed even when the list is empty, so the adapter always receives a list.
        goodsAdapter.refresh(goodsInfoList);
    }
}
