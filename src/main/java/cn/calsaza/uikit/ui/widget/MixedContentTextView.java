/*
 * A TextView with the three standard constructors and nothing added, so it can be inflated from
 * XML with or without a default style attribute.
 */
package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示图文混排内容的 TextView
 */
public class MixedContentTextView extends TextView {

    public MixedContentTextView(Context context) {
        super(context);
    }

    public MixedContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MixedContentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
