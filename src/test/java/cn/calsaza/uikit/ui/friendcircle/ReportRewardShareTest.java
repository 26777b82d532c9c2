/*
 * Checks the report, reward and share flows that start from the first row and the "more" menu of
 * the feed opened on video 101. Dialogs are found with waitForNew, and the looper is moved along
 * with waitUntil; both come from CommentDialogsTest. Results are read from the reports stored by
 * the rule's CommunityServer, from the intent of the activity started next, from Robolectric's
 * toast and popup shadows, and from ShareAction.getLastShare. Each flow opens through a helper:
 * openReport goes through the more menu, openRewards types a custom amount, and showNew taps a
 * button on the first feed row.
 */
package cn.calsaza.uikit.ui.friendcircle;

import static cn.calsaza.uikit.ui.friendcircle.CommentDialogsTest.waitForNew;
import static cn.calsaza.uikit.ui.friendcircle.CommentDialogsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.calsaza.CommunityServerRule;
import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.nativeui.server.resp.CommunityVideoInfoResp;
import cn.calsaza.stub.CommunityServer;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.LoadActivity;
import cn.calsaza.uikit.ui.friendcircle.adapter.PlayVideoAdapter;
import cn.calsaza.uikit.ui.share.ShareDialogFragment;

/**
 * Report, reward and share of the first video of the feed (101), against the server stand-in and
 * the share stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportRewardShareTest {

    @Rule
    public CommunityServerRule mServer = new CommunityServerRule();

    private ShortVideoActivity mActivity;
    private RecyclerView mFeed;

    @Before
    public void openFeed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortVideoActivity.class)
                .putExtra("ShortVideoActivity.dynamicId", "101");
        mActivity = Robolectric.buildActivity(ShortVideoActivity.class, intent).setup().get();
        mFeed = mActivity.findViewById(R.id.recycler_short_video);
        // The feed's first row, which holds the reward and share buttons, exists only after the
        // first page arrives.
        waitUntil(() -> mFeed.getChildCount() > 0);
    }

    @Test
    public void reportWithCategoryPhoneAndText() {
        Dialog dialog = openReport();
        TextView submit = dialog.findViewById(R.id.cb_submit);
        // The category chooser opens as a PopupWindow, taken here as the latest one shown by the
        // application.
        dialog.findViewById(R.id.tv_select_content).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView categories = popup.getContentView().findViewById(R.id.lv_category);
        waitUntil(() -> categories.getChildCount() > 1);
        // Picks the item at index 1, so the label must read index 1 of sv_report_type and the
        // popup must close.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        String category = mActivity.getResources().getStringArray(R.array.sv_report_type)[1];
        assertEquals(category, text(dialog, R.id.tv_select_content));
        assertFalse(popup.isShowing());
        ((TextView) dialog.findViewById(R.id.et_contact)).setText("13800000000");
        ((TextView) dialog.findViewById(R.id.et_report_content)).setText("Not a video of a run");
        // The length hint counts the typed reason; "Not a video of a run" has 20 characters.
        assertEquals(mActivity.getString(R.string.report_content_length, 20), text(dialog, R.id.tv_content_length));

        submit.performClick();
        // The dialog closes only after the report has been sent, so its closing is the signal to
        // read the server.
        waitUntil(() -> !dialog.isShowing());
        List<CommunityServer.Report> reports = mServer.server().reports();
        assertEquals(1, reports.size());
        assertEquals("101", reports.get(0).aid);
        assertEquals(category, reports.get(0).type);
        assertEquals("13800000000", reports.get(0).contact);
        assertEquals("Not a video of a run", reports.get(0).reason);
        assertEquals("report 1 received", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitBeforeCategorySendsNothing() throws Exception {
        // A reason with no category chosen: submit must neither send anything nor close the
        // dialog.
        Dialog dialog = openReport();
        ((TextView) dialog.findViewById(R.id.et_report_content)).setText("Spam");
        dialog.findViewById(R.id.cb_submit).performClick();
        // There is no condition to wait for, so a fixed sleep and an idle give any stray request
        // time to arrive.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mServer.server().reports().isEmpty());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void rewardOpensThePageWithTheAmount() {
        Dialog dialog = openRewards("66");
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(LoadActivity.class.getName(), started.getComponent().getClassName());
        String url = urlOf(started);
        // The amount is sent as a decimal, so 66 becomes 66.0, and the video id ends the query
        // string.
        assertTrue(url, url.contains("action=reward&amount=66.0&"));
        assertTrue(url, url.endsWith("aid=101"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rewardOver2000IsRefused() {
        // 2000.5 is over the limit of 2000, so no page opens, the limit hint is shown as a toast
        // and the dialog stays open.
        Dialog dialog = openRewards("2000.5");
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertEquals(mActivity.getString(R.string.rewards_max_limit_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void shareHandsTheVideoToTheTappedPlatform() {
        // The video info is read from the adapter first so the shared link and cover can be
        // compared with it.
        CommunityVideoInfoResp video = ((PlayVideoAdapter) mFeed.getAdapter()).getVideoInfo(0);
        Dialog dialog = showNew(ShareDialogFragment.class, R.id.layout_share);
        RecyclerView platforms = dialog.findViewById(R.id.recycler_share_platform);
        waitUntil(() -> platforms.getChildCount() > 0);
        View wechat = null;
        // Only rows already bound are searched, and the last row with a matching name is kept.
        for (int i = 0; i < platforms.getChildCount(); i++) {
            if ("微信".equals(text(platforms.getChildAt(i), R.id.tv_name))) {
                wechat = platforms.getChildAt(i);
            }
        }
        wechat.performClick();
        // Idling runs the work the click posted, including closing the sheet.
        shadowOf(Looper.getMainLooper()).idle();

        ShareAction shared = ShareAction.getLastShare();
        assertEquals(SHARE_MEDIA.WEIXIN, shared.getPlatform());
        UMWeb web = (UMWeb) shared.getMedia();
        // The title shared is the seeded title of video 101.
        assertEquals("Morning run by the river", web.getTitle());
        assertEquals(video.getUrl(), web.getUrl());
        assertEquals(video.getCover(), web.getThumb().getUrl());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareSheetTakesThePacksCancelText() throws Exception {
        // A language pack is written to the app's files directory before the sheet opens, and its
        // siteConfig.textCancel replaces the cancel label.
        Files.write(new File(mActivity.getFilesDir(), MultiLanguageUtils.FILE_NAME).toPath(),
                "{\"siteConfig\":{\"textCancel\":\"Cancel\"}}".getBytes(StandardCharsets.UTF_8));
        Dialog dialog = showNew(ShareDialogFragment.class, R.id.layout_share);
        assertEquals("Cancel", text(dialog, R.id.tv_cancel));
    }

    @Test
    public void facebookOnlyForASavedLanguageOtherThanSimplifiedChinese() {
        // With no saved language, or with zh-CN, the sheet lists five platforms; any other saved
        // language adds a sixth.
        assertEquals(5, platformCount(null));
        assertEquals(5, platformCount("zh-CN"));
        assertEquals(6, platformCount("en"));
    }

    private int platformCount(String language) {
        // commit writes before the sheet is built, and putting null removes the key, which covers
        // the no-language case.
        mActivity.getSharedPreferences(AccountUtils.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(AccountUtils.KEY_LANGUAGE, language).commit();
        Dialog dialog = showNew(ShareDialogFragment.class, R.id.layout_share);
        int count = ((RecyclerView) dialog.findViewById(R.id.recycler_share_platform)).getAdapter().getItemCount();
        // Dismissing the sheet makes the next call's dialog a new one.
        dialog.dismiss();
        return count;
    }

    /** The "more" menu of the feed, then its report item. */
    private Dialog openReport() {
        // One snapshot serves both waits, because neither the menu fragment nor the report
        // fragment existed before the tap.
        List<Fragment> before = new ArrayList<>(mActivity.getSupportFragmentManager().getFragments());
        mActivity.findViewById(R.id.iv_more).performClick();
        Dialog more = waitForNew(mActivity, SVMoreDialogFragment.class, before);
        more.findViewById(R.id.tv_report).performClick();
        return waitForNew(mActivity, SVReportDialogFragment.class, before);
    }

    private Dialog openRewards(String amount) {
        Dialog dialog = showNew(SVRewardsDialogFragment.class, R.id.layout_rewards);
        // Choosing "other money" shows the free amount field along with its limit hint.
        dialog.findViewById(R.id.tv_other_money).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_money_limit_hint).getVisibility());
        ((TextView) dialog.findViewById(R.id.et_reward_money)).setText(amount);
        dialog.findViewById(R.id.tv_rewards).performClick();
        // Idling lets the click's work run before the caller checks the started activity or the
        // toast.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private Dialog showNew(Class<? extends DialogFragment> type, int feedButtonId) {
        List<Fragment> before = new ArrayList<>(mActivity.getSupportFragmentManager().getFragments());
        mFeed.getChildAt(0).findViewById(feedButtonId).performClick();
        return waitForNew(mActivity, type, before);
    }

    private static String urlOf(Intent intent) {
        // The page URL is the first string extra that starts with "http", whatever its key; if
        // none matches, the result is null.
        for (String key : intent.getExtras().keySet()) {
            Object value = intent.getExtras().get(key);
            if (value instanceof String && ((String) value).startsWith("http")) {
                return (String) value;
            }
        }
        return null;
    }

    private static String text(Object parent, int id) {
        View view = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
