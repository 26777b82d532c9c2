/*
 * Robolectric tests drive the album picker through its grid, preview, category and publish screens
 * against an in-memory media provider. Each test grants permissions first, then launches the
 * picker through openDating or openCircle from a blank caller activity. It waits for the grid by
 * idling the main looper, taps cells, and checks adapter contents, views, started intents and
 * result intents. Intents passed between screens go through a Parcel round trip, so Parcelable
 * extras are read back as another process would read them. Glide is torn down after every test so
 * no loader state carries over.
 */
package cn.calsaza.uikit.ui.friendcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.AlbumCategory;
import cn.calsaza.uikit.model.PreviewAlbumInfo;
import cn.calsaza.uikit.model.PublishAlbum;
import cn.calsaza.uikit.model.SelectAlbum;
import cn.calsaza.uikit.ui.dynamic.PublishAlbumActivity;
import cn.calsaza.uikit.ui.dynamic.ShortVideoRecordActivity;
import cn.calsaza.uikit.ui.friendcircle.adapter.AlbumAdapter;
import cn.calsaza.uikit.ui.friendcircle.adapter.AlbumPreviewAdapter;
import cn.calsaza.uikit.ui.friendcircle.adapter.AlbumPreviewSelectAdapter;

/**
 * The grid always begins with a capture cell, so media positions are offset by one. In every test
 * the document is dropped: type 0 keeps it out of the queried media types, and the expected counts
 * and paths are built on that.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumSelectActivityTest {

    /**
     * Only the _data column gets this prefix when rows are served, so expected paths in the
     * assertions are written as ROOT plus the relative path.
     */
    private static final String ROOT = "/storage/emulated/0/";
    // 路径、media_type（1 图片，3 视频，0 其他）、时长（毫秒）、添加时间；按从旧到新存放
    private static final Object[][] MEDIA = {
            {"DCIM/Camera/p3.jpg", 1, 0, 60},
            {"Movies/v75.mp4", 3, 75400, 70},
            {"Download/doc.pdf", 0, 0, 75},
            {"Pictures/Screenshots/p2.png", 1, 0, 80},
            {"DCIM/Camera/v30.mp4", 3, 30000, 90},
            {"DCIM/Camera/p1.jpg", 1, 0, 100}};
    // 网格中的位置：拍摄入口之后从新到旧
    private static final int P1 = 1, V30 = 2, P2 = 3, V75 = 4, P3 = 5;

    /**
     * MediaStore 的替身：不用 SQLite（Linux Arm 上没有 Robolectric 的原生库），按 media_type 的参数筛选，
     * 按 "date_added DESC" 排序，其余按存入的顺序
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * The order matches the columns of each MEDIA row, so a projection name's index here is
         * also its index into the row; index 0 is the path that gets ROOT prepended.
         */
        private static final String[] COLUMNS = {"_data", "media_type", "duration", "date_added"};

        @Override
        public boolean onCreate() {
            // Returning true tells the framework the provider loaded, so queries are routed to it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // MEDIA is copied into a resizable list because removeIf and sort would otherwise act
            // on the shared static array, and removeIf on the fixed-size Arrays.asList view throws
            // once anything is removed.
            List<Object[]> rows = new ArrayList<>(Arrays.asList(MEDIA));
            // The selection text itself is never parsed; any selection mentioning media_type just
            // keeps rows whose type, as a string, is among the args. For example, args "1" and "3"
            // keep the three pictures and two videos and drop the type-0 document.
            if (selection != null && selection.contains("media_type")) {
                rows.removeIf(row -> !Arrays.asList(args).contains(String.valueOf(row[1])));
            }
            // Only this exact sort string reorders rows; b minus a puts date_added 100 (p1) before
            // 90 (v30). Any other order leaves rows oldest first as stored.
            if ("date_added DESC".equals(sortOrder)) {
                rows.sort((a, b) -> (Integer) b[3] - (Integer) a[3]);
            }
            // The cursor's columns follow the caller's projection, in its order, so the code under
            // test reads back only what it asked for. Every projection name must be one of
            // COLUMNS: an unknown name makes indexOf return -1, and indexing the row with it
            // throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    int column = Arrays.asList(COLUMNS).indexOf(projection[i]);
                    // Column 0 is _data, so paths come out as absolute storage paths such as ROOT
                    // plus DCIM/Camera/p1.jpg.
                    values[i] = column == 0 ? ROOT + row[0] : row[column];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        /**
         * The provider is read-only: type lookup, insert, delete and update all report nothing
         * done.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Blank activity that launches the picker, so the picker's launch intent can be taken from its
     * shadow's list of started activities.
     */
    private Activity mCaller;

    @Before
    public void setUp() {
        // Registers the fake under the "media" authority that MediaStore content URIs use, so the
        // picker's queries land here instead of on a real database.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        // setup drives the caller through create, start and resume, so it can start activities.
        mCaller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Resets the Glide singleton that the grid's image loading set up, so the next test starts
        // from a fresh one.
        Glide.tearDown();
    }

    @Test
    public void gridShowsDeviceMediaNewestFirstOnceReadIsGranted() {
        // No permission is granted here, so the picker must ask for read access. Until then the
        // grid holds only the capture cell.
        AlbumSelectActivity activity = open(false, 9);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        assertEquals(1, grid(activity).getItemCount());

        // The grant is recorded on the application shadow as well as being passed in, so any
        // permission check made while the result is handled agrees with it.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The grid is filled after the grant call returns, so the test polls the adapter while
        // idling the looper rather than asserting right away.
        waitForGrid(activity);

        // Six entries are expected: the capture cell, typed 3, then five media items. The document
        // (type 0, added at 75) is filtered out. The rest are newest first by date_added 100, 90,
        // 80, 70 and 60.
        List<SelectAlbum> albums = grid(activity).getAlbumList();
        assertEquals(6, albums.size());
        assertEquals(3, albums.get(0).getAlbum().getType());
        String[] paths = {"DCIM/Camera/p1.jpg", "DCIM/Camera/v30.mp4", "Pictures/Screenshots/p2.png", "Movies/v75.mp4", "DCIM/Camera/p3.jpg"};
        for (int i = 0; i < paths.length; i++) {
            assertEquals(ROOT + paths[i], albums.get(i + 1).getAlbum().getPath());
        }
        // The video is expected to have type 1 and the picture type 2. The duration is kept in
        // milliseconds and shown on the cell as minutes and seconds: 30000 ms becomes "00" and
        // "30".
        assertEquals(1, albums.get(V30).getAlbum().getType());
        assertEquals(30000, albums.get(V30).getAlbum().getVideoDuration());
        assertEquals(2, albums.get(P1).getAlbum().getType());
        assertEquals(activity.getString(R.string.album_pics_num, "5"), text(activity, R.id.tv_album_pics_num));
        assertEquals(activity.getString(R.string.video_duration, "00", "30"),
                ((TextView) cell(activity, V30, R.id.tv_video_duration)).getText().toString());
    }

    @Test
    public void videoOnlyPickerListsJustTheVideos() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With the second argument false, unlike the true that open passes, the grid holds only
        // the capture cell and the two videos, v30 (added 90) before v75 (added 70).
        AlbumSelectActivity.openDating(mCaller, false, true, 9);
        AlbumSelectActivity activity = Robolectric.buildActivity(AlbumSelectActivity.class, started(mCaller).intent).setup().get();
        waitForGrid(activity);
        List<SelectAlbum> albums = grid(activity).getAlbumList();
        assertEquals(3, albums.size());
        assertEquals(ROOT + "DCIM/Camera/v30.mp4", albums.get(1).getAlbum().getPath());
        assertEquals(ROOT + "Movies/v75.mp4", albums.get(2).getAlbum().getPath());
    }

    @Test
    public void reopenedPickerLoadsTheAlbumsAgain() {
        AlbumSelectActivity activity = open(false, 9, Manifest.permission.READ_EXTERNAL_STORAGE);
        waitForGrid(activity);
        // A selection is made before reopening, so the later unchecked state shows that
        // onNewIntent drops earlier picks instead of keeping them.
        click(activity, P1, R.id.layout_select);
        AlbumSelectActivity.openDating(mCaller, true, true, 9);
        activity.onNewIntent(started(mCaller).intent);
        // The reload after onNewIntent completes asynchronously. Polling on the count label
        // returning to five shows the grid was rebuilt.
        waitFor(() -> activity.getString(R.string.album_pics_num, "5").equals(text(activity, R.id.tv_album_pics_num)));
        assertFalse(((CheckBox) cell(activity, P1, R.id.check_select)).isChecked());
    }

    @Test
    public void refusedReadShowsHintThatLeadsToSettings() {
        AlbumSelectActivity activity = open(false, 9);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A denial, with nothing granted on the shadow, must lead to a hint dialog rather than
        // loading media.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.permission_hint_write_storage), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's work may be posted, so the looper is idled before the started
        // intent is read.
        settle();
        Intent settings = started(activity).intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is aimed at this app through a package: URI built from its own
        // package name.
        assertEquals("package:" + activity.getPackageName(), settings.getData().toString());
    }

    @Test
    public void picturesAreSelectedUpToTheCapAndConfirmOpensPublishInDating() {
        // With maxImg 2, only two more pictures can be picked. The later taps check the cap and
        // the picture-or-video exclusion.
        AlbumSelectActivity activity = open(false, 2, Manifest.permission.READ_EXTERNAL_STORAGE);
        waitForGrid(activity);
        click(activity, P2, R.id.layout_select);
        click(activity, P1, R.id.layout_select);
        click(activity, P3, R.id.layout_select);
        click(activity, V30, R.id.layout_select);

        // 序号接着调用方已选的 9 - 2 张往下数
        assertEquals("8", text(activity, P2, R.id.tv_pic_order_num));
        // Order numbers follow tap order, not grid order: P2 was tapped first and got 8, and P1
        // second got 9.
        assertEquals("9", text(activity, P1, R.id.tv_pic_order_num));
        // The third picture tap is refused once the cap is reached, and the cell is shaded to show
        // it can no longer be chosen.
        assertFalse(((CheckBox) cell(activity, P3, R.id.check_select)).isChecked());
        assertEquals(View.VISIBLE, cell(activity, P3, R.id.iv_shadow).getVisibility());
        // The video stays unchecked because pictures are already selected, so pictures and videos
        // are never mixed.
        assertFalse(((CheckBox) cell(activity, V30, R.id.check_select)).isChecked());

        // In dating mode, confirm starts the publish screen with the picks in selection order,
        // typed 100 for pictures, and finishes the picker.
        activity.findViewById(R.id.tv_confirm).performClick();
        List<PublishAlbum> published = publishedFrom(activity);
        assertEquals(2, published.size());
        assertEquals(100, published.get(0).getType());
        assertEquals(ROOT + "Pictures/Screenshots/p2.png", published.get(0).getAlbum().getPath());
        assertEquals(ROOT + "DCIM/Camera/p1.jpg", published.get(1).getAlbum().getPath());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedVideoTapLeavesPicturesSelectable() {
        AlbumSelectActivity activity = open(false, 2, Manifest.permission.READ_EXTERNAL_STORAGE);
        waitForGrid(activity);
        // 调用方已选了图片，视频选不了
        click(activity, V30, R.id.layout_select);
        // The refused video tap must leave no partial state behind, so a picture tap right after
        // it still selects.
        assertFalse(((CheckBox) cell(activity, V30, R.id.check_select)).isChecked());
        click(activity, P1, R.id.layout_select);
        assertTrue(((CheckBox) cell(activity, P1, R.id.check_select)).isChecked());
    }

    @Test
    public void videoOverSixtySecondsIsRefused() {
        AlbumSelectActivity activity = open(false, 9, Manifest.permission.READ_EXTERNAL_STORAGE);
        waitForGrid(activity);
        // The video lasts 75400 ms, over a 60-second limit, so selection is refused with a toast.
        // Confirm stays hidden because nothing is selected.
        click(activity, V75, R.id.layout_select);
        assertEquals("视频时长太长！", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) cell(activity, V75, R.id.check_select)).isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_confirm).getVisibility());

        // Clearing toasts first means the next assertion can only pass if tapping the cell body
        // raises a new toast. Nothing may be started, because the over-long video is not opened
        // for preview.
        ShadowToast.reset();
        click(activity, V75, 0);
        assertEquals("视频时长太长！", ShadowToast.getTextOfLatestToast());
        assertNull(started(activity));
    }

    @Test
    public void confirmedVideoInDatingIsShownWithItsLengthOnPublish() {
        AlbumSelectActivity activity = open(false, 9, Manifest.permission.READ_EXTERNAL_STORAGE);
        waitForGrid(activity);
        click(activity, V30, R.id.layout_select);
        // Once a video is selected, pictures are shaded as unselectable, the mirror of the
        // exclusion in the picture-cap test.
        assertEquals(View.VISIBLE, cell(activity, P1, R.id.iv_shadow).getVisibility());
        activity.findViewById(R.id.tv_confirm).performClick();

        // The publish intent is parcelled before use, so the PublishAlbum extras must survive
        // marshalling. A video entry is expected to carry type 101.
        Intent intent = travel(started(activity).intent);
        assertEquals(101, publishedOf(intent).get(0).getType());
        PublishAlbumActivity publish = Robolectric.buildActivity(PublishAlbumActivity.class, intent).setup().get();
        GridLayout albumLayout = publish.findViewById(R.id.layout_album);
        // The publish screen shows exactly the one selected video, with its duration label visible
        // and formatted from the same 30000 ms.
        assertEquals(1, albumLayout.getChildCount());
        TextView durationTV = albumLayout.getChildAt(0).findViewById(R.id.tv_video_duration);
        assertEquals(View.VISIBLE, durationTV.getVisibility());
        assertEquals(publish.getString(R.string.video_duration, "00", "30"), durationTV.getText().toString());
    }

    @Test
    public void confirmedVideoInCircleReturnsPathAndWholeSeconds() {
        AlbumSelectActivity activity = open(true, 9, Manifest.permission.READ_EXTERNAL_STORAGE);
        waitForGrid(activity);
        click(activity, V30, R.id.layout_select);
        activity.findViewById(R.id.tv_confirm).performClick();

        // In circle mode, confirm returns a result instead of starting the publish screen. It
        // carries the path list, a video flag and the duration in whole seconds: 30000 ms gives
        // 30.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Arrays.asList(ROOT + "DCIM/Camera/v30.mp4"), result.getStringArrayListExtra("ShortVideoRecordActivity.circlePathList"));
        assertTrue(result.getBooleanExtra("ShortVideoRecordActivity.circleIsVideo", false));
        assertEquals(30, result.getIntExtra("ShortVideoRecordActivity.circleVideoDuration", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chosenCategoryReloadsTheGrid() {
        AlbumSelectActivity activity = open(false, 9, Manifest.permission.READ_EXTERNAL_STORAGE);
        waitForGrid(activity);
        // The album title opens the category chooser for a result. Request code 991 is what the
        // picker later matches when the result comes back.
        activity.findViewById(R.id.tv_my_album).performClick();
        ShadowActivity.IntentForResult started = started(activity);
        assertEquals(991, started.requestCode);

        AlbumCategoryActivity categoryActivity = Robolectric.buildActivity(AlbumCategoryActivity.class, travel(started.intent)).setup().get();
        RecyclerView categories = categoryActivity.findViewById(R.id.recycler_category);
        // The category list loads asynchronously, so the test polls until it has rows.
        waitFor(() -> categories.getAdapter().getItemCount() > 0);
        // Categories are named by the media file's parent folder and counted over pictures and
        // videos only. All items come to 5, Camera to 3 (p1, v30, p3), and Screenshots and Movies
        // to 1 each. Download is absent because its only file is filtered out.
        Object[][] names = {{"所有照片", 5}, {"Camera", 3}, {"Screenshots", 1}, {"Movies", 1}};
        assertEquals(names.length, categories.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            TextView categoryTV = categories.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_category);
            assertEquals(activity.getString(R.string.album_category_num, names[i]), categoryTV.getText().toString());
        }
        // Tapping a category finishes the chooser with the chosen category as a Parcelable extra.
        // The parcelled copy checks that it survives marshalling.
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(categoryActivity.isFinishing());
        Intent data = travel(shadowOf(categoryActivity).getResultIntent());
        assertNotNull(data.<AlbumCategory>getParcelableExtra("AlbumCategoryActivity.albumCategory"));

        // Feeding the result back through the original request intent lets the picker match it to
        // its request code. It then reloads with just Camera: the capture cell plus p1, v30 and
        // p3, oldest last.
        shadowOf(activity).receiveResult(started.intent, shadowOf(categoryActivity).getResultCode(), data);
        settle();
        assertEquals("Camera", text(activity, R.id.tv_title));
        List<SelectAlbum> albums = grid(activity).getAlbumList();
        assertEquals(4, albums.size());
        assertEquals(ROOT + "DCIM/Camera/p3.jpg", albums.get(3).getAlbum().getPath());
    }

    @Test
    public void previewSelectionComesBackToGridAndCircleConfirmReturnsIt() {
        AlbumSelectActivity activity = open(true, 9, Manifest.permission.READ_EXTERNAL_STORAGE);
        waitForGrid(activity);
        // Tapping the cell body, not its select area, opens the preview for a result with request
        // code 990.
        click(activity, P2, 0);
        ShadowActivity.IntentForResult started = started(activity);
        assertEquals(990, started.requestCode);

        AlbumPreviewActivity preview = Robolectric.buildActivity(AlbumPreviewActivity.class, travel(started.intent)).setup().get();
        settle();
        preview.findViewById(R.id.layout_select).performClick();
        settle();
        // Selecting in the preview numbers the pick and shows the strip of selected items.
        assertEquals("1", text(preview, R.id.tv_order_num));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.layout_preview_select).getVisibility());
        // Going back sets the preview's result. Handing that result to the picker must tick the
        // same grid cell and show confirm.
        preview.onBackPressed();

        shadowOf(activity).receiveResult(started.intent, shadowOf(preview).getResultCode(), travel(shadowOf(preview).getResultIntent()));
        settle();
        assertTrue(((CheckBox) cell(activity, P2, R.id.check_select)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_confirm).getVisibility());
        // Circle confirm returns the picture path with the video flag false.
        activity.findViewById(R.id.tv_confirm).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Arrays.asList(ROOT + "Pictures/Screenshots/p2.png"), result.getStringArrayListExtra("ShortVideoRecordActivity.circlePathList"));
        assertFalse(result.getBooleanExtra("ShortVideoRecordActivity.circleIsVideo", true));
    }

    @Test
    public void previewPageThatSnapsBackStaysTheOneActedOn() {
        AlbumSelectActivity activity = open(true, 9, Manifest.permission.READ_EXTERNAL_STORAGE);
        waitForGrid(activity);
        // The preview opens on the tapped video.
        click(activity, V30, 0);
        AlbumPreviewActivity preview = Robolectric.buildActivity(AlbumPreviewActivity.class, travel(started(activity).intent)).setup().get();
        settle();
        // 拖向下一张图片，没拖够又弹回这段视频
        RecyclerView pager = preview.findViewById(R.id.recycler_preview_album);
        // Scrolling a third of the width forward and then back leaves the pager on the same page.
        // The finish button must therefore still act on the video, not the neighbour that briefly
        // came into view.
        pager.scrollBy(pager.getWidth() / 3, 0);
        pager.scrollBy(-pager.getWidth() / 3, 0);
        settle();
        assertEquals(preview.getString(R.string.select_video), text(preview, R.id.tv_finish));
        preview.findViewById(R.id.tv_finish).performClick();
        // The preview list has no capture cell, so grid position minus one gives the list index:
        // V30 at grid position 2 is index 1, and P2 at 3 is index 2.
        PreviewAlbumInfo info = travel(shadowOf(preview).getResultIntent()).getParcelableExtra(AlbumPreviewActivity.EXTRA_PREVIEW_ALBUM_INFO);
        assertTrue(info.getSelectAlbumList().get(V30 - 1).isAlbumSelected());
        assertFalse(info.getSelectAlbumList().get(P2 - 1).isAlbumSelected());
    }

    @Test
    public void previewStripCellAfterARemovedOneGivesItsNewPosition() {
        AlbumSelectActivity activity = open(false, 9, Manifest.permission.READ_EXTERNAL_STORAGE);
        waitForGrid(activity);
        click(activity, P1, R.id.layout_select);
        click(activity, P2, R.id.layout_select);
        click(activity, P3, R.id.layout_select);
        // Three pictures are selected first so the preview's strip holds three entries before one
        // is removed.
        click(activity, P1, 0);
        AlbumPreviewActivity preview = Robolectric.buildActivity(AlbumPreviewActivity.class, travel(started(activity).intent)).setup().get();
        settle();
        RecyclerView strip = preview.findViewById(R.id.recycler_select);
        AlbumPreviewSelectAdapter stripAdapter = (AlbumPreviewSelectAdapter) strip.getAdapter();
        int[] clicked = {-1};
        // The listener replaces whatever the preview installed, so the click reports the position
        // straight to the test.
        stripAdapter.setListener((position, type, album) -> clicked[0] = position);
        // The album at index 0 of the preview adapter is removed from the strip, which shifts the
        // later cells down by one.
        stripAdapter.remove(((AlbumPreviewAdapter) ((RecyclerView) preview.findViewById(R.id.recycler_preview_album)).getAdapter()).getSelectAlbum(0));
        settle();
        // The cell now at adapter position 1 must report 1, its position after the removal rather
        // than the one it was bound with.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, clicked[0]);
    }

    @Test
    public void captureCellOpensCameraOnceItsPermissionsAreGranted() {
        AlbumSelectActivity activity = open(false, 9, Manifest.permission.READ_EXTERNAL_STORAGE);
        waitForGrid(activity);
        // Position 0 with id 0 taps the whole capture cell. It requests four permissions before
        // starting anything.
        click(activity, 0, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(4, request.requestedPermissions.length);
        assertNull(started(activity));

        grant(request.requestedPermissions);
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so this reports every
        // permission as granted.
        int[] granted = new int[4];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        ShadowActivity.IntentForResult started = started(activity);
        // After the grant, the camera recorder is started for a result with request code 2.
        assertEquals(ShortVideoRecordActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, started.requestCode);
    }

    /**
     * The given permissions are granted before the picker is built, so setup can load media at
     * once without a permission prompt. circle chooses the entry point; maxImg is passed through
     * as the picture cap.
     */
    private AlbumSelectActivity open(boolean circle, int maxImg, String... granted) {
        grant(granted);
        if (circle) {
            AlbumSelectActivity.openCircle(mCaller, true, true, maxImg);
        } else {
            AlbumSelectActivity.openDating(mCaller, true, true, maxImg);
        }
        // The launch intent is taken from the caller's started activities, so the picker receives
        // exactly the extras its own entry method wrote.
        Intent intent = started(mCaller).intent;
        return Robolectric.buildActivity(AlbumSelectActivity.class, intent).setup().get();
    }

    private static void grant(String... permissions) {
        // Granting on the application shadow affects every activity's permission checks for the
        // rest of the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static AlbumAdapter grid(Activity activity) {
        return (AlbumAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_album)).getAdapter();
    }

    private static void waitForGrid(AlbumSelectActivity activity) {
        // The count is more than one because the capture cell is present even before media arrive.
        waitFor(() -> grid(activity).getItemCount() > 1);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) {
        // The wall-clock deadline bounds a loop whose settle calls only advance the looper's
        // simulated clock. The final settle lets views bind to data that arrived on the last pass.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            settle();
        }
        settle();
    }

    private static void settle() {
        // Runs every main-looper task due within the next 20 ms of simulated time, which covers
        // posted clicks, adapter updates and layout passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static View cell(Activity activity, int position, int id) {
        // The view holder exists only for a position that has been laid out, otherwise the lookup
        // fails. An id of 0 returns the whole item view, whose click differs from the select
        // area's.
        View item = ((RecyclerView) activity.findViewById(R.id.recycler_album)).findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? item : item.findViewById(id);
    }

    private static void click(Activity activity, int position, int id) {
        cell(activity, position, id).performClick();
        // Settling after the click lets posted handlers and the adapter refresh run before the
        // test asserts.
        settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int position, int id) {
        return ((TextView) cell(activity, position, id)).getText().toString();
    }

    private static List<PublishAlbum> publishedFrom(Activity activity) {
        // Reads the album list from the next started activity after a parcel round trip. It
        // asserts that the target is the publish screen.
        return publishedOf(travel(started(activity).intent));
    }

    /**
     * 下一个启动的页面，跳过系统的权限请求页
     */
    private static ShadowActivity.IntentForResult started(Activity activity) {
        // Permission requests are recorded as started activities, so they are skipped. The method
        // returns null when nothing else was started, which the refusal tests assert.
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction()));
        return next;
    }

    /**
     * 像跨进程传递一样把 Intent 写入 Parcel 再读出
     */
    private static Intent travel(Intent intent) {
        // The Parcel is rewound before reading and recycled afterwards. The copy gets this class
        // loader so the app's Parcelable extras can be unmarshalled.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(AlbumSelectActivityTest.class.getClassLoader());
        return copy;
    }

    private static ArrayList<PublishAlbum> publishedOf(Intent intent) {
        // Fails fast if confirm started some other screen, before the album list extra is read.
        assertEquals(PublishAlbumActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getParcelableArrayListExtra(PublishAlbumActivity.EXTRA_ALBUM_LIST);
    }
}
