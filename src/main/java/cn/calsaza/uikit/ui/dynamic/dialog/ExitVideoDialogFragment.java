/*
 * Dialog fragment with two choices, continue recording or exit, that forwards each tap to a
 * listener set by the host.
 */
package cn.calsaza.uikit.ui.dynamic.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.calsaza.uikit.R;

/**
 * Asks whether to leave the record screen and drop what was recorded. The host decides what
 * each answer does.
 */
public class ExitVideoDialogFragment extends DialogFragment {

    /**
     * Set only through the setter after newInstance and not saved, so a recreated fragment has
     * none and its taps do nothing.
     */
    private OnClickExitVideoListener mListener;

    public interface OnClickExitVideoListener {
        void onClickContinueRecord();

        void onClickExit();
    }

    public static ExitVideoDialogFragment newInstance() {
        return new ExitVideoDialogFragment();
    }

    public void setOnClickExitVideoListener(OnClickExitVideoListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.TransparentBgDialog);
        Window window = dialog.getWindow();
        // The decor view serves only as the parent for resolving the root's layout params; a null
        // window leaves none.
        ViewGroup container = window == null ? null : (ViewGroup) window.getDecorView();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fragment_exit_video, container, false);
        // Neither button dismisses the dialog here, so the listener must dismiss it when needed.
        view.findViewById(R.id.tv_continue_record).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClickContinueRecord();
            }
        });
        view.findViewById(R.id.tv_exit).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClickExit();
            }
        });
        dialog.setContentView(view);
        return dialog;
    }
}
