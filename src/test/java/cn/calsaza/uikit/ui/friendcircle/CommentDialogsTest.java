/*
 * Drives the feed's comment and reply dialogs through Robolectric with taps, keyboard send actions
 * and finger drags, then checks each change both on screen and in the CommunityServer that the
 * rule starts. Every test opens the feed on video 101 in openFeed, then reaches the comment dialog
 * through openComments and the reply dialog through openReplies. showNew and waitForNew find each
 * of these as a newly showing DialogFragment. Network answers land on the main looper, so every
 * wait goes through waitUntil, and row scrolls and idles so a view holder exists before it is
 * read. post adds extra data through the server's HTTP endpoint before a dialog opens, and drag,
 * waitForNew and waitUntil are static so the other feed tests reuse them.
 */
package cn.calsaza.uikit.ui.friendcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.calsaza.CommunityServerRule;
import cn.calsaza.stub.CommunityServer;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.friendcircle.adapter.ReplyAdapter;

/**
 * The comment and reply dialogs as the feed of video 101 opens them, against the server stand-in.
 * Seeded: comments 504 ("Great pace!", 4 likes, no replies) and 501 (replies 502, and 503 under
 * 502), newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentDialogsTest {

    /**
     * JUnit builds a new test instance, and with it a new rule, for each test method, so every
     * test starts from the seeded counts of two comments and one direct reply to 501.
     */
    @Rule
    public CommunityServerRule mServer = new CommunityServerRule();

    private ShortVideoActivity mActivity;

    @Before
    public void openFeed() {
        // The dynamicId extra picks the video the feed opens on; 101 is the video whose comments
        // are seeded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortVideoActivity.class)
                .putExtra("ShortVideoActivity.dynamicId", "101");
        mActivity = Robolectric.buildActivity(ShortVideoActivity.class, intent).setup().get();
        RecyclerView feed = mActivity.findViewById(R.id.recycler_short_video);
        // The feed has no rows until its first page arrives on the main looper, so the row holding
        // the comment button exists only after this wait.
        waitUntil(() -> feed.getChildCount() > 0);
    }

    @Test
    public void commentListShowsFirstPageThenNext() throws Exception {
        // With the two seeded comments, video 101 ends up with five, more than the first page
        // holds, so the first load shows PAGE_SIZE rows and the pull-up loads the rest.
        for (int i = 1; i <= 3; i++) {
            post("sendVideoComment", "videoId=101&content=" + URLEncoder.encode("Extra " + i, "UTF-8"));
        }
        // The server's list is taken before the dialog opens so that row 0 can be compared with
        // the newest comment, "Extra 3".
        List<CommunityServer.Comment> held = server().comments("101");
        Dialog dialog = openComments();
        RecyclerView list = dialog.findViewById(R.id.recycler_comment);
        assertEquals(CommunityServer.PAGE_SIZE, list.getAdapter().getItemCount());
        // The title counts all five comments, not only the rows loaded so far.
        assertEquals(mActivity.getString(R.string.number_of_video_comment, "5"), text(dialog, R.id.tv_title));
        assertEquals(held.get(0).content, text(row(list, 0), R.id.tv_comment_content));

        SmartRefreshLayout layout = dialog.findViewById(R.id.refreshLayout);
        pullUp(layout);
        // In newest-first order the five rows are Extra 3, Extra 2, Extra 1, 504 and 501, so the
        // oldest seeded comment ends up at index 4.
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
        // a finger then scrolls the list to the new row
        waitUntil(() -> layout.getState() == RefreshState.None);
        // No page is left to load, so this second drag past the end only scrolls, and the last
        // row, index 4, becomes fully visible.
        pullUp(layout);
        // idleFor also moves the looper clock forward by a second, so the scroll can finish before
        // the visible position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, ((LinearLayoutManager) list.getLayoutManager()).findLastCompletelyVisibleItemPosition());
        assertEquals("Which river is that?", text(row(list, 4), R.id.tv_comment_content));
        // The link counts both of 501's replies, 502 and 503, even though 503 answers 502.
        assertEquals(mActivity.getString(R.string.view_more_comment, "2"), text(row(list, 4), R.id.tv_view_more));
    }

    @Test
    public void sendComment() {
        Dialog dialog = openComments();
        send(dialog, R.id.et_comment, "Nice shot");
        // The two seeded comments plus the new one make three, and the server keeps them newest
        // first, so get(0) is the new one.
        waitUntil(() -> server().comments("101").size() == 3);
        assertEquals("Nice shot", server().comments("101").get(0).content);
        RecyclerView list = dialog.findViewById(R.id.recycler_comment);
        waitUntil(() -> "Nice shot".equals(text(row(list, 0), R.id.tv_comment_content)));
        assertEquals("", text(dialog, R.id.et_comment));

        // a reply to the comment now below it shows under that comment
        row(list, 1).findViewById(R.id.layout_comment).performClick();
        // Tapping layout_comment on row 1, which is now 504 because the new comment pushed it
        // down, makes the next send a reply to that comment.
        send(dialog, R.id.et_comment, "Thanks");
        waitUntil(() -> row(list, 1).findViewById(R.id.layout_reply).getVisibility() == View.VISIBLE);
        assertEquals(1, server().replies("504").size());
        assertEquals("Thanks", text(row(list, 1), R.id.tv_reply_content));
        // Row 0, the new comment, has no replies, so its reply block stays gone; the reply
        // attached to the shifted row and not to the row at its old position.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.layout_reply).getVisibility());
    }

    @Test
    public void replyToCommentAndToItsFirstReply() {
        Dialog dialog = openComments();
        RecyclerView list = dialog.findViewById(R.id.recycler_comment);
        // Tapping row 0, comment 504, aims the next send at it as a reply.
        row(list, 0).findViewById(R.id.layout_comment).performClick();
        send(dialog, R.id.et_comment, "Thanks");
        waitUntil(() -> server().replies("504").size() == 1);
        assertEquals("Thanks", server().replies("504").get(0).content);
        waitUntil(() -> row(list, 0).findViewById(R.id.layout_reply).getVisibility() == View.VISIBLE);
        assertEquals("Thanks", text(row(list, 0), R.id.tv_reply_content));

        // the first reply of 501 is 503, the newest of its thread
        assertEquals("I'll join next time.", text(row(list, 1), R.id.tv_reply_content));
        // Tapping the first reply shown under 501 aims the next send at reply 503, not at 501.
        row(list, 1).findViewById(R.id.layout_first_reply).performClick();
        send(dialog, R.id.et_comment, "Me too");
        waitUntil(() -> server().replies("503").size() == 1);
        assertEquals("Me too", server().replies("503").get(0).content);
        // 501's thread grows from two replies to three, so a reply to a reply is counted in its
        // top comment's "view more" link.
        waitUntil(() -> mActivity.getString(R.string.view_more_comment, "3").equals(text(row(list, 1), R.id.tv_view_more)));
    }

    @Test
    public void likeComment() {
        Dialog dialog = openComments();
        CheckBox up = row(dialog.findViewById(R.id.recycler_comment), 0).findViewById(R.id.cb_comment_up);
        // Comment 504 is seeded with 4 likes, so one tap should show 5 with the box ticked.
        assertEquals("4", up.getText().toString());
        up.performClick();
        waitUntil(() -> "5".equals(up.getText().toString()));
        assertTrue(up.isChecked());
        // the first reply shown under 501 is 503
        CheckBox replyUp = row(dialog.findViewById(R.id.recycler_comment), 1).findViewById(R.id.cb_reply_up);
        replyUp.performClick();
        waitUntil(() -> "1".equals(replyUp.getText().toString()));

        // The reopened dialog loads from the server again, so matching counts and ticks there show
        // that the likes were stored and not only drawn.
        dialog.dismiss();
        RecyclerView list = openComments().findViewById(R.id.recycler_comment);
        CheckBox again = row(list, 0).findViewById(R.id.cb_comment_up);
        assertEquals("5", again.getText().toString());
        assertTrue(again.isChecked());
        assertEquals("2", ((CheckBox) row(list, 1).findViewById(R.id.cb_comment_up)).getText().toString());
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.cb_reply_up)).isChecked());
    }

    @Test
    public void replyListShowsTheWholeThreadThenNextPage() throws Exception {
        // five replies to the comment itself; 503 answers 502 and comes with it
        for (int i = 1; i <= 4; i++) {
            post("sendCommentReply", "commentId=501&content=" + URLEncoder.encode("Later " + i, "UTF-8"));
        }
        // 501 now has four new direct replies plus 502, and 503 comes with 502, so the title
        // counts six.
        Dialog dialog = openReplies(openComments());
        RecyclerView list = dialog.findViewById(R.id.recycler_reply);
        assertEquals(CommunityServer.PAGE_SIZE, list.getAdapter().getItemCount());
        assertEquals(mActivity.getString(R.string.number_of_video_reply, "6"), text(dialog, R.id.tv_title));
        // Newest first, so "Later 4", the last one posted, heads the list.
        assertEquals("Later 4", text(row(list, 0), R.id.tv_reply_content));

        pullUp(dialog.findViewById(R.id.refreshLayout));
        // The second page adds the last two rows: 502 at index 4, then 503 at index 5, whose text
        // ends with a full-width colon and the reply because it answers 502.
        waitUntil(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("The one behind the station.", text(row(list, 4), R.id.tv_reply_content));
        assertTrue(text(row(list, 5), R.id.tv_reply_content).endsWith("：I'll join next time."));
    }

    @Test
    public void sendReplyToCommentAndToTappedReply() {
        Dialog dialog = openReplies(openComments());
        RecyclerView list = dialog.findViewById(R.id.recycler_reply);
        // With no row tapped, a send in the reply dialog answers comment 501 itself, raising its
        // direct replies from one (502) to two.
        send(dialog, R.id.et_reply, "Count me in");
        waitUntil(() -> server().replies("501").size() == 2);
        assertEquals("Count me in", server().replies("501").get(0).content);
        waitUntil(() -> "Count me in".equals(text(row(list, 0), R.id.tv_reply_content)));

        // the new reply came first, so row 1 is 502
        row(list, 1).performClick();
        send(dialog, R.id.et_reply, "See you");
        // The reply to 502 joins the three rows already listed, making four.
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("See you", server().replies("502").get(0).content);

        // a tap on a row that moved down reports where the row is now
        int[] tapped = {-1};
        ((ReplyAdapter) list.getAdapter()).setListener((position, type, data) -> tapped[0] = position);
        row(list, 2).performClick();
        // The adapter must report the position the holder has now, 2, and not the position it had
        // when it was bound.
        assertEquals(2, tapped[0]);
    }

    @Test
    public void likeReply() {
        Dialog dialog = openReplies(openComments());
        CheckBox up = row(dialog.findViewById(R.id.recycler_reply), 0).findViewById(R.id.cb_up);
        // The first reply in 501's list is seeded with one like.
        assertEquals("1", up.getText().toString());
        up.performClick();
        waitUntil(() -> "2".equals(up.getText().toString()));
        assertTrue(up.isChecked());

        dialog.dismiss();
        CheckBox again = row(openReplies(openComments()).findViewById(R.id.recycler_reply), 0).findViewById(R.id.cb_up);
        assertEquals("2", again.getText().toString());
        assertTrue(again.isChecked());
    }

    @Test
    public void aReplyLikeThatFailsLeavesTheBoxUnticked() {
        Dialog dialog = openReplies(openComments());
        CheckBox up = row(dialog.findViewById(R.id.recycler_reply), 0).findViewById(R.id.cb_up);
        // With the server stopped the like request fails, and the box must roll back: unticked,
        // count still 1, and one toast.
        server().stop();
        up.performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertFalse(up.isChecked());
        assertEquals("1", up.getText().toString());
    }

    @Test
    public void aReplyThatFailsSaysSo() {
        Dialog comments = openComments();
        Dialog replies = openReplies(comments);
        // With the server stopped, the reply send and then the comment reply both fail, and each
        // is reported by its own toast, so the count goes from 1 to 2.
        server().stop();
        send(replies, R.id.et_reply, "Count me in");
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        row(comments.findViewById(R.id.recycler_comment), 0).findViewById(R.id.layout_comment).performClick();
        send(comments, R.id.et_comment, "Thanks");
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
    }

    @Test
    public void emptyInputSendsNothing() throws Exception {
        Dialog comments = openComments();
        send(comments, R.id.et_comment, "");
        Dialog replies = openReplies(comments);
        send(replies, R.id.et_reply, "");
        // There is no condition to wait for when nothing should happen, so a fixed sleep gives any
        // stray request time to arrive, and idle delivers any answer before the counts are read.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, server().comments("101").size());
        assertEquals(1, server().replies("501").size());
        // Both lists keep their seeded lengths of two rows.
        assertEquals(2, ((RecyclerView) comments.findViewById(R.id.recycler_comment)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) replies.findViewById(R.id.recycler_reply)).getAdapter().getItemCount());
    }

    private Dialog openComments() {
        RecyclerView feed = mActivity.findViewById(R.id.recycler_short_video);
        // The comment button sits on the first feed row, and the dialog counts as open once its
        // list has a bound row.
        Dialog dialog = showNew(SVCommentDialogFragment.class, feed.getChildAt(0).findViewById(R.id.layout_comment));
        RecyclerView list = dialog.findViewById(R.id.recycler_comment);
        waitUntil(() -> list.getChildCount() > 0);
        return dialog;
    }

    /** The replies of comment 501, from its "view more" link. */
    private Dialog openReplies(Dialog comments) {
        // Row 1 is comment 501 in the seeded order, the only seeded comment that has replies.
        View viewMore = row(comments.findViewById(R.id.recycler_comment), 1).findViewById(R.id.tv_view_more);
        Dialog dialog = showNew(SVReplyDialogFragment.class, viewMore);
        RecyclerView list = dialog.findViewById(R.id.recycler_reply);
        waitUntil(() -> list.getChildCount() > 0);
        return dialog;
    }

    private Dialog showNew(Class<? extends DialogFragment> type, View button) {
        // The fragment list is copied before the click so that a dialog fragment of the same type
        // left over from an earlier open is not taken for the new one.
        List<Fragment> before = new ArrayList<>(mActivity.getSupportFragmentManager().getFragments());
        button.performClick();
        return waitForNew(mActivity, type, before);
    }

    /** The dialog of a fragment of the type that was not among those before, once it shows. */
    static Dialog waitForNew(FragmentActivity activity, Class<? extends DialogFragment> type, List<Fragment> before) {
        // A one-element array lets the lambda pass the dialog it finds back out.
        Dialog[] found = new Dialog[1];
        waitUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // getDialog stays null until the fragment creates its dialog, and an added dialog
                // may not be showing yet, so both are checked before it counts as found.
                if (type.isInstance(f) && !before.contains(f) && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing()) {
                    found[0] = ((DialogFragment) f).getDialog();
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** A finger dragging the list up past its end. */
    private static void pullUp(View layout) {
        // The drag starts at 80% of the height and moves 300 pixels up; on a 1000-pixel layout it
        // goes from 800 to 500.
        float y = layout.getHeight() * 0.8f;
        drag(layout, y, y - 300);
    }

    /** A finger moving down the middle of a view from one height to another, in 160 ms. */
    static void drag(View layout, float fromY, float toY) {
        drag(layout, fromY, toY, () -> { });
    }

    static void drag(View layout, float fromY, float toY, Runnable betweenMoves) {
        // All events share the down time; the ten moves come 16 ms apart, and the UP event at 160
        // ms ends the gesture.
        long down = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            betweenMoves.run();
            // Move i lands i/10 of the way, so a drag from 400 to 100 passes 370, 340 and so on
            // down to 100; betweenMoves runs before each move, so a caller can let answers arrive
            // during the gesture.
            layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 16 * i,
                    MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 160, MotionEvent.ACTION_UP, x, toY, 0));
    }

    private static void send(Dialog dialog, int inputId, String content) {
        TextView input = dialog.findViewById(inputId);
        input.setText(content);
        // The send is triggered as the keyboard's send key would trigger it, through the editor
        // action.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    private static View row(RecyclerView list, int position) {
        // A holder exists only for a laid-out row, so the list scrolls to the position and the
        // looper idles to lay it out; without that, findViewHolderForAdapterPosition can return
        // null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Object parent, int id) {
        // Takes either a dialog or a view, so both dialog titles and row fields can be read.
        View view = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private CommunityServer server() {
        return mServer.server();
    }

    private void post(String action, String form) throws Exception {
        // Calls the same ajax endpoint the app uses, over loopback on the rule's port, to add data
        // without the UI; asserting 200 stops the test at once if adding the data fails.
        URL url = new URL("http://127.0.0.1:" + server().getPort() + "/include/ajax.php?service=circle&action=" + action);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    /** Network answers arrive on the main looper: run it, and its clock, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        // The 10 s deadline is wall-clock time; each round moves the looper clock 10 ms so posted
        // delays can pass, then sleeps 10 ms so network threads can answer.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted wait is turned into a test failure.
                throw new AssertionError(e);
            }
        }
        fail("condition not met within 10 s");
    }
}
