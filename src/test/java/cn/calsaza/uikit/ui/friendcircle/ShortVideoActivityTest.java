/*
 * Runs the short-video feed activity from end to end for a signed-in user. It covers paging by
 * swipes, autoplay and view counting, pull-down refresh, a failed first page, the player's
 * lifecycle, like and follow, and the links and menu items that start LoadActivity. signIn stores
 * a user id before openFeed builds the activity. swipeUp waits for the refresh layout to be idle,
 * drags it and waits for the list to settle, so one swipe never overlaps the next. The current
 * player is read from the static Jzvd.CURRENT_JZVD, and server-side effects are read from the
 * rule's CommunityServer.
 */
package cn.calsaza.uikit.ui.friendcircle;

import static cn.calsaza.uikit.ui.friendcircle.CommentDialogsTest.drag;
import static cn.calsaza.uikit.ui.friendcircle.CommentDialogsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.calsaza.CommunityServerRule;
import cn.calsaza.business.API;
import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.LoadActivity;
import cn.calsaza.uikit.ui.widget.HNShortVideoPlayer;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

/**
 * The feed opened on video 101 by a signed-in user, against the server stand-in: its seed holds
 * nine videos (four a page); 101 has one goods item and a topic, 102 two goods items.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoActivityTest {

    @Rule
    public CommunityServerRule mServer = new CommunityServerRule();

    /**
     * The controller is kept so tests can drive pause, resume, stop and destroy on the activity.
     */
    private ActivityController<ShortVideoActivity> mController;
    private ShortVideoActivity mActivity;
    private RecyclerView mFeed;

    @Before
    public void signIn() {
        // The user id is committed before any activity is built, so the feed's first requests
        // already carry user 1.
        RuntimeEnvironment.getApplication().getSharedPreferences(AccountUtils.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(AccountUtils.KEY_USER_ID, "1").commit();
    }

    /**
     * This overload does not wait for rows, so a test of a failing id can wait on its own
     * condition.
     */
    private void openFeed(String videoId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortVideoActivity.class)
                .putExtra("ShortVideoActivity.dynamicId", videoId);
        mController = Robolectric.buildActivity(ShortVideoActivity.class, intent).setup();
        mActivity = mController.get();
        mFeed = mActivity.findViewById(R.id.recycler_short_video);
    }

    private void openFeed() {
        openFeed("101");
        waitUntil(() -> mFeed.getChildCount() > 0);
    }

    @Test
    public void playsEachPageInViewCountsItAndLoadsTheNextPageAtTheEnd() {
        openFeed();
        // The first page holds four videos.
        assertEquals(4, mFeed.getAdapter().getItemCount());
        HNShortVideoPlayer player = row(0).findViewById(R.id.video_player);
        // The first row's player becomes the current one without a tap, and it stays in the
        // preparing state because no surface exists yet.
        assertSame(player, Jzvd.CURRENT_JZVD);
        assertEquals(Jzvd.STATE_PREPARING, player.state);
        assertTrue(playingUrl().endsWith("/media/video-101.mp4"));
        // Video 101 is counted once when it comes into view; its count stays at 41 through the
        // later swipes and the page load.
        waitUntil(() -> mServer.server().viewCount("101") == 41);

        swipeUp();
        waitUntil(() -> mServer.server().viewCount("102") == 19);
        assertTrue(playingUrl().endsWith("/media/video-102.mp4"));
        swipeUp();
        swipeUp();
        waitUntil(() -> mServer.server().viewCount("104") == 10);
        // at the last video of the first page
        swipeUp();
        // A swipe past the last of the four videos loads page two, making eight rows.
        waitUntil(() -> mFeed.getAdapter().getItemCount() == 8);
        // the video in view keeps playing while the next page comes in
        assertEquals(Jzvd.STATE_PREPARING, ((Jzvd) Jzvd.CURRENT_JZVD).state);
        assertTrue(playingUrl().endsWith("/media/video-104.mp4"));
        assertEquals(41, mServer.server().viewCount("101"));
        SmartRefreshLayout layout = mActivity.findViewById(R.id.refreshLayout);
        waitUntil(() -> layout.getState() == RefreshState.None);
        // After the load settles, row 3 (104) is still snapped to the top, so the inserted rows
        // did not move the view.
        assertEquals(0, row(3).getTop());
        swipeUp();
        // The next swipe reaches 105, the first video of page two, which then plays and is
        // counted.
        waitUntil(() -> mServer.server().viewCount("105") == 121);
        assertTrue(playingUrl().endsWith("/media/video-105.mp4"));
        for (int i = 0; i < 4; i++) {
            swipeUp();
        }
        // Four more swipes reach the end of page two and load page three, which holds the ninth
        // and last video.
        waitUntil(() -> mFeed.getAdapter().getItemCount() == 9);
    }

    @Test
    public void theNextPageComingInDuringTheSwipePlaysTheVideoInView() {
        openFeed();
        for (int i = 0; i < 3; i++) {
            swipeUp();
        }
        waitUntil(() -> mServer.server().viewCount("104") == 10);
        SmartRefreshLayout layout = mActivity.findViewById(R.id.refreshLayout);
        // the main looper runs between the finger's moves, so page 2 comes in before the lift
        drag(layout, 400, 100, () -> waitUntil(() -> layout.getState() != RefreshState.Loading));
        // After the lift the list settles with row 4 (105) at the top and its player current, even
        // though page two arrived in the middle of the swipe.
        waitUntil(() -> mFeed.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(8, mFeed.getAdapter().getItemCount());
        assertEquals(0, row(4).getTop());
        assertSame(row(4).findViewById(R.id.video_player), Jzvd.CURRENT_JZVD);
        waitUntil(() -> mServer.server().viewCount("105") == 121);
        // Video 106, the next row, is not counted just for being bound; it stays at 31 until a
        // swipe brings it into view and raises it to 32.
        assertEquals(31, mServer.server().viewCount("106"));

        swipeUp();
        waitUntil(() -> mServer.server().viewCount("106") == 32);
        assertTrue(playingUrl().endsWith("/media/video-106.mp4"));
    }

    @Test
    public void aPullDownOnTheFirstVideoEndsAndPagingGoesOn() {
        openFeed();
        SmartRefreshLayout layout = mActivity.findViewById(R.id.refreshLayout);
        // Dragging 400 pixels down on the first video starts a refresh, which reads
        // RefreshReleased right after the finger lifts.
        drag(layout, 100, 500);
        assertEquals(RefreshState.RefreshReleased, layout.getState());
        // The refresh must end and leave paging working, so four swipes still load page two.
        waitUntil(() -> layout.getState() == RefreshState.None);
        for (int i = 0; i < 4; i++) {
            swipeUp();
        }
        waitUntil(() -> mFeed.getAdapter().getItemCount() == 8);
    }

    @Test
    public void aFirstPageThatFailsHidesTheList() {
        // Id 999 has no first page to load, so the request fails and the list is hidden with no
        // rows.
        openFeed("999");
        waitUntil(() -> mFeed.getVisibility() == View.GONE);
        assertEquals(0, mFeed.getAdapter().getItemCount());
    }

    @Test
    public void playerPausesResumesAndIsReleasedWithTheScreen() {
        openFeed();
        HNShortVideoPlayer player = row(0).findViewById(R.id.video_player);
        // the device's part: the surface comes up, the media is prepared and its first frame shows
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // MediaInfo gives every source a duration of 600000 ms with no preparation delay, and the
        // surface callback starts the preparing.
        player.mediaInterface.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);
        waitUntil(() -> player.state == Jzvd.STATE_PREPARED);
        MediaPlayer media = ((JZMediaSystem) player.mediaInterface).mediaPlayer;
        // The rendering-start info is what moves the player from prepared to playing.
        shadowOf(media).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        waitUntil(() -> player.state == Jzvd.STATE_PLAYING);

        mController.pause();
        assertEquals(Jzvd.STATE_PAUSE, player.state);
        mController.resume();
        assertEquals(Jzvd.STATE_PLAYING, player.state);
        // Destroying the activity releases the player and clears CURRENT_JZVD.
        mController.pause().stop().destroy();
        assertNull(Jzvd.CURRENT_JZVD);
    }

    @Test
    public void likeThenUnlikeIsRecordedAndShownOnTheRow() {
        openFeed();
        View row = row(0);
        CheckBox up = row.findViewById(R.id.iv_up);
        TextView count = row.findViewById(R.id.tv_up_num);
        // Each tap on layout_up toggles the like: 101 goes from 12 to 13 with the animation
        // background shown, then back to 12.
        row.findViewById(R.id.layout_up).performClick();
        waitUntil(up::isChecked);
        assertEquals(13, mServer.server().upCount("101"));
        assertEquals("13", count.getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_up_animate_bg).getVisibility());

        row.findViewById(R.id.layout_up).performClick();
        waitUntil(() -> !up.isChecked());
        assertEquals(12, mServer.server().upCount("101"));
        assertEquals("12", count.getText().toString());
    }

    @Test
    public void followIsRecordedAndTheButtonGivesWayToTheSuccessLabel() {
        openFeed();
        View row = row(0);
        View follow = row.findViewById(R.id.iv_follow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        // Follows the owner of video 101, user 2.
        follow.performClick();
        waitUntil(() -> row.findViewById(R.id.tv_follow_success).getVisibility() == View.VISIBLE);
        assertTrue(mServer.server().isFollowed("2"));
        assertEquals(View.INVISIBLE, follow.getVisibility());
        assertFalse(follow.isEnabled());

        // the rows bound later, some on recycled holders, start without the label
        for (int i = 0; i < 6; i++) {
            // Child 0 is the row at the top after each swipe; six swipes pass bound and recycled
            // holders alike.
            swipeUp();
            assertEquals(View.GONE, mFeed.getChildAt(0).findViewById(R.id.tv_follow_success).getVisibility());
        }
    }

    @Test
    public void ownerTopicAndGoodsLinksOpenTheirPages() {
        openFeed();
        // Every link is built on the API base URL.
        String base = API.getInstance().getBaseUrl();
        View row = row(0);
        row.findViewById(R.id.iv_avatar).performClick();
        Intent page = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(base + "/u/user-2.html", page.getStringExtra("LoadActivity.url"));
        // Building LoadActivity from the started intent shows that its WebView loads the same user
        // page.
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class, page).setup().get();
        WebView web = load.findViewById(R.id.web_view);
        assertEquals(base + "/u/user-2.html", shadowOf(web).getLastLoadedUrl());

        row.findViewById(R.id.tv_topic).performClick();
        assertEquals(base + "/u/topic-running.html", startedUrl());
        // With one goods item the row shows layout_link_style2, whose "view more detail" link
        // opens goods 11.
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_link_style2).getVisibility());
        row.findViewById(R.id.tv_view_more_detail).performClick();
        assertEquals(base + "/u/goods-11.html", startedUrl());
    }

    @Test
    public void severalGoodsOpenTheListAndTheTappedItemsPage() {
        openFeed();
        // Video 102 has two goods items, so tv_goods opens a list dialog instead of a single link.
        swipeUp();
        waitUntil(() -> mServer.server().viewCount("102") == 19);
        View row = mFeed.findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.tv_goods).performClick();
        SVGoodsDialogFragment goods = shown(SVGoodsDialogFragment.class);
        RecyclerView list = goods.getDialog().findViewById(R.id.recycler_goods);
        waitUntil(() -> list.getChildCount() == 2);
        TextView title = list.getChildAt(1).findViewById(R.id.tv_title);
        assertEquals("Flour, 5 kg", title.getText().toString());
        list.getChildAt(1).performClick();
        assertEquals(API.getInstance().getBaseUrl() + "/u/goods-13.html", startedUrl());
        // Idling lets the dismiss run, after which the goods fragment is no longer added.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(goods.isAdded());
    }

    @Test
    public void menuCloseFinishesTheFeed() {
        openFeed();
        clickMenu(R.id.tv_close);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void menuPublishOpensThePublishPage() {
        openFeed();
        clickMenu(R.id.tv_publish);
        assertEquals(API.getInstance().getBaseUrl() + "/u/fabu_circle.html", startedUrl());
    }

    private void clickMenu(int action) {
        // Opens the more menu, taps the item, idles so the menu's dismissal runs, then checks that
        // the menu closed.
        mActivity.findViewById(R.id.iv_more).performClick();
        Dialog menu = shown(SVMoreDialogFragment.class).getDialog();
        menu.findViewById(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isShowing());
    }

    private <T extends DialogFragment> T shown(Class<T> type) {
        // Idling first commits any pending fragment transactions; unlike waitForNew this does not
        // wait for network answers, does not skip older fragments, and throws if none is showing.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog().isShowing()) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private String startedUrl() {
        // getNextStartedActivity takes the intent out of the queue, so each call reads the next
        // activity started.
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(LoadActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("LoadActivity.url");
    }

    private View row(int position) {
        // There is no scrolling here, so the row must already be laid out, or the holder is null.
        return mFeed.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String playingUrl() {
        // The URL comes from the data source of whichever player is current.
        return Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl().toString();
    }

    /**
     * A finger's swipe up across the list, as slow as a hand's.
     */
    private void swipeUp() {
        SmartRefreshLayout layout = mActivity.findViewById(R.id.refreshLayout);
        // Waiting for None keeps a swipe from landing during a load or a refresh; waiting for the
        // idle scroll state afterwards lets the snap finish before the next read.
        waitUntil(() -> layout.getState() == RefreshState.None);
        drag(layout, 400, 100);
        waitUntil(() -> mFeed.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }
}
