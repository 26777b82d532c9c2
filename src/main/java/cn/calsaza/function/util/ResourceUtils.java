/*
 * Provides static accessors for strings, colors and drawables by resource id. Colors and drawables
 * go through ContextCompat so they resolve the same way on every API level. getString fills
 * formatArgs into the resource's placeholders.
 */
package cn.calsaza.function.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * 读取资源
 */
public class ResourceUtils {

    public static String getString(Context context, int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
