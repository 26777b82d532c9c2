/*
 * Shows the album items passed in a PreviewAlbumInfo as full-screen pages in a horizontal snapping
 * pager. The user can toggle pictures into a selection, shown as a strip underneath, and finish by
 * opening the publish screen or by handing the info back to the caller. onCreate reads the intent,
 * builds the views, then lets refreshInitStatus fill the pager and strip and refreshText swap in
 * server-supplied labels; initView reads mPreviewAlbumInfo, so initData must run first. A
 * child-attach listener keeps mCurrentPosition, the checkbox, order badge and finish label in step
 * with the page on screen. The select toggle and finish button change the shared PreviewAlbumInfo
 * counters and current album type, which go back in the result intent.
 */
package cn.calsaza.uikit.ui.friendcircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseActivity;
import cn.calsaza.uikit.model.PreviewAlbumInfo;
import cn.calsaza.uikit.model.PublishAlbum;
import cn.calsaza.uikit.model.SelectAlbum;
import cn.calsaza.uikit.ui.dynamic.PublishAlbumActivity;
import cn.calsaza.uikit.ui.dynamic.ShortVideoRecordActivity;
import cn.calsaza.uikit.ui.friendcircle.adapter.AlbumAdapter;
import cn.calsaza.uikit.ui.friendcircle.adapter.AlbumPreviewAdapter;
import cn.calsaza.uikit.ui.friendcircle.adapter.AlbumPreviewSelectAdapter;
import cn.calsaza.uikit.ui.widget.ScrollLinearLayoutManager;
import cn.calsaza.uikit.ui.widget.divider.VerticalDividerItemDecoration;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AlbumPreviewActivity extends BaseActivity {

    /**
     * EXTRA_PREVIEW_ALBUM_INFO carries the parcelable both into this screen and back out in the
     * result; EXTRA_IS_POST is set only by the circle finish path, so a caller can tell a finish
     * from a back press.
     */
    public static final String EXTRA_PREVIEW_ALBUM_INFO = "AlbumPreviewActivity.previewAlbumInfo";
    public static final String EXTRA_PAGE_TYPE = "AlbumPreviewActivity.pageType";
    public static final String EXTRA_IS_POST = "AlbumPreviewActivity.isPost";
    private final String TAG = AlbumPreviewActivity.class.getSimpleName();
    private Activity mActivity;
    private RecyclerView mSelectAlbumRecycler;
    private RecyclerView mAlbumRecycler;
    private FrameLayout mAlbumSelectLayout;

    private PreviewAlbumInfo mPreviewAlbumInfo;
    private ScrollLinearLayoutManager mAlbumRecyclerManager;

    /**
     * Selected items in selection order: seeded in initData with the already-selected items in
     * list order, then appended or removed by the select toggle; the strip and the dating picture
     * publish both read it.
     */
    private List<SelectAlbum> mPreviewSelectAlbumList = new ArrayList<>();
    private FrameLayout mPreviewSelectLayout;
    private CheckBox mAlbumSelectCB;
    private TextView mOrderNumTV;
    private TextView mFinishTV;

    /**
     * Adapter position of the pager page on screen, written only by the attach listener.
     */
    private int mCurrentPosition;
    private AlbumPreviewSelectAdapter mSelectAdapter;
    private AlbumPreviewAdapter mAlbumAdapter;
    /**
     * Format template filled with the selected index and AlbumAdapter.IMAGE_MAX_COUNT; starts as
     * the string resource and may be replaced in refreshText.
     */
    private String mFinishNumModel;
    private String mFinishModel;
    private String mSelectVideoModel;
    /**
     * Stays TYPE_DATING when the intent has no page type extra.
     */
    private int mPageType = ShortVideoRecordActivity.TYPE_DATING;
    private TextView mTitleTV;

    public static void open(Activity activity,
                            PreviewAlbumInfo previewAlbumInfo,
                            int currentPageType) {
        // For TYPE_CIRCLE the screen starts for a result with request code 990, so the caller gets
        // the updated PreviewAlbumInfo back; every other page type starts it without a result.
        Intent intent = new Intent(activity, AlbumPreviewActivity.class);
        intent.putExtra(EXTRA_PREVIEW_ALBUM_INFO, previewAlbumInfo);
        intent.putExtra(EXTRA_PAGE_TYPE, currentPageType);

        if (currentPageType == ShortVideoRecordActivity.TYPE_CIRCLE) {
            activity.startActivityForResult(intent, 990);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_preview);

        mActivity = this;
        // Resource strings are loaded first so every label has text even when refreshText finds no
        // site config.
        mFinishNumModel = getString(R.string.finish_select_album);
        mFinishModel = getString(R.string.finish);
        mSelectVideoModel = getString(R.string.select_video);
        setSwipeBackEnable(false);

        initData(getIntent());
        initView();

        // refreshInitStatus needs the adapters and views built by initView; refreshText runs last
        // and replaces only templates and the title, so the finish label set just before keeps the
        // resource text until its next update.
        refreshInitStatus();
        refreshText();
    }

    private void initData(Intent intent) {
        if (intent == null)
            return;

        mPreviewAlbumInfo = intent.getParcelableExtra(EXTRA_PREVIEW_ALBUM_INFO);
        mPageType = intent.getIntExtra(EXTRA_PAGE_TYPE, ShortVideoRecordActivity.TYPE_DATING);

        if (mPreviewAlbumInfo == null)
            return;

        // Only items flagged as selected are copied, keeping their list order; flags on, off, on
        // give a two-item list.
        for (SelectAlbum album : mPreviewAlbumInfo.getSelectAlbumList()) {
            if (album.isAlbumSelected())
                mPreviewSelectAlbumList.add(album);
        }
    }

    @Override
    public void onBackPressed() {

        // Back also reports RESULT_OK with the possibly changed info, so selections made here
        // reach the caller even without pressing finish.
        Intent intent = new Intent();
        intent.putExtra(AlbumPreviewActivity.EXTRA_PREVIEW_ALBUM_INFO, mPreviewAlbumInfo);
        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }

    private void initView() {

        FrameLayout rootLayout = getView(R.id.layout_root);
        // Top padding equal to the status bar height keeps the content below the status bar.
        rootLayout.setPadding(0, super.getStatusBarHeight(), 0, 0);

        getView(R.id.iv_back).setOnClickListener(v -> onBackPressed());

        mTitleTV = getView(R.id.tv_title);

        mAlbumSelectCB = getView(R.id.check_select);
        mOrderNumTV = getView(R.id.tv_order_num);
        mAlbumSelectLayout = getView(R.id.layout_select);                    // 选择状态 Layout

        // 1 为视频
        if (1 == mPreviewAlbumInfo.getCurrentAlbumType()) {
            // Starting visibility only; the attach listener resets it for each page from that
            // page's own type.
            mAlbumSelectLayout.setVisibility(View.GONE);
        } else {
            mAlbumSelectLayout.setVisibility(View.VISIBLE);
        }

        mAlbumSelectLayout.setOnClickListener(v -> {

            // The toggle always acts on the page on screen, found through mCurrentPosition.
            SelectAlbum selectAlbum = mAlbumAdapter.getSelectAlbum(mCurrentPosition);
            if (selectAlbum.isAlbumSelected()) {
                // 反选操作

                mPreviewAlbumInfo.setSelectAlbumCount(mPreviewAlbumInfo.getSelectAlbumCount() - 1);
                // 当前选中数量
                mPreviewAlbumInfo.setSelectAlbumIndex(mPreviewAlbumInfo.getSelectAlbumIndex() - 1);
                // The label uses the already decremented index; an index of 3 becomes 2 and the
                // label is filled with 2 and the image maximum.
                mFinishTV.setText(String.format(mFinishNumModel, mPreviewAlbumInfo.getSelectAlbumIndex(), AlbumAdapter.IMAGE_MAX_COUNT));

                // 先移除对应数据
                mPreviewSelectAlbumList.remove(selectAlbum);
                // When the last selected item goes, the strip adapter is reset with the empty list
                // and hidden instead of removing one item.
                if (mPreviewSelectAlbumList.isEmpty()) {
                    mSelectAdapter.refresh(mPreviewSelectAlbumList);

                    // 当前没有任何选中，隐藏选中 Layout
                    mPreviewSelectLayout.setVisibility(View.GONE);

                    // 改回 "完成"
                    mFinishTV.setText(mFinishModel);
                    // 2 为图片，0 为未选
                    if (mPreviewAlbumInfo.getSelectAlbumIndex() >= 1) {
                        // The index can remain 1 or more while the local list is empty; then the
                        // type stays 2, and only at 0 does it fall back to none, which lets a
                        // video be chosen again.
                        mPreviewAlbumInfo.setCurrentAlbumType(2);
                    } else {
                        mPreviewAlbumInfo.setCurrentAlbumType(0);
                    }
                    mAlbumAdapter.refreshCurrentAlbumType(mPreviewAlbumInfo.getCurrentAlbumType());

                } else {
                    // 有数据则移除
                    mSelectAdapter.remove(selectAlbum);
                    mPreviewSelectLayout.setVisibility(View.VISIBLE);

                    // With items left, the current type follows the removed item's own type.
                    mPreviewAlbumInfo.setCurrentAlbumType(selectAlbum.getAlbum().getType());
                    mAlbumAdapter.refreshCurrentAlbumType(mPreviewAlbumInfo.getCurrentAlbumType());
                }

            } else {
                // 选择操作
                if (mPreviewAlbumInfo.getSelectAlbumIndex() >= mPreviewAlbumInfo.getMaxAlbumCount()) {
                    // At the maximum the tap is ignored: no counter, list, strip or checkbox
                    // changes.
                    return;
                }

                // 当前有任何数据，显示选中 Layout
                if (mPreviewSelectLayout.getVisibility() != View.VISIBLE) {
                    mPreviewSelectLayout.setVisibility(View.VISIBLE);
                }

                mPreviewAlbumInfo.setSelectAlbumCount(mPreviewAlbumInfo.getSelectAlbumCount() + 1);
                mPreviewAlbumInfo.setSelectAlbumIndex(mPreviewAlbumInfo.getSelectAlbumIndex() + 1);
                mFinishTV.setText(String.format(mFinishNumModel, mPreviewAlbumInfo.getSelectAlbumIndex(), AlbumAdapter.IMAGE_MAX_COUNT));

                // Appended at the end so its strip slot matches its selection order, then the
                // strip scrolls to show it.
                mPreviewSelectAlbumList.add(selectAlbum);
                mSelectAdapter.add(selectAlbum);
                mSelectAlbumRecycler.scrollToPosition(mPreviewSelectAlbumList.size() - 1);

                mPreviewAlbumInfo.setCurrentAlbumType(selectAlbum.getAlbum().getType());
                mAlbumAdapter.refreshCurrentAlbumType(mPreviewAlbumInfo.getCurrentAlbumType());
            }

            // Runs after the counters and lists change; refreshSelectOrder then reads the item's
            // selected flag and order, as left by this adapter refresh, to set the checkbox and
            // badge.
            mAlbumAdapter.refreshAlbumSelectStatus(mCurrentPosition);
            refreshSelectOrder(selectAlbum);
            // Focus index is order minus one: order 3 focuses strip slot 2, and an order of 0
            // gives -1, the value the attach listener passes for no focus.
            mSelectAdapter.refreshAlbumFocus(selectAlbum.getSelectOrder() - 1);
        });

        mFinishTV = getView(R.id.tv_finish);
        mFinishTV.setOnClickListener(v -> {
            // TYPE_AUTH has no action, and a page type matching no case does nothing.
            switch (mPageType) {
                case ShortVideoRecordActivity.TYPE_AUTH:
                    break;
                case ShortVideoRecordActivity.TYPE_DATING:
                    // Only types 2 and 1 act; with type 0, nothing chosen, the tap does nothing in
                    // dating mode.
                    switch (mPreviewAlbumInfo.getCurrentAlbumType()) {
                        case 2:
                            // 图片
                            List<PublishAlbum> photoAlbums = new ArrayList<>();
                            // Every selected picture is wrapped in selection order, not just the
                            // page on screen.
                            for (SelectAlbum selectAlbum : mPreviewSelectAlbumList) {
                                photoAlbums.add(new PublishAlbum(100, selectAlbum.getAlbum()));
                            }

                            // 跳转上传信息页
                            PublishAlbumActivity.openWithPhoto(mActivity, photoAlbums);
                            // 结束图片预览
                            finish();
                            break;
                        case 1:
                            // 视频
                            List<PublishAlbum> videoAlbums = new ArrayList<>();
                            // The video published is the page on screen, not an entry of the
                            // selected list.
                            SelectAlbum selectAlbum = mAlbumAdapter.getSelectAlbum(mCurrentPosition);
                            videoAlbums.add(new PublishAlbum(101, selectAlbum.getAlbum()));

                            // 跳转上传信息页
                            PublishAlbumActivity.openWithVideo(mActivity, videoAlbums);
                            // 结束图片预览
                            finish();
                            break;
                    }
                    break;
                case ShortVideoRecordActivity.TYPE_CIRCLE:
                    // 用于单独处理发布圈的逻辑
                    if (mFinishTV.getText().toString().equals(mSelectVideoModel)) {
                        mPreviewAlbumInfo.setSelectAlbumCount(mPreviewAlbumInfo.getSelectAlbumCount() + 1);
                        mPreviewAlbumInfo.setSelectAlbumIndex(mPreviewAlbumInfo.getSelectAlbumIndex() + 1);
                        mPreviewAlbumInfo.setCurrentAlbumType(1);

                        mAlbumAdapter.refreshCurrentAlbumType(mPreviewAlbumInfo.getCurrentAlbumType());
                        mAlbumAdapter.refreshAlbumSelectStatus(mCurrentPosition);
                    }

                    // The caller that started this screen with request code 990 receives the info
                    // plus the post flag.
                    Intent intent = new Intent();
                    intent.putExtra(AlbumPreviewActivity.EXTRA_PREVIEW_ALBUM_INFO, mPreviewAlbumInfo);
                    intent.putExtra(AlbumPreviewActivity.EXTRA_IS_POST, true);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        });

        mAlbumRecycler = getView(R.id.recycler_preview_album);
        // A ScrollLinearLayoutManager is kept in a field so refreshInitStatus can lock paging when
        // a video is the chosen type.
        mAlbumRecyclerManager = new ScrollLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mAlbumRecycler.setLayoutManager(mAlbumRecyclerManager);
        // The page that most recently attached becomes mCurrentPosition, until it leaves the screen
        // again while another page stays, as when a drag snaps back. The select toggle and the
        // video finish branch both act on that position.
        mAlbumRecycler.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                mCurrentPosition = mAlbumRecycler.getChildAdapterPosition(view);
                SelectAlbum selectAlbum = mAlbumAdapter.getSelectAlbum(mCurrentPosition);

                // Video pages are chosen through the finish button, so they hide the picture
                // select toggle.
                if (selectAlbum.getAlbum().getType() == 1) {
                    mAlbumSelectLayout.setVisibility(View.GONE);
                } else {
                    mAlbumSelectLayout.setVisibility(View.VISIBLE);
                }

                // The select-video label appears only while nothing at all is chosen.
                if (selectAlbum.getAlbum().getType() == 1 && mPreviewAlbumInfo.getCurrentAlbumType() == 0) {
                    mFinishTV.setText(mSelectVideoModel);

                    // 视频超过 60 秒不可选
                    if (selectAlbum.getAlbum().getVideoDuration() > AlbumAdapter.VIDEO_MAX_DURATION) {
                        // Over VIDEO_MAX_DURATION the button is dimmed to half alpha and disabled;
                        // the other branch restores both, because the same button serves every
                        // page.
                        mFinishTV.setAlpha(0.5f);
                        mFinishTV.setEnabled(false);
                    } else {
                        mFinishTV.setAlpha(1f);
                        mFinishTV.setEnabled(true);
                    }
                } else {
                    // Pictures still selected keep their count on the label.
                    mFinishTV.setText(mPreviewSelectAlbumList.isEmpty() || 1 == mPreviewAlbumInfo.getCurrentAlbumType()
                            ? mFinishModel : String.format(mFinishNumModel, mPreviewAlbumInfo.getSelectAlbumIndex(), AlbumAdapter.IMAGE_MAX_COUNT));
                    mFinishTV.setAlpha(1f);
                    mFinishTV.setEnabled(true);
                }

                refreshSelectOrder(selectAlbum);

                // A selected item scrolls the strip to its slot and focuses it, order 1 being slot
                // 0.
                int selectOrder = selectAlbum.getSelectOrder();
                if (selectOrder > 0) {
                    mSelectAlbumRecycler.scrollToPosition(selectOrder - 1);
                    mSelectAdapter.refreshAlbumFocus(selectOrder - 1);
                } else {
                    mSelectAdapter.refreshAlbumFocus(-1);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Takes the other attached child: child 1 when the leaving view is child 0,
                // otherwise child 0; getChildAt returns null when no such child exists, which
                // skips the re-run.
                View shownView = mAlbumRecycler.getChildAt(mAlbumRecycler.getChildAt(0) == view ? 1 : 0);
                if (mAlbumRecycler.getChildAdapterPosition(view) == mCurrentPosition && shownView != null) {
                    onChildViewAttachedToWindow(shownView);
                }
            }
        });
        // PagerSnapHelper makes each scroll settle on a single page.
        PagerSnapHelper albumSnapHelper = new PagerSnapHelper();
        albumSnapHelper.attachToRecyclerView(mAlbumRecycler);
        // The adapter receives the selected index from the info when it is built.
        mAlbumAdapter = new AlbumPreviewAdapter(this, mPreviewAlbumInfo.getSelectAlbumIndex());
        mAlbumRecycler.setAdapter(mAlbumAdapter);

        mSelectAlbumRecycler = getView(R.id.recycler_select);
        mSelectAlbumRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        Paint paint = new Paint();
        // A transparent 15dp divider acts as spacing between strip items, at both edges and after
        // the last item.
        paint.setStrokeWidth(DensityUtil.dip2px(mActivity, 15));
        paint.setColor(ResourceUtils.getColor(mActivity, R.color.transparent));
        VerticalDividerItemDecoration decoration = new VerticalDividerItemDecoration.Builder(mActivity)
                .paint(paint)
                .edgePaint(paint)
                .showLastDivider(true)
                .build();
        mSelectAlbumRecycler.addItemDecoration(decoration);

        mSelectAdapter = new AlbumPreviewSelectAdapter(mActivity);
        mSelectAlbumRecycler.setAdapter(mSelectAdapter);
        mSelectAdapter.setListener((position, type, selectAlbum) -> {
            // 点击底部相册，滑动到指定位置
            mAlbumRecycler.scrollToPosition(mAlbumAdapter.getAlbumList().indexOf(selectAlbum));
        });

        mPreviewSelectLayout = getView(R.id.layout_preview_select);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 功能方法区
    ///////////////////////////////////////////////////////////////////////////
    private void refreshInitStatus() {
        // Skipped when no info arrived; otherwise fills pager and strip from it.
        if (mPreviewAlbumInfo == null)
            return;

        mAlbumAdapter.refresh(mPreviewAlbumInfo.getSelectAlbumList());
        // getPreviewStartPos must be a valid index of the list, since the get below uses it
        // directly.
        mAlbumRecycler.scrollToPosition(mPreviewAlbumInfo.getPreviewStartPos());

        SelectAlbum selectAlbum = mPreviewAlbumInfo.getSelectAlbumList().get(mPreviewAlbumInfo.getPreviewStartPos());
        refreshSelectOrder(selectAlbum);
        // Same order-minus-one focus rule as the select toggle.
        mSelectAdapter.refreshAlbumFocus(selectAlbum.getSelectOrder() - 1);

        mAlbumAdapter.refreshCurrentAlbumType(mPreviewAlbumInfo.getCurrentAlbumType());

        if (1 == mPreviewAlbumInfo.getCurrentAlbumType()) {
            // When a video is the chosen type, paging is locked on the start page.
            mAlbumRecyclerManager.setScrollEnabled(false);
        } else {
            mAlbumRecyclerManager.setScrollEnabled(true);
        }

        if (mPreviewSelectAlbumList.isEmpty()) {
            mPreviewSelectLayout.setVisibility(View.GONE);
        } else {
            if (mPreviewAlbumInfo.getCurrentAlbumType() == 1) {
                // A chosen video hides the picture strip even if the local list has entries.
                mPreviewSelectLayout.setVisibility(View.GONE);
            } else {
                mPreviewSelectLayout.setVisibility(View.VISIBLE);
                mSelectAdapter.refresh(mPreviewSelectAlbumList);
                // Scrolls to the last, most recent selection, and shows the count on the finish
                // label.
                mSelectAlbumRecycler.scrollToPosition(mSelectAdapter.getItemCount() - 1);
                mFinishTV.setText(String.format(mFinishNumModel, mPreviewAlbumInfo.getSelectAlbumIndex(), AlbumAdapter.IMAGE_MAX_COUNT));
            }
        }
    }

    /**
     * 根据选中状态，设置顺序按钮
     */
    private void refreshSelectOrder(SelectAlbum selectAlbum) {
        // Selected items show their order as text, such as 2, with a checked box; unselected ones
        // get an empty hidden badge and an unchecked box.
        if (selectAlbum.isAlbumSelected()) {
            mOrderNumTV.setText(String.valueOf(selectAlbum.getSelectOrder()));
            mOrderNumTV.setVisibility(View.VISIBLE);
            mAlbumSelectCB.setChecked(true);
        } else {
            mOrderNumTV.setText("");
            mOrderNumTV.setVisibility(View.GONE);
            mAlbumSelectCB.setChecked(false);
        }
    }

    public void refreshText() {
        //多语言
        String multiLanguageJson = MultiLanguageUtils.getMultiLanguageJson(getApplicationContext());
        // The JSON comes from MultiLanguageUtils; a null result or a missing site config returns
        // early and keeps the resource strings.
        MultiLanguageTextResp multiLanguageTextResp = new Gson().fromJson(multiLanguageJson, MultiLanguageTextResp.class);
        TextSiteConfigResp siteConfig = multiLanguageTextResp == null ? null : multiLanguageTextResp.getSiteConfig();
        if (siteConfig == null) {
            return;
        }
        // Only the templates change here; the finish label on screen is not rewritten, and later
        // label updates pick up the new values.
        mFinishModel = siteConfig.getTextFinish();
        mFinishNumModel = siteConfig.getTextFinishPicNum();
        //选择图片预览
        mTitleTV.setText(siteConfig.getTextPreview());
        //选择视频
        mSelectVideoModel = siteConfig.getTextSelectVideo();

        // The pager adapter gets the same site config for its own labels.
        mAlbumAdapter.refreshText(siteConfig);

    }}
