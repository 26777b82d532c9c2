/*
 * Opens ShortVideoRecordActivity the way the app does: a launcher button is clicked, and the
 * screen is built from the intent started for result. The screen is then driven with clicks and by
 * advancing the main looper's clock. Recording time passes only through idleFor, so part lengths,
 * the duration label and scroll animations follow the milliseconds given. Results come from the
 * result intent, the PublishAlbumActivity intent, the recorder and clip manager, or the server's
 * recorded uploads. Every controller built goes into mControllers so tearDown can destroy it.
 */
package cn.calsaza.uikit.ui.dynamic;

import static cn.calsaza.uikit.ui.friendcircle.CommentDialogsTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.calsaza.CommunityServerRule;
import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.stub.CommunityServer;
import cn.calsaza.uikit.MainActivity;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.common.event.EventOnDeleteVideoPart;
import cn.calsaza.uikit.model.PublishAlbum;
import cn.calsaza.uikit.ui.dynamic.dialog.DeletePartVideoActivity;
import cn.calsaza.uikit.ui.dynamic.dialog.ExitVideoDialogFragment;
import cn.calsaza.uikit.ui.dynamic.dialog.ProgressHintDialogFragment;

import com.aliyun.recorder.AliyunRecorder;
import com.aliyun.recorder.supply.AliyunIClipManager;

import org.greenrobot.eventbus.EventBus;

