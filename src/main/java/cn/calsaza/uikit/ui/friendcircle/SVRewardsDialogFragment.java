/*
 * Builds a fixed-size centred dialog for tipping the owner of a video. onCreate reads the video
 * and username from the arguments, and onCreateDialog inflates and wires the views. refreshText
 * then swaps in site-configured strings, including the limit message used by the toast. The amount
 * field is locked until mOtherMoneyTV is tapped. Tapping the reward button parses the amount,
 * rejects values above 2000, opens LoadActivity on the reward URL and closes the dialog.
 */
package cn.calsaza.uikit.ui.friendcircle;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.calsaza.business.API;
import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.nativeui.server.resp.CommunityVideoInfoResp;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.LoadActivity;

import com.google.gson.Gson;

public class SVRewardsDialogFragment extends DialogFragment {

    private final static String EXTRA_VIDEO_INFO = SVRewardsDialogFragment.class.getSimpleName() + ".videoInfo";
    private TextView mRewardsToSomeoneTV;
    private TextView mRewardsMoneyET;
    private TextView mOtherMoneyTV;
    private Context mContext;
    private CommunityVideoInfoResp mVideoInfo;
    /**
     * Starts as the local resource string and is replaced by the site-configured limit text in
     * refreshText; the toast shows whichever value is current.
     */
    private String maxMoneyLimitModel;
    private TextView mMoneyMaxLimitTV;
    private TextView mRewardsTV;
    /**
     * Cached once so both span computations use the same length; it is empty when no video was
     * passed.
     */
    private String mUsername;

    public static SVRewardsDialogFragment newInstance(CommunityVideoInfoResp videoInfo) {

        SVRewardsDialogFragment fragment = new SVRewardsDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_VIDEO_INFO, videoInfo);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        maxMoneyLimitModel = mContext.getString(R.string.rewards_max_limit_hint);
        Bundle args = getArguments();
        mVideoInfo = args == null ? null : args.getParcelable(EXTRA_VIDEO_INFO);
        mUsername = mVideoInfo == null ? "" : mVideoInfo.getUsername();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(mContext, R.style.ReportDialog);
        Window window = dialog.getWindow();
        ViewGroup container = null;
        if (window != null) {
            container = (ViewGroup) window.getDecorView();
            window.getAttributes().windowAnimations = R.style.translationDialogAnim;
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fragment_sv_rewards, container, false);
        initView(view);
        refreshText();
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        setLocation(dialog);
        return dialog;
    }

    private void setLocation(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();

        params.gravity = Gravity.CENTER;
        // Unlike the report dialog, the height is fixed too: 250 by 285dp, raised 30dp above
        // centre, with a darker dim.
        params.width = DensityUtil.dip2px(mContext, 250);
        params.height = DensityUtil.dip2px(mContext, 285);
        params.y = -DensityUtil.dip2px(mContext, 30);
        params.dimAmount = 0.57f;

        window.setAttributes(params);
    }

    private void initView(View view) {
        ImageView closeIV = view.findViewById(R.id.iv_close);
        closeIV.setOnClickListener(v -> dismiss());
        mRewardsToSomeoneTV = view.findViewById(R.id.tv_rewards_someone);

        String textLabel = ResourceUtils.getString(mContext, R.string.rewards_to_someone, mUsername);
        SpannableString ss = new SpannableString(textLabel);
        // Bolds mUsername.length() characters starting at offset 4; texts of four characters or
        // fewer get no span.
        if (ss.length() > 4) {
            ss.setSpan(new StyleSpan(Typeface.BOLD), 4, 4 + mUsername.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        mRewardsToSomeoneTV.setText(ss);
        mRewardsMoneyET = view.findViewById(R.id.et_reward_money);
        // The amount field starts non-focusable so it cannot be edited until the other-amount
        // label is tapped; that tap also swaps the label for the limit hint.
        mRewardsMoneyET.setFocusable(false);
        mRewardsMoneyET.setFocusableInTouchMode(false);
        mOtherMoneyTV = view.findViewById(R.id.tv_other_money);
        mOtherMoneyTV.setOnClickListener(v -> {
            mOtherMoneyTV.setVisibility(View.GONE);
            mMoneyMaxLimitTV.setVisibility(View.VISIBLE);
            mRewardsMoneyET.setFocusable(true);
            mRewardsMoneyET.setFocusableInTouchMode(true);
            mRewardsMoneyET.requestFocus();
        });
        mMoneyMaxLimitTV = view.findViewById(R.id.tv_money_limit_hint);
        mRewardsTV = view.findViewById(R.id.tv_rewards);
        mRewardsTV.setOnClickListener(v -> {
            if (mVideoInfo == null) {
                return;
            }
            String strAmount = mRewardsMoneyET.getText().toString();
            float money;
            try {
                // Because the amount is parsed as a float, it goes into the URL in float form; for
                // example, an entry of 50 is sent as 50.0.
                money = Float.parseFloat(strAmount);
            } catch (NumberFormatException e) {
                // empty or non-numeric amount
                return;
            }
            // The bound is inclusive: 2000 passes, while 2000.5 shows the limit toast and leaves
            // the dialog open.
            if (money > 2000) {
                Toast.makeText(mContext, maxMoneyLimitModel, Toast.LENGTH_SHORT).show();
                return;
            }
            // The amount and video id travel as query parameters; LoadActivity handles the page,
            // and the dialog closes right after opening it.
            String url = API.getInstance().getBaseUrl() + "/include/ajax.php?service=circle&action=reward&amount=" +
                    money + "&app=1" + "&&aid=" + mVideoInfo.getId();
            LoadActivity.open(getActivity(), url);
            dismiss();
        });
    }

    private void refreshText() {
        String jsonStr = MultiLanguageUtils.getMultiLanguageJson(mContext);
        MultiLanguageTextResp multiLanguageText = new Gson().fromJson(jsonStr, MultiLanguageTextResp.class);
        TextSiteConfigResp siteConfig = multiLanguageText == null ? null : multiLanguageText.getSiteConfig();

        if (siteConfig == null) {
            return;
        }
        // A new SpannableString replaces the bolded label from initView, so with site config the
        // username range is grey instead of bold, again starting at offset 4.
        String rewardToHint = String.format(siteConfig.getTextRewardsToSomeone(), mUsername);
        SpannableString ss = new SpannableString(rewardToHint);
        if (ss.length() > 4) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#8D8E91"));
            ss.setSpan(foregroundColorSpan, 4, 4 + mUsername.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        mRewardsToSomeoneTV.setText(ss);
        mOtherMoneyTV.setText(siteConfig.getTextOtherMoneyRewards());
        maxMoneyLimitModel = siteConfig.getTextMaxRewardsLimit();
        mMoneyMaxLimitTV.setText(siteConfig.getTextMaxRewardsLimit());
        mRewardsTV.setText(siteConfig.getTextRewards());
    }
}
