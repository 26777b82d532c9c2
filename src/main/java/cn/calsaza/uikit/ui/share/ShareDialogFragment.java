/*
 * A bottom dialog that lists share targets in a four-column grid and hands the chosen one to a
 * Umeng ShareAction. newInstance stores the ShareInfoModel in the fragment arguments, and onCreate
 * reads it back along with the hosting activity as the context. onCreateDialog inflates the layout
 * and then calls initView, refreshData and refreshText in that order. It must, because the last
 * two use the adapter and cancel view that initView creates. A tap on a grid item builds the share
 * content from the model, starts the share and dismisses the dialog.
 */
package cn.calsaza.uikit.ui.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.calsaza.business.model.ShareInfoModel;
import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.widget.divider.HorizontalDividerItemDecoration;
import cn.calsaza.uikit.ui.widget.divider.VerticalDividerItemDecoration;

import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 分享Fragment
 */
public class ShareDialogFragment extends DialogFragment {

    private final String TAG = ShareDialogFragment.class.getSimpleName();
    /**
     * The bundle key that both newInstance and onCreate use. They must match, or the model reads
     * back as null.
     */
    private static final String EXTRA_SHARE_INFO = "ShareDialogFragment.shareInfo";

    private Context mContext;
    private RecyclerView mPlatformRecycler;
    private SharePlatformAdapter mPlatformAdapter;
    private TextView mCancelTV;

    private ShareInfoModel mShareInfo;

    /**
     * Passing the model through arguments keeps it when the framework recreates the fragment,
     * since arguments are restored with it. A null shareInfo is allowed; share() then does
     * nothing.
     */
    public static ShareDialogFragment newInstance(ShareInfoModel shareInfo) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_SHARE_INFO, shareInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity. The Dialog, the layout managers and the resource lookups are all
        // built from it.
        mContext = getActivity();

