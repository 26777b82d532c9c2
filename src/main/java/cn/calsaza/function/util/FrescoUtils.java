/*
 * Sets images on Fresco SimpleDraweeViews from a local path or a URL. It also switches the
 * rounding on a view's hierarchy between corners with a border and corners alone. The rounding is
 * stored on the view, so it stays in place for every image loaded into that view later.
 */
package cn.calsaza.function.util;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * 用 Fresco 加载图片
 */
public class FrescoUtils {

    public static void loadFile(String path, SimpleDraweeView view) {
        // Turns the path into a file URI so that Fresco reads the image from disk.
        view.setImageURI(Uri.fromFile(new File(path)));
    }

    public static void loadImage(String url, SimpleDraweeView view) {
        view.setImageURI(url);
    }

    /**
     * 圆角加边框
     */
    public static void showBorder(Context context, float radius, float width, int color, SimpleDraweeView view) {
        // Radius and border width go to Fresco unconverted, so both are in pixels.
        RoundingParams params = RoundingParams.fromCornersRadius(radius);
        params.setBorder(color, width);
        view.getHierarchy().setRoundingParams(params);
    }

    /**
     * 只保留圆角
     */
    public static void hideBorder(Context context, float radius, SimpleDraweeView view) {
        view.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(radius));
    }
}
