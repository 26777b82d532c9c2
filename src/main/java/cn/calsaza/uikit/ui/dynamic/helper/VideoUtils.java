/*
 * Gets the first frame of a video in two ways: a blocking decode into a Bitmap through
 * MediaMetadataRetriever, or an asynchronous Glide load straight into an ImageView.
 */
package cn.calsaza.uikit.ui.dynamic.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.util.Hashtable;

public class VideoUtils {
    /**
     * Returns null when the source cannot be opened or decoded, because every exception is
     * swallowed.
     */
    public static Bitmap getVideoFirstThumbnail(Context context, String path) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path, new Hashtable<String, String>());
            // Time 0 µs with OPTION_CLOSEST_SYNC returns the sync frame nearest the start of the
            // video.
            bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception ex) {

        } finally {
            // From API 29 release() declares IOException; a failed release changes nothing here.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (IOException ignored) {
                }
            }
        }
        return bitmap;

    }

    /**
     * frameOf(0) asks Glide's video decoder for the frame at 0 µs; the load runs asynchronously
     * and is tied to the context's lifecycle.
     */
    public static void setVideoFirstFrame(Context context, ImageView imageView, String videoUrl) {
        RequestOptions requestOptions = RequestOptions.frameOf(0);
        Glide.with(context).load(videoUrl).apply(requestOptions).into(imageView);
    }
}