        Bundle bundle = getArguments();
        // If no arguments were set, mShareInfo stays null and every share attempt returns early.
        mShareInfo = bundle == null ? null : bundle.getParcelable(EXTRA_SHARE_INFO);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(mContext, R.style.CommentDimBottomDialog);
        Window window = dialog.getWindow();
        // The decor view is passed only so the inflater can build layout params for the root. With
        // attachToRoot false, the view is not attached until setContentView.
        ViewGroup container = null;
        if (window != null) {
            container = (ViewGroup) window.getDecorView();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.windowAnimations = R.style.translationDialogAnim;
        }
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fragment_share, container, false);
        // initView must come first. refreshData calls mPlatformAdapter and refreshText calls
        // mCancelTV, and both would be null before it runs.
        initView(dialogView);
        refreshData();
        refreshText();
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        setLocation(dialog);
        return dialog;
    }

    /**
     * Pins the window to the bottom edge at full screen width, with height wrapping the content.
     * If the dialog has no window, the attributes are left alone.
     */
    private void setLocation(Dialog dialog) {
        Window window = dialog.getWindow();
        if(window == null){
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    private void initView(View dialogView) {
        mCancelTV = dialogView.findViewById(R.id.tv_cancel);
        mCancelTV.setOnClickListener(v -> dismiss());

        mPlatformRecycler = dialogView.findViewById(R.id.recycler_share_platform);
        // Four columns, so the five or six targets from refreshData fill two rows.
        mPlatformRecycler.setLayoutManager(new GridLayoutManager(mContext, 4));
        Paint divider = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 17dp between items and 25dp on the outer edges of the horizontal decoration. Both paints
        // are transparent, so the dividers act only as spacing.
        divider.setStrokeWidth(DensityUtil.dip2px(mContext, 17));
        divider.setColor(ResourceUtils.getColor(mContext, R.color.transparent));
        Paint edgeDivider = new Paint(Paint.ANTI_ALIAS_FLAG);
        edgeDivider.setStrokeWidth(DensityUtil.dip2px(mContext, 25));
        edgeDivider.setColor(ResourceUtils.getColor(mContext, R.color.transparent));
        VerticalDividerItemDecoration verticalDecoration = new VerticalDividerItemDecoration.Builder(mContext)
                .paint(divider).edgePaint(divider).showLastDivider(true).build();
        HorizontalDividerItemDecoration horizontalDecoration = new HorizontalDividerItemDecoration.Builder(mContext)
                .paint(divider).edgePaint(edgeDivider).verticalDivider(verticalDecoration).showLastDivider(true).build();
        mPlatformRecycler.addItemDecoration(horizontalDecoration);
        mPlatformRecycler.addItemDecoration(verticalDecoration);
        mPlatformAdapter = new SharePlatformAdapter(mContext);
        mPlatformRecycler.setAdapter(mPlatformAdapter);
        // The share is started before dismiss. share() needs getActivity(), which must still
        // return the host when it runs.
        mPlatformAdapter.setOnClickShareListener((position, type, data) -> {
            share(data.getPlatformType());
            dismiss();
        });
    }

    /**
     * If the model has an image URL, that web image becomes the picture; otherwise the bundled app
     * icon does. An empty title shares the picture alone. A non-empty title shares a web link with
     * title, picture as thumbnail and summary as description. For example, an empty title and
     * empty image URL share just the app icon. The summary is sent as text in both cases.
     */
    private void share(SHARE_MEDIA platformType) {
        if (mShareInfo == null) {
            return;
        }
        UMImage image;
        ShareAction shareAction = new ShareAction(getActivity()).setPlatform(platformType);
        if (!TextUtils.isEmpty(mShareInfo.getImageUrl())) {
            image = new UMImage(mContext, mShareInfo.getImageUrl());//网络图片
        } else {
            image = new UMImage(mContext, R.mipmap.icon);
        }
        // SCALE tells Umeng to shrink the image by scaling when compressing it.
        image.compressStyle = UMImage.CompressStyle.SCALE;
        if (TextUtils.isEmpty(mShareInfo.getTitle())) {
            shareAction.withMedia(image);
        } else {
            UMWeb web = new UMWeb(mShareInfo.getUrl());
            web.setTitle(mShareInfo.getTitle());
            web.setThumb(image);
            web.setDescription(mShareInfo.getSummary());
            shareAction.withMedia(web);
        }
        // All four listener methods are empty, so start, success, error and cancel are not
        // reported anywhere.
        shareAction.withText(mShareInfo.getSummary())
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                }).share();
    }

    /**
     * Builds the targets in a fixed order with fixed Chinese labels, whatever the language.
     * Facebook is added as a sixth entry only when isSimplyChineseLang returns false.
     */
    private void refreshData() {
        List<PlatformInfo> platforms = new ArrayList<>();
        platforms.add(new PlatformInfo(SHARE_MEDIA.SINA, "新浪"));
        platforms.add(new PlatformInfo(SHARE_MEDIA.QQ, "QQ"));
        platforms.add(new PlatformInfo(SHARE_MEDIA.QZONE, "QQ空间"));
        platforms.add(new PlatformInfo(SHARE_MEDIA.WEIXIN, "微信"));
        platforms.add(new PlatformInfo(SHARE_MEDIA.WEIXIN_CIRCLE, "朋友圈"));
        if(!isSimplyChineseLang(mContext)){
            platforms.add(new PlatformInfo(SHARE_MEDIA.FACEBOOK, "Facebook"));
        }
        mPlatformAdapter.refresh(platforms);
    }

    /**
     * Returns true when the context is null, the stored language is empty, or it equals exactly
     * "zh-CN". For example, "en" or "zh-TW" returns false, so Facebook is shown.
     */
    private boolean isSimplyChineseLang(Context context) {
        if(context == null){
            return true;
        }
        String language = AccountUtils.getLanguage(context);
        if (!TextUtils.isEmpty(language) && !"zh-CN".equals(language)) {
            return false;
        }
        return true;
    }

    /**
     * Parses the cached multi-language JSON on each call. If parsing gives null, or there is no
     * site config, the cancel view keeps its layout text. A string that is not valid JSON makes
     * Gson throw.
     */
    private void refreshText() {
        String multiLanguageJson = MultiLanguageUtils.getMultiLanguageJson(mContext);
        MultiLanguageTextResp textResp = new Gson().fromJson(multiLanguageJson, MultiLanguageTextResp.class);
        if ((textResp == null ? null : textResp.getSiteConfig()) == null) {
            return;
        }
        mCancelTV.setText(textResp.getSiteConfig().getTextCancel());
    }

}
