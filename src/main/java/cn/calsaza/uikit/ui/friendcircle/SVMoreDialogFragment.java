/*
 * A bottom dialog with three text buttons. Each tap passes its constant as the type to the
 * listener set through setListener, with position 0 and a null item. It never dismisses itself on
 * a tap, so closing, reporting and publishing are left entirely to the listener. The context is
 * captured in onCreate, and the layout is inflated and placed at the bottom in onCreateDialog.
 */
package cn.calsaza.uikit.ui.friendcircle;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.OnClickItemListener;

/**
 * 短视频的更多菜单：关闭（11）、举报（12）、发布（13），由监听者处理
 */
public class SVMoreDialogFragment extends DialogFragment {

    /**
     * These are the values the listener receives as type, so compare against them.
     */
    public static final int N_CLICK_CLOSE = 11;
    public static final int N_CLICK_REPORT = 12;
    public static final int N_CLICK_PUBLISH = 13;

    private Context mContext;
    /**
     * Kept only in this field, not in the arguments, so it must be set after newInstance. While it
     * is null, taps do nothing.
     */
    private OnClickItemListener<Void> mListener;

    public static SVMoreDialogFragment newInstance() {
        return new SVMoreDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(mContext, R.style.CommentDimBottomDialog);
        Window window = dialog.getWindow();
        ViewGroup parent = null;
        if (window != null) {
            parent = (ViewGroup) window.getDecorView();
            window.getAttributes().windowAnimations = R.style.translationDialogAnim;
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_fragment_sv_more, parent, false);
        view.findViewById(R.id.tv_close).setOnClickListener(v -> onClickAction(N_CLICK_CLOSE));
        view.findViewById(R.id.tv_report).setOnClickListener(v -> onClickAction(N_CLICK_REPORT));
        view.findViewById(R.id.tv_publish).setOnClickListener(v -> onClickAction(N_CLICK_PUBLISH));
        dialog.setContentView(view);
        // Back and an outside tap dismiss the dialog without calling the listener.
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
        // Full width at the bottom, with the height wrapping the three buttons.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void onClickAction(int type) {
        if (mListener != null) {
            // Position and item are fixed because there is no list here; only type tells the
            // buttons apart.
            mListener.onClickItem(0, type, null);
        }
    }

    public void setListener(OnClickItemListener<Void> listener) {
        mListener = listener;
    }
}
