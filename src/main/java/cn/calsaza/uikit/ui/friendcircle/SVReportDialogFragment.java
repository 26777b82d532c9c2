/*
 * Builds a centred dialog for reporting a video. onCreate reads the video passed in by newInstance
 * and a local hint template. onCreateDialog inflates the layout and wires it in initView, then
 * refreshText overwrites the texts with site-configured strings when any are available. The user
 * must pick a category from the popup before the submit button does anything; the contact and
 * description fields are optional, and the description is capped at MAX_NUM_OF_INPUT characters.
 * Submitting sends one request through CommunityClientFactory and closes the dialog whatever the
 * outcome.
 */
package cn.calsaza.uikit.ui.friendcircle;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.server.client.CommunityClientFactory;
import cn.calsaza.nativeui.server.resp.CommunityVideoInfoResp;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.widget.ReportCategoryPopupWindow;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

public class SVReportDialogFragment extends DialogFragment {

    private final static String EXTRA_VIDEO_INFO = SVReportDialogFragment.class.getSimpleName() + ".videoInfo";
    /**
     * Upper bound on description length, enforced by truncation in the content watcher rather than
     * by an input filter.
     */
    public static final int MAX_NUM_OF_INPUT = 100;
    private TextView mReportHintTV;
    private TextView mTypeTV;
    private EditText mPhoneET;
    private EditText mContentET;
    private ReportCategoryPopupWindow listPopupWindow;
    private TextView mSubmitTV;
    private Context mContext;
    private CommunityVideoInfoResp mVideoInfo;
    private String mReportTitleModel;
    private String reportContent;
    /**
     * Set only when a category is picked from the popup; no path sets it back to false while the
     * dialog lives.
     */
    private boolean mCanSubmit = false;

    /**
     * Passes the video through the fragment arguments so it is available again when the fragment
     * is re-created; a null video is allowed and gives empty labels and a submit that does
     * nothing.
     */
    public static SVReportDialogFragment newInstance(CommunityVideoInfoResp videoInfo) {

        SVReportDialogFragment fragment = new SVReportDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_VIDEO_INFO, videoInfo);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context, hint template and video are captured here because onCreateDialog runs after
        // onCreate and depends on all three.
        mContext = getActivity();
        mReportTitleModel = mContext.getString(R.string.report_hint);
        Bundle args = getArguments();
        mVideoInfo = args == null ? null : args.getParcelable(EXTRA_VIDEO_INFO);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(mContext, R.style.ReportDialog);
        Window window = dialog.getWindow();
        ViewGroup container = null;
        if (window != null) {
            container = (ViewGroup) window.getDecorView();
            // The animation is set on the window attributes before setLocation later reads and
            // rewrites those same attributes.
            window.getAttributes().windowAnimations = R.style.translationDialogAnim;
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fragment_sv_report, container, false);
        // initView must run before refreshText, which writes into the views that initView looks
        // up.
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

        // With CENTER gravity a negative y moves the dialog up, here by 30dp from the screen
        // centre, at a fixed 300dp width.
        params.gravity = Gravity.CENTER;
        params.width = DensityUtil.dip2px(mContext, 300);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.y = -DensityUtil.dip2px(mContext, 30);
        params.dimAmount = 0.47f;

