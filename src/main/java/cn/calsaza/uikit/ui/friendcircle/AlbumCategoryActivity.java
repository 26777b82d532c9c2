/*
 * A screen started for a result through open. It loads all images and videos through AlbumHelper,
 * groups them with toCategories and shows them in a list. Tapping a category returns it under
 * EXTRA_ALBUM_CATEGORY with RESULT_OK and finishes. A failed load is only logged, leaving the list
 * empty. Back finishes without setting a result, which the caller receives as RESULT_CANCELED.
 */
package cn.calsaza.uikit.ui.friendcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.calsaza.function.util.Logger;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.BaseError;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseActivity;
import cn.calsaza.uikit.model.Album;
import cn.calsaza.uikit.model.AlbumCategory;
import cn.calsaza.uikit.ui.dynamic.helper.AlbumHelper;
import cn.calsaza.uikit.ui.friendcircle.adapter.AlbumCategoryAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册分类：第一项为所有照片，其后每个文件夹一项；点击后把分类返回给调用页
 */
public class AlbumCategoryActivity extends BaseActivity {
    private final String TAG = AlbumCategoryActivity.class.getSimpleName();

    /**
     * Key of the result extra. The caller reads it in onActivityResult after matching
     * REQUEST_CODE.
     */
    public static final String EXTRA_ALBUM_CATEGORY = "AlbumCategoryActivity.albumCategory";
    public static final int REQUEST_CODE = 991;

    private AlbumCategoryAdapter mCategoryAdapter;

    /**
     * Opened for a result, so the calling activity must handle REQUEST_CODE in its
     * onActivityResult.
     */
    public static void open(Activity activity) {
        activity.startActivityForResult(new Intent(activity, AlbumCategoryActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_category);

        getView(R.id.iv_back).setOnClickListener(v -> finish());

        RecyclerView categoryRecycler = getView(R.id.recycler_category);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this));
        mCategoryAdapter = new AlbumCategoryAdapter(this);
        categoryRecycler.setAdapter(mCategoryAdapter);
        // Only the category is used; the position and type passed to the listener are ignored.
        mCategoryAdapter.setListener((position, type, albumCategory) -> {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_ALBUM_CATEGORY, albumCategory);
            setResult(RESULT_OK, intent);
            finish();
        });

        // AlbumHelper posts both callbacks to the main thread, so the adapter is refreshed on it.
        AlbumHelper.requestAlbum(this, new HNCallback<List<Album>, BaseError>() {
            @Override
            public void onSuccess(List<Album> albums) {
                mCategoryAdapter.refresh(toCategories(albums));
            }

            @Override
            public void onFail(BaseError error) {
                Logger.i(TAG + ", request album error:" + error.toString());
            }
        });
    }

    /**
     * 按所在文件夹分类，保持相册原有的顺序；"所有照片"与 AlbumSelectActivity 比较的名称一致
     */
    private List<AlbumCategory> toCategories(List<Album> albums) {
        // LinkedHashMap keeps folders in order of first appearance. Since albums arrive newest
        // first, the folder holding the newest item comes first.
        Map<String, List<Album>> folders = new LinkedHashMap<>();
        for (Album album : albums) {
            // The key is only the folder's name, so two folders with the same name at different
            // paths share one category.
            String folder = new File(album.getPath()).getParentFile().getName();
            List<Album> folderAlbums = folders.get(folder);
            if (folderAlbums == null) {
                folderAlbums = new ArrayList<>();
                folders.put(folder, folderAlbums);
            }
            // Each folder list keeps the newest-first order of the input.
            folderAlbums.add(album);
        }
        List<AlbumCategory> categories = new ArrayList<>();
        // The all-items entry always comes first and counts every item. Example: 3 items in Camera
        // and 2 in Screenshots give all (5), then the two folders with 3 and 2.
        categories.add(new AlbumCategory("所有照片", albums.size(), albums));
        for (Map.Entry<String, List<Album>> entry : folders.entrySet()) {
            categories.add(new AlbumCategory(entry.getKey(), entry.getValue().size(), entry.getValue()));
        }
        return categories;
    }
}
