/*
 * Checks that a saved language pack replaces the texts shown on two screens, and that without a
 * pack they keep their string resources. The pack is written as JSON into the app's files
 * directory under MultiLanguageUtils.FILE_NAME before either screen is built. Each helper then
 * builds its screen fully under Robolectric and reads back one TextView.
 */
package cn.calsaza.function.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.calsaza.CommunityServerRule;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.friendcircle.AlbumSelectActivity;
import cn.calsaza.uikit.ui.friendcircle.ShortVideoActivity;

@RunWith(RobolectricTestRunner.class)
public class MultiLanguageUtilsTest {

    @Rule
    public CommunityServerRule mServer = new CommunityServerRule();

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void aSavedPackChangesTheScreensTexts() throws Exception {
        // Only textPublishVideoHint and textAllPics are asserted; the other keys fill out the
        // siteConfig object.
        String pack = "{\"siteConfig\":{\"textPublishVideoHint\":\"Post a clip of your own\","
                + "\"textFollowSuccess\":\"Followed\",\"textRewards\":\"Tip\",\"textShare\":\"Share\","
                + "\"textAllPics\":\"All photos\",\"textCancel\":\"Cancel\",\"textConfirm\":\"Done\","
                + "\"textNumberOfPhotos\":\"%s photos and videos\"}}";
        // Written before publishHint and albumTitle build their activities, so the pack is already
        // on disk when those screens are created.
        Files.write(new File(mContext.getFilesDir(), MultiLanguageUtils.FILE_NAME).toPath(),
                pack.getBytes(StandardCharsets.UTF_8));

        assertEquals("Post a clip of your own", publishHint());
        assertEquals("All photos", albumTitle());
    }

    @Test
    public void withoutAPackTheResourceStringsStay() {
        // No pack is written in this test, so each text must equal its resource string.
        assertEquals(mContext.getString(R.string.feed_publish_video_hint), publishHint());
        assertEquals(mContext.getString(R.string.album_all_pics), albumTitle());
    }

    private String publishHint() {
        Intent intent = new Intent(mContext, ShortVideoActivity.class).putExtra("ShortVideoActivity.dynamicId", "101");
        Activity feed = Robolectric.buildActivity(ShortVideoActivity.class, intent).setup().get();
        return ((TextView) feed.findViewById(R.id.tv_publish_video_hint)).getText().toString();
    }

    private String albumTitle() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Started through openDating so AlbumSelectActivity receives the extras the app's own
        // callers send. The intent is then read back from the caller's shadow.
        AlbumSelectActivity.openDating(caller, true, true, 9);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        Activity album = Robolectric.buildActivity(AlbumSelectActivity.class, intent).setup().get();
        return ((TextView) album.findViewById(R.id.tv_title)).getText().toString();
    }
}