        window.setAttributes(params);
    }

    private void initView(View view) {
        ImageView closeIV = view.findViewById(R.id.iv_close);
        closeIV.setOnClickListener(v -> dismiss());
        mReportHintTV = view.findViewById(R.id.tv_report_hint);
        // The template is filled with the video owner's username; refreshText may replace this
        // text with a site-configured template.
        mReportHintTV.setText(String.format(mReportTitleModel, mVideoInfo == null ? "" : mVideoInfo.getUsername()));
        TextView titleTV = view.findViewById(R.id.tv_title);
        titleTV.setText(mVideoInfo == null ? "" : mVideoInfo.getContent());
        mPhoneET = view.findViewById(R.id.et_contact);
        mPhoneET.setOnClickListener(v -> {
            mPhoneET.setFocusable(true);
        });
        TextView contentLengthTV = view.findViewById(R.id.tv_content_length);
        // The counter starts at zero and is then kept in step by the watcher below.
        contentLengthTV.setText(ResourceUtils.getString(mContext, R.string.report_content_length, 0));
        mContentET = view.findViewById(R.id.et_report_content);
        mContentET.setImeOptions(EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_EXTRACT_UI
                | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        mContentET.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mContentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter is set before truncation, so typing a 101st character briefly shows
                // 101; the setText below fires this watcher again with 100 characters, which
                // resets the counter to 100 and skips truncation. Pasting 150 characters likewise
                // keeps the first 100 and puts the cursor at the end.
                reportContent = mContentET.getText().toString();
                contentLengthTV.setText(ResourceUtils.getString(mContext, R.string.report_content_length, reportContent.length()));
                if (reportContent.length() > MAX_NUM_OF_INPUT) {
                    mContentET.setText(reportContent.substring(0, MAX_NUM_OF_INPUT));
                    mContentET.setSelection(MAX_NUM_OF_INPUT);
                }
            }
        });
        mContentET.setOnClickListener(v -> {
            mContentET.setFocusable(true);
        });
        mTypeTV = view.findViewById(R.id.tv_select_content);
        // listPopupWindow and mSubmitTV are assigned further down in initView, but these listeners
        // can only fire after initView returns, so both are set by then.
        mTypeTV.setOnClickListener(v -> {
            listPopupWindow.show(mTypeTV, 0, DensityUtil.dip2px(mContext, 2));
        });
        String[] types = mContext.getResources().getStringArray(R.array.sv_report_type);
        List<String> typeList = Arrays.asList(types);
        listPopupWindow = new ReportCategoryPopupWindow(mContext);
        listPopupWindow.setData(typeList);
        // Picking a category unlocks submission: the chosen text becomes the report type and the
        // button switches to its checked background.
        listPopupWindow.setOnClickItemListener((position, key, value) -> {
            mTypeTV.setText(String.valueOf(value));
            listPopupWindow.dismiss();
            mCanSubmit = true;
            mSubmitTV.setBackground(ResourceUtils.getDrawable(mContext, R.drawable.shape_sv_report_submit_checked_bg));
        });
        mSubmitTV = view.findViewById(R.id.cb_submit);
        mSubmitTV.setOnClickListener(v -> {
            // Taps before a category is chosen, or when there is no video, are ignored without
            // feedback.
            if (mCanSubmit) {
                String type = mTypeTV.getText().toString();
                String content = mContentET.getText().toString();
                String phone = mPhoneET.getText().toString();
                if (mVideoInfo != null) {
                    report(mVideoInfo.getId(), type, content, phone);
                }
            }
        });
    }

    private void report(final String videoId, String type, String content, String phone) {

        CommunityClientFactory factory = new CommunityClientFactory();
        // The button stays disabled until the callback returns, so repeated taps cannot send
        // duplicate reports; both callbacks re-enable it before dismissing.
        mSubmitTV.setEnabled(false);
        factory.report(videoId, type, phone, content, new HNCallback<String, HNError>() {
            @Override
            public void onFail(@NonNull HNError hnError) {
                mSubmitTV.setEnabled(true);
                // Shows the server message, or an empty toast if there is no error object.
                String msg = hnError == null ? "" : hnError.msg();
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                // 不管成功还是失败，都关闭上报页面
                dismiss();
            }

            @Override
            public void onSuccess(String s) {
                mSubmitTV.setEnabled(true);
                // The success body from the server is shown as the toast text.
                String successMsg = TextUtils.isEmpty(s) ? "" : s;
                Toast.makeText(mContext, successMsg, Toast.LENGTH_SHORT).show();
                // 不管成功还是失败，都关闭上报页面
                dismiss();
            }
        });
    }

    private void refreshText() {
        // Site-configured texts are parsed from stored JSON; if parsing yields nothing or there is
        // no site config, the local resource strings set in initView stay.
        String jsonStr = MultiLanguageUtils.getMultiLanguageJson(mContext);
        MultiLanguageTextResp multiLanguageText = new Gson().fromJson(jsonStr, MultiLanguageTextResp.class);
        TextSiteConfigResp siteConfig = multiLanguageText == null ? null : multiLanguageText.getSiteConfig();

        if (siteConfig == null) {
            return;
        }
        mReportHintTV.setText(String.format(siteConfig.getTextReportSomeOneVideo(), mVideoInfo == null ? "" : mVideoInfo.getUsername()));
        mTypeTV.setHint(siteConfig.getTextSelectReportCategory());
        mPhoneET.setHint(siteConfig.getTextFillInContactPhone());
        mContentET.setHint(siteConfig.getTextFillInReportHint());
        mSubmitTV.setText(siteConfig.getTextSubmit());
    }
}
