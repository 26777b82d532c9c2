/*
 * Both methods reach the InputMethodManager through the view's own context, so any attached view
 * of the screen can be passed.
 */
package cn.calsaza.function.helper;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘的弹出和关闭
 */
public class KeyboardHelper {

    public static void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not directly asked for by the user, so the system may
        // decline it.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void closeSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides by the token of the window the view belongs to, with no extra hide flags. A view
        // that is not attached to a window has no token.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
