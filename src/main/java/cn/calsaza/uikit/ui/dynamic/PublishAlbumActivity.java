/*
 * Publish screen that receives PublishAlbum items through its intent and lays out one tile per
 * item in a grid. Both public openers go through the same private open, so the kind of each item,
 * not the opener used, decides how its tile looks.
 */
package cn.calsaza.uikit.ui.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calsaza.function.util.GlideUtils;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseActivity;
import cn.calsaza.uikit.model.PublishAlbum;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 发布页：显示选中的照片或视频（视频带时长），发布本身不在这里
 */
public class PublishAlbumActivity extends BaseActivity {

    public static final String EXTRA_ALBUM_LIST = "PublishAlbumActivity.albumList";

    public static void openWithPhoto(Activity activity, List<PublishAlbum> albums) {
        open(activity, albums);
    }

    public static void openWithVideo(Activity activity, List<PublishAlbum> albums) {
        open(activity, albums);
    }

    private static void open(Activity activity, List<PublishAlbum> albums) {
        Intent intent = new Intent(activity, PublishAlbumActivity.class);
        // Copied into an ArrayList because the parcelable list extra needs one; the caller's list
        // is left untouched.
        intent.putParcelableArrayListExtra(EXTRA_ALBUM_LIST, new ArrayList<>(albums));
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_album);

        getView(R.id.iv_back).setOnClickListener(v -> finish());

        GridLayout albumLayout = getView(R.id.layout_album);
        List<PublishAlbum> albums = getIntent().getParcelableArrayListExtra(EXTRA_ALBUM_LIST);
        for (PublishAlbum album : albums) {
            // Inflated with the grid as parent but not attached, so grid layout params apply;
            // addView below attaches it.
            View itemView = LayoutInflater.from(this).inflate(R.layout.layout_publish_album_item, albumLayout, false);
            ImageView pictureIV = itemView.findViewById(R.id.iv_picture);
            GlideUtils.load(this, album.getAlbum().getPath(), 22, R.drawable.shape_holder_home_rect, pictureIV);
            TextView durationTV = itemView.findViewById(R.id.tv_video_duration);
            // 101 为视频，显示 分:秒
            if (101 == album.getType()) {
                // Milliseconds are rounded to whole seconds: 65,400 ms gives 65 s, shown as 01 and
                // 05, and 59,600 ms rounds up to 60 s, shown as 01 and 00.
                int second = (int) Math.round(album.getAlbum().getVideoDuration() / 1000.0);
                durationTV.setText(ResourceUtils.getString(this, R.string.video_duration,
                        String.format(Locale.US, "%02d", second / 60), String.format(Locale.US, "%02d", second % 60)));
                durationTV.setVisibility(View.VISIBLE);
            }
            albumLayout.addView(itemView);
        }
    }
}
