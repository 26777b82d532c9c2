/*
 * A GLSurfaceView with only the XML inflation constructor, so it can be declared in layouts and
 * otherwise behaves exactly like its base class.
 */
package cn.calsaza.uikit.ui.dynamic.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The recorder's preview; the recording SDK draws into it.
 */
public class ShortVideoGLSurfaceView extends GLSurfaceView {

    public ShortVideoGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
