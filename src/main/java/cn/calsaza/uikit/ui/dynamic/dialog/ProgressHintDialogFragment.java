/*
 * Shows a full-screen, transparent, untitled dialog in one of three states: loading, uploading, or
 * a message that closes itself after 3 seconds. Each public show method stores a content code in
 * the arguments bundle and then shows the fragment. onCreate reads that code back into
 * showContent, and onCreateDialog inflates the layout, where initView picks the visible views from
 * it. The texts are then filled from a multi-language JSON config when one can be parsed. A
 * main-looper handler carries the delayed dismissal and is cleared in onDestroy.
 */
package cn.calsaza.uikit.ui.dynamic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.nativeui.common.handler.HNWeakHandler;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;

import com.google.gson.Gson;

/**
 * Desc    : 视频加载进度条类
 */
public class ProgressHintDialogFragment extends DialogFragment {
    /**
     * Bundle key shared by the show methods, which write the content code, and onCreate, which
     * reads it.
     */
    private final String EXTRA_SHOW_CONTENT = "ProgressHintDialogFragment.showContent";

    //loading
    private final int CONTENT_IN_LOADING = 1;
    //视频不允许删除
    private final int CONTENT_VIDEO_TOO_FULL = 2;
    //视频在上传中
    private final int CONTENT_IN_UPLOADING = 3;

    //显示内容
    private int showContent;
    //显示内容为没有数据
    private final int CONTENT_NONE = -1;

    private TextView mInLoadingTV;
    private TextView mInUploadingTV;
    private LinearLayout mInLoadingLayout;
    //视频不允许删除的提示
    private TextView mVideoTooFullToDeleteTV;

    /**
     * Created in onCreate on the main looper, so the posted dismissal runs on the UI thread.
     */
    private HintHandler handler;

    /**
     * Returns a bare instance; the caller then picks one of the show methods to set the content
     * and display it.
     */
    public static ProgressHintDialogFragment newInstance() {
        return new ProgressHintDialogFragment();
    }

    /**
     * The fixed tag is the name the fragment manager registers the dialog under.
     */
    private void show(Activity activity) {
        show(activity.getFragmentManager(), "ProgressHintDialogFragment");
    }

    /**
     * The arguments are set before show because onCreate reads them while the fragment is being
     * added.
     */
    public void showInLoading(Activity activity) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_SHOW_CONTENT, CONTENT_IN_LOADING);
        setArguments(args);
        show(activity);
    }


    public void showInUploading(Activity activity) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_SHOW_CONTENT, CONTENT_IN_UPLOADING);
        setArguments(args);
        show(activity);
    }


    public void showVideoTooFullToDelete(Activity activity) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_SHOW_CONTENT, CONTENT_VIDEO_TOO_FULL);
        setArguments(args);
        show(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before onCreateDialog, because initView may post the dismiss task
        // to it.
        handler = new HintHandler(Looper.getMainLooper(), this);
        Bundle args = getArguments();
        // With no arguments, or no stored code, showContent becomes CONTENT_NONE, and initView
        // then hides both the loading layout and the too-full message.
        if (args == null) {
            showContent = CONTENT_NONE;
        } else {
            showContent = args.getInt(EXTRA_SHOW_CONTENT, CONTENT_NONE);
        }

    }

    /**
     * The handler is used only to post the dismiss runnable, so its message callback does nothing.
     */
    private static class HintHandler extends HNWeakHandler<ProgressHintDialogFragment> {

        public HintHandler(Looper looper, ProgressHintDialogFragment reference) {
            super(looper, reference);
        }

        @Override
        protected void handleMessage(ProgressHintDialogFragment target, Message msg) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the dismissal that initView may have posted, so it cannot fire after the fragment
        // is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.TransparentBgDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        // The decor view is given as the parent only so the layout root gets layout params;
        // attachToRoot is false because setContentView attaches the view.
        ViewGroup rootView = null;
        if (window != null) {
            rootView = (ViewGroup) window.getDecorView();
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fragment_video_process_hint, rootView, false);

        // initView runs before the view is attached, so the visibility is already set when the
        // dialog first draws.
        initView(view);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        setLocation(dialog);
        return dialog;
    }

    private void initView(View layout) {

        mInLoadingTV = layout.findViewById(R.id.tv_in_loading);
        mInUploadingTV = layout.findViewById(R.id.tv_in_uploading);
        mInLoadingLayout = layout.findViewById(R.id.layout_in_loading);
        mVideoTooFullToDeleteTV = layout.findViewById(R.id.tv_video_too_full_to_delete);
        if (showContent != CONTENT_NONE) {

            switch (showContent) {
                case CONTENT_IN_LOADING:
                    mInLoadingLayout.setVisibility(View.VISIBLE);
                    mInLoadingTV.setVisibility(View.VISIBLE);
                    mInUploadingTV.setVisibility(View.GONE);
                    mVideoTooFullToDeleteTV.setVisibility(View.GONE);
                    break;
                case CONTENT_IN_UPLOADING:
                    mInLoadingLayout.setVisibility(View.VISIBLE);
                    mInLoadingTV.setVisibility(View.GONE);
                    mInUploadingTV.setVisibility(View.VISIBLE);
                    mVideoTooFullToDeleteTV.setVisibility(View.GONE);

                    break;
                // For this case the loading layout is hidden, the message is shown, and
                // dismissTask closes the dialog after 3000 ms.
                case CONTENT_VIDEO_TOO_FULL:
                    mInLoadingLayout.setVisibility(View.GONE);
                    mVideoTooFullToDeleteTV.setVisibility(View.VISIBLE);
                    handler.postDelayed(dismissTask, 3000);
                    break;
                default:
                    break;
            }
        } else {
            // For CONTENT_NONE, the visibility of the loading and uploading texts is left as the
            // layout defines it.
            mInLoadingLayout.setVisibility(View.GONE);
            mVideoTooFullToDeleteTV.setVisibility(View.GONE);
        }
        // Runs after the views are bound, because it writes into them.
        refreshText();
    }

    private void setLocation(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // Stretches the window to fill the screen both ways, and replaces every existing window
        // flag with FLAG_FULLSCREEN alone.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(lp);
    }

    /**
     * dismissAllowingStateLoss lets the delayed close succeed even when it fires after the
     * activity has saved its state, where plain dismiss would throw.
     */
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };

    /**
     * Needs the views bound by initView. It returns without changes when the fragment is detached
     * or no site config is available, and in that case the texts keep their layout defaults.
     */
    public void refreshText(){
        if (getActivity() == null) {
            return;
        }
        String multiLanguageJson = MultiLanguageUtils.getMultiLanguageJson(getActivity());
        // Gson returns null for null or empty JSON, which the next line turns into a null site
        // config.
        MultiLanguageTextResp multiLanguageTextResp = new Gson().fromJson(multiLanguageJson, MultiLanguageTextResp.class);
        TextSiteConfigResp textSiteConfigResp = multiLanguageTextResp == null ? null : multiLanguageTextResp.getSiteConfig();
        if (textSiteConfigResp == null)
            return;
        mInLoadingTV.setText(textSiteConfigResp.getTextInLoading());
        mVideoTooFullToDeleteTV.setText(textSiteConfigResp.getTextVideoTooFullToDelete());
        mInUploadingTV.setText(textSiteConfigResp.getTextInUpload());

    }

}