/**
 * The camera screen opened from the launcher's buttons, with the recorder stand-in: photos,
 * recorded parts, the finish to each page type, the settings and closing.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoRecordActivityTest {

    @Rule
    public CommunityServerRule mServer = new CommunityServerRule();

    /**
     * Holds the camera screens and any DeletePartVideoActivity built, in the order they were
     * built.
     */
    private final List<ActivityController<? extends Activity>> mControllers = new ArrayList<>();
    /**
     * The launcher whose buttons start the camera screen; it also hosts the uploading hint.
     */
    private MainActivity mCaller;

    @Before
    public void setUp() {
        // The asset copy runs at once, so the filter folders are in the cache when the screen is up.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mCaller = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void tearDown() {
        // The recorder instance and EventBus outlive a test: every screen opened is destroyed.
        for (ActivityController<? extends Activity> controller : mControllers) {
            // Screens already destroyed are skipped; the rest go through pause, stop and destroy
            // in lifecycle order.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    @Test
    public void photoConfirmedReturnsItsPathToCircle() {
        ShortVideoRecordActivity activity = open(R.id.btn_record_circle, ShortVideoRecordActivity.TYPE_CIRCLE);
        String path = takePhoto(activity);

        click(activity, R.id.tv_capture_confirm);

        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        // The circle type hands its result back to the caller instead of opening another screen.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(Collections.singletonList(path), result.getStringArrayListExtra(ShortVideoRecordActivity.EXTRA_CIRCLE_PATH_LIST));
        assertFalse(result.getBooleanExtra(ShortVideoRecordActivity.EXTRA_CIRCLE_IS_VIDEO, true));
    }

    @Test
    public void photoConfirmedOpensPublishForDating() {
        ShortVideoRecordActivity activity = open(R.id.btn_record_dating, ShortVideoRecordActivity.TYPE_DATING);
        String path = takePhoto(activity);

        click(activity, R.id.tv_capture_confirm);

        PublishAlbum album = publishedAlbum(activity);
        // A photo gives types 100 and 2; the video case further down gives 101 and 1.
        assertEquals(100, album.getType());
        assertEquals(2, album.getAlbum().getType());
        assertEquals(path, album.getAlbum().getPath());
        // The dating flow opens PublishAlbumActivity and still finishes the camera screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void photoRetryDeletesThePhotoAndRestartsThePreview() {
        ShortVideoRecordActivity activity = open(R.id.btn_record_circle, ShortVideoRecordActivity.TYPE_CIRCLE);
        String path = takePhoto(activity);
        assertTrue(new File(path).exists());

        click(activity, R.id.layout_capture_retry);

        // Retry deletes the file from disk, restarts the preview and swaps the confirm button back
        // for the record button.
        assertFalse(new File(path).exists());
        assertTrue(recorder(activity).isPreviewing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_capture_record).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_capture_confirm).getVisibility());
    }

    @Test
    @Config(qualifiers = "de") // a comma as decimal separator
    public void videoFinishedReturnsPathKindAndSecondsToCircle() {
        ShortVideoRecordActivity activity = open(R.id.btn_record_circle, ShortVideoRecordActivity.TYPE_CIRCLE);
        int duration = recordTwoPartsDeleteLast(activity);

        click(activity, R.id.iv_ok);

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        List<String> paths = result.getStringArrayListExtra(ShortVideoRecordActivity.EXTRA_CIRCLE_PATH_LIST);
        // The returned path must name an existing file.
        assertTrue(new File(paths.get(0)).isFile());
        assertTrue(result.getBooleanExtra(ShortVideoRecordActivity.EXTRA_CIRCLE_IS_VIDEO, false));
        // Whole seconds of the length left.
        assertEquals(duration / 1000, result.getIntExtra(ShortVideoRecordActivity.EXTRA_CIRCLE_VIDEO_DURATION, -1));
    }

    @Test
    public void videoFinishedOpensPublishForDating() {
        ShortVideoRecordActivity activity = open(R.id.btn_record_dating, ShortVideoRecordActivity.TYPE_DATING);
        int duration = recordTwoPartsDeleteLast(activity);

        click(activity, R.id.iv_ok);

        PublishAlbum album = publishedAlbum(activity);
        assertEquals(101, album.getType());
        assertEquals(1, album.getAlbum().getType());
        // Allows 50 ms between the clip manager's duration and the one passed on to publishing.
        assertEquals(duration, album.getAlbum().getVideoDuration(), 50);
        assertTrue(new File(album.getAlbum().getPath()).isFile());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void authVideoFinishedIsUploadedForTheSignedInUser() throws Exception {
        // The upload is expected under the user id that signIn stores.
        signIn("2");
        ShortVideoRecordActivity activity = open(R.id.btn_record_auth, ShortVideoRecordActivity.TYPE_AUTH);
        recordTwoPartsDeleteLast(activity);

        click(activity, R.id.iv_ok);

        // the screen closes once the server has the video
        waitUntil(activity::isFinishing);
        // The server is new for each test, so its first recorded upload comes from this screen.
        CommunityServer.Upload upload = mServer.server().uploads().get(0);
        assertEquals("2", upload.userId);
        // The output files are named by the time they were started: the newest is this one.
        File[] videos = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).listFiles();
        Arrays.sort(videos);
        // The server must hold exactly the bytes of the newest recorded file.
        assertArrayEquals(Files.readAllBytes(videos[videos.length - 1].toPath()), upload.data);
    }

    @Test
    public void authVideoUploadFailingKeepsTheScreenToSendAgain() {
        signIn("2");
        ShortVideoRecordActivity activity = open(R.id.btn_record_auth, ShortVideoRecordActivity.TYPE_AUTH);
        recordTwoPartsDeleteLast(activity);
        String base = System.getProperty("cn.calsaza.baseUrl");
        // Under this prefix the server answers 404, so the upload fails.
        System.setProperty("cn.calsaza.baseUrl", base + "/missing");

        click(activity, R.id.iv_ok);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Not Found", ShadowToast.getTextOfLatestToast());
        // A failed upload only shows its reason as a toast and leaves the screen open.
        assertFalse(activity.isFinishing());

        System.setProperty("cn.calsaza.baseUrl", base);
        // The second tap sends again from the same screen, without recording anew.
        click(activity, R.id.iv_ok);
        waitUntil(activity::isFinishing);
        assertEquals("2", mServer.server().uploads().get(0).userId);
    }

    @Test
    public void authVideoRecordsWithoutThePhotoLabel() {
        ShortVideoRecordActivity activity = open(R.id.btn_record_auth, ShortVideoRecordActivity.TYPE_AUTH);
        View photoLabel = activity.findViewById(R.id.tv_capture);
        // Hidden from the start for the auth type.
        assertEquals(View.INVISIBLE, photoLabel.getVisibility());

        // Records one 2-second part. The delete event is then posted straight to EventBus, without
        // going through DeletePartVideoActivity.
        recordPart(activity, 2);
        assertEquals(1, clips(activity).getPartCount());
        // the last part deleted, the photo label stays hidden
        EventBus.getDefault().post(new EventOnDeleteVideoPart());
        assertEquals(View.INVISIBLE, photoLabel.getVisibility());
    }

    @Test
    public void authVideoWithNobodySignedInUploadsNothing() {
        ShortVideoRecordActivity activity = open(R.id.btn_record_auth, ShortVideoRecordActivity.TYPE_AUTH);
        recordTwoPartsDeleteLast(activity);

        click(activity, R.id.iv_ok);

        // With no user id stored, nothing reaches the server.
        assertTrue(mServer.server().uploads().isEmpty());
    }

    @Test
    public void recordingPastTheMaximumShowsTheTooFullHint() {
        ShortVideoRecordActivity activity = open(R.id.btn_record_circle, ShortVideoRecordActivity.TYPE_CIRCLE);
        // 15 s mode with 16 s of looper time: the clip is capped at the 15000 ms maximum.
        click(activity, R.id.tv_capture_15);
        click(activity, R.id.button_capture_record);
        idleFor(16000);
        assertEquals(15000, clips(activity).getDuration());

        // Tapping record again once the time is full brings up the progress hint instead of a
        // second part.
        click(activity, R.id.button_capture_record);
        idle();

        // This hint is in the platform FragmentManager, while the exit dialog further down is
        // looked up among support fragments.
        ProgressHintDialogFragment hint = (ProgressHintDialogFragment) activity.getFragmentManager()
                .findFragmentByTag("ProgressHintDialogFragment");
        assertEquals(View.VISIBLE, hint.getDialog().findViewById(R.id.tv_video_too_full_to_delete).getVisibility());
        assertEquals(1, clips(activity).getPartCount());
    }

    @Test
    public void rateFilterAndBeautyReachTheRecorder() {
        ShortVideoRecordActivity activity = open(R.id.btn_record_circle, ShortVideoRecordActivity.TYPE_CIRCLE);
        AliyunRecorder recorder = recorder(activity);
        click(activity, R.id.tv_capture_15);

        // The fast rate check sets the recorder's rate to 1.625.
        click(activity, R.id.check_fast);
        assertEquals(1.625f, recorder.getRate(), 0);

        click(activity, R.id.tv_filter);
        RecyclerView filters = activity.findViewById(R.id.recycler_filter);
        // Item 3 is the "hailan" filter.
        filters.findViewHolderForAdapterPosition(3).itemView.performClick();
        // The chosen filter points at its folder in the cache, which holds config.json because
        // setUp makes the asset copy run inline.
        File filter = new File(activity.getCacheDir(), "HNVideo/filter/hailan");
        assertEquals(filter.getAbsolutePath(), recorder.getFilter().getPath());
        assertTrue(new File(filter, "config.json").isFile());

        click(activity, R.id.tv_beauty);
        RadioGroup levels = activity.findViewById(R.id.rg_beauty);
        // Child 3 of the radio group sets level 60 and turns beauty on; child 0 turns it off.
        levels.getChildAt(3).performClick();
        assertTrue(recorder.isBeautyOn());
        assertEquals(60, recorder.getBeautyLevel());
        levels.getChildAt(0).performClick();
        assertFalse(recorder.isBeautyOn());
    }

    @Test
    public void captureTypeTappedMidScrollEndsCentred() {
        ShortVideoRecordActivity activity = open(R.id.btn_record_circle, ShortVideoRecordActivity.TYPE_CIRCLE);
        View scroller = activity.findViewById(R.id.camera_scroller);
        View label = activity.findViewById(R.id.tv_capture_60);
        // no frames are drawn here: each computeScroll stands for one
        click(activity, R.id.tv_capture_15);
        // About one frame of time, so the scroll toward the 15 label has started but not finished
        // when 60 is tapped.
        idleFor(16);
        scroller.computeScroll();
        click(activity, R.id.tv_capture_60);
        idleFor(1000);
        scroller.computeScroll();

        // The label's centre on screen is its left plus half its width minus the scroll offset. It
        // must sit within 1 px of the scroller's centre.
        assertEquals(scroller.getWidth() / 2f, label.getLeft() + label.getWidth() / 2f - scroller.getScrollX(), 1);
    }

    @Test
    public void cameraSwitchShowsTheFlashOnlyForTheBackCamera() {
        ShortVideoRecordActivity activity = open(R.id.btn_record_circle, ShortVideoRecordActivity.TYPE_CIRCLE);
        CheckedTextView flash = activity.findViewById(R.id.ctv_flash);
        TextView camera = activity.findViewById(R.id.tv_switch_camera);
        assertEquals(View.INVISIBLE, flash.getVisibility());

        // The first switch selects the back camera, which shows the flash toggle.
        click(activity, R.id.tv_switch_camera);
        assertEquals(activity.getString(R.string.back_camera), camera.getText().toString());
        assertEquals(View.VISIBLE, flash.getVisibility());
        click(activity, R.id.ctv_flash);
        assertTrue(flash.isChecked());

        // the front camera has no flash: it is turned off and hidden
        click(activity, R.id.tv_switch_camera);
        assertEquals(activity.getString(R.string.front_camera), camera.getText().toString());
        assertFalse(flash.isChecked());
        assertEquals(View.INVISIBLE, flash.getVisibility());
    }

    @Test
    public void uploadingHintShowsItsTextAlone() {
        // Shown on the launcher: no camera screen is needed to check the dialog.
        ProgressHintDialogFragment.newInstance().showInUploading(mCaller);
        idle();
        ProgressHintDialogFragment hint = (ProgressHintDialogFragment) mCaller.getFragmentManager()
                .findFragmentByTag("ProgressHintDialogFragment");
        assertEquals(View.VISIBLE, hint.getDialog().findViewById(R.id.tv_in_uploading).getVisibility());
        assertEquals(View.GONE, hint.getDialog().findViewById(R.id.tv_in_loading).getVisibility());
    }

    @Test
    public void closeWithoutAPartLeavesAtOnce() {
        ShortVideoRecordActivity activity = open(R.id.btn_record_circle, ShortVideoRecordActivity.TYPE_CIRCLE);

        // With no recorded part, the close button finishes the screen at once, with no exit
        // dialog.
        click(activity, R.id.iv_close);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeWithAPartAsksFirst() {
        ShortVideoRecordActivity activity = open(R.id.btn_record_circle, ShortVideoRecordActivity.TYPE_CIRCLE);
        click(activity, R.id.tv_capture_15);
        recordPart(activity, 2);

        click(activity, R.id.iv_close);
        // Continue dismisses the dialog and keeps the screen open; Exit then finishes it.
        exitDialog(activity).findViewById(R.id.tv_continue_record).performClick();
        idle();
        assertFalse(activity.isFinishing());

        click(activity, R.id.iv_close);
        exitDialog(activity).findViewById(R.id.tv_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    private ShortVideoRecordActivity open(int buttonId, int pageType) {
        mCaller.findViewById(buttonId).performClick();
        // The request code must equal the page type the button asked for.
        ShadowActivity.IntentForResult started = shadowOf(mCaller).getNextStartedActivityForResult();
        assertEquals(pageType, started.requestCode);
        ActivityController<ShortVideoRecordActivity> controller =
                Robolectric.buildActivity(ShortVideoRecordActivity.class, started.intent).setup();
        mControllers.add(controller);
        // Runs work the screen posted during setup before the test touches it.
        idle();
        return controller.get();
    }

    private String takePhoto(ShortVideoRecordActivity activity) {
        click(activity, R.id.button_capture_record);
        // Taking a photo stops the preview and shows the retry layout in place of recording.
        assertFalse(recorder(activity).isPreviewing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_capture_retry).getVisibility());
        // The photo was handed to the media scanner.
        return ShadowMediaScannerConnection.getSavedPaths().iterator().next();
    }

    /**
     * 15 s mode: a part of about 3 s, a second one with the duration label growing, then the last
     * one deleted through DeletePartVideoActivity. Returns the length of the part left, in ms.
     */
    private int recordTwoPartsDeleteLast(ShortVideoRecordActivity activity) {
        click(activity, R.id.tv_capture_15);
        recordPart(activity, 3);
        int firstPart = clips(activity).getDuration();
        click(activity, R.id.button_capture_record);
        TextView durationTV = activity.findViewById(R.id.tv_record_duration);
        idleFor(1000);
        // The label ends in s, which is removed before parsing; one second later the value must be
        // larger.
        float shown = Float.parseFloat(durationTV.getText().toString().replace("s", ""));
        idleFor(1000);
        assertTrue(Float.parseFloat(durationTV.getText().toString().replace("s", "")) > shown);
        click(activity, R.id.button_capture_record);
        // Stopping the second recording makes two parts.
        assertEquals(2, clips(activity).getPartCount());

        click(activity, R.id.iv_delete_back);
        // iv_delete_back starts DeletePartVideoActivity; its intent is read from the shadow and
        // the activity is built by hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<DeletePartVideoActivity> controller =
                Robolectric.buildActivity(DeletePartVideoActivity.class, intent).setup();
        // Added so tearDown destroys it as well.
        mControllers.add(controller);
        controller.get().findViewById(R.id.tv_delete).performClick();

        // Deleting removes only the second part: one part is left, as long as the first.
        assertEquals(1, clips(activity).getPartCount());
        assertEquals(firstPart, clips(activity).getDuration());
        return firstPart;
    }

    private void recordPart(ShortVideoRecordActivity activity, int seconds) {
        click(activity, R.id.button_capture_record);
        // 1000L keeps the product a long; the looper clock advances this far while the part
        // records.
        idleFor(seconds * 1000L);
        click(activity, R.id.button_capture_record);
    }

    private PublishAlbum publishedAlbum(Activity activity) {
        // The next started activity must be PublishAlbumActivity, carrying exactly one album.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PublishAlbumActivity.class.getName(), next.getComponent().getClassName());
        List<PublishAlbum> albums = next.getParcelableArrayListExtra(PublishAlbumActivity.EXTRA_ALBUM_LIST);
        assertEquals(1, albums.size());
        return albums.get(0);
    }

    private View exitDialog(ShortVideoRecordActivity activity) {
        // Idles first so the dialog fragment's transaction has committed before the search.
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ExitVideoDialogFragment) {
                return ((ExitVideoDialogFragment) fragment).getDialog().getWindow().getDecorView();
            }
        }
        // Fails the test when the close tap showed no exit dialog.
        throw new AssertionError("no ExitVideoDialogFragment");
    }

    private void signIn(String userId) {
        // commit() writes synchronously, so the id is stored before the screen is opened.
        mCaller.getSharedPreferences(AccountUtils.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(AccountUtils.KEY_USER_ID, userId).commit();
    }

    private static AliyunRecorder recorder(ShortVideoRecordActivity activity) {
        // Cast so tests can read preview, rate, filter and beauty state from the recorder.
        return (AliyunRecorder) activity.mRecorder;
    }

    private static AliyunIClipManager clips(ShortVideoRecordActivity activity) {
        return activity.mRecorder.getClipManager();
    }

    private static void click(Activity activity, int id) {
        // Idles after each click so work the click posted has run before the next assertion.
        activity.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // Runs only the messages already due; delayed ones wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Moves the paused main looper's clock forward by millis, running every message that falls
        // due along the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
