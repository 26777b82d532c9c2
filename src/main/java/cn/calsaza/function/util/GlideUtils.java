/*
 * Wraps Glide loads into ImageViews: each method builds RequestOptions and applies them to one
 * load. Sizes and radii given in dp go through DensityUtil.dip2px, while load takes its radius in
 * raw pixels. The fixed-size image and the fixed-size video frame share fixRoundOptions, which
 * crops to the override size first and then rounds the corners. Wherever a placeholder is given,
 * it is also used as the error image.
 */
package cn.calsaza.function.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * 用 Glide 加载图片；本地视频路径加载的是视频的首帧。
 * 带 r2 的方法里圆角只取 radius（dp），r2 不使用，只为保持调用处的参数顺序。
 */
public class GlideUtils {

    /**
     * 圆角图片，radius 为 px，显示方式由 ImageView 的 scaleType 决定
     */
    public static void load(Context context, String path, int radius, int placeholderRes, ImageView imageView) {
        // RoundedCorners is applied with no crop before it, so the corners are cut on the bitmap
        // as decoded. Because placeholderRes is also the error image, a failed load looks the same
        // as one still waiting.
        RequestOptions options = new RequestOptions()
                .transform(new RoundedCorners(radius))
                .placeholder(placeholderRes)
                .error(placeholderRes);
        Glide.with(context).load(path).apply(options).into(imageView);
    }

    /**
     * 固定大小（dp）的圆角图片
     */
    public static void loadFixRound(Context context, int radius, int width, int height, String path, int r2,
                                    int placeholderRes, ImageView imageView) {
        Glide.with(context).load(path).apply(fixRoundOptions(context, radius, width, height, placeholderRes)).into(imageView);
    }

    /**
     * 固定大小（dp）的圆角视频首帧
     */
    public static void loadVideoCover(Context context, String path, int radius, int width, int height, int r2,
                                      int placeholderRes, ImageView imageView) {
        // frame(0) asks Glide for the video frame at time zero, which is how a video path yields
        // its first frame here.
        RequestOptions options = fixRoundOptions(context, radius, width, height, placeholderRes).frame(0);
        Glide.with(context).load(path).apply(options).into(imageView);
    }

    /**
     * 视频封面图
     */
    public static void loadVideoCover(Context context, String url, int placeholderRes, ImageView imageView) {
        // Unlike the fixed-size overload, this one has no override, no rounding and no frame
        // option, so it center-crops whatever Glide decodes from url.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(placeholderRes)
                .error(placeholderRes);
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    /**
     * 固定大小（dp）的圆形图片
     */
    public static void loadCircle(Context context, int width, int height, String url, ImageView imageView) {
        // No placeholder or error image is set here. For example, 40 x 40 dp at density 3 becomes
        // 120 x 120 px before circleCrop.
        RequestOptions options = new RequestOptions()
                .override(DensityUtil.dip2px(context, width), DensityUtil.dip2px(context, height))
                .circleCrop();
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    /**
     * 圆角（dp）图片
     */
    public static void loadRound(Context context, int radius, String url, int r2, int placeholderRes, ImageView imageView) {
        // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped image and
        // show at its edges. In the reverse order the crop could trim the rounded corners away.
        RequestOptions options = new RequestOptions()
                .transforms(new CenterCrop(), new RoundedCorners(DensityUtil.dip2px(context, radius)))
                .placeholder(placeholderRes)
                .error(placeholderRes);
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    /**
     * The override fixes the pixel size of the decoded bitmap whatever the view's size. For
     * example, width 100 dp, height 60 dp and radius 8 dp at density 2 become 200 x 120 px with 16
     * px corners.
     */
    private static RequestOptions fixRoundOptions(Context context, int radius, int width, int height, int placeholderRes) {
        return new RequestOptions()
                .override(DensityUtil.dip2px(context, width), DensityUtil.dip2px(context, height))
                .transforms(new CenterCrop(), new RoundedCorners(DensityUtil.dip2px(context, radius)))
                .placeholder(placeholderRes)
                .error(placeholderRes);
    }
}
