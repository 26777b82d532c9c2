/*
 * Clicks each launcher button in turn and checks which activity the started intent names.
 */
package cn.calsaza.uikit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.calsaza.uikit.ui.dynamic.ShortVideoRecordActivity;
import cn.calsaza.uikit.ui.friendcircle.AlbumSelectActivity;
import cn.calsaza.uikit.ui.friendcircle.ShortVideoActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachButtonStartsItsScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The two arrays pair up by index and must stay the same length and in the same order.
        int[] buttons = {R.id.btn_short_video, R.id.btn_album_dating, R.id.btn_album_circle,
                R.id.btn_record_dating, R.id.btn_record_circle, R.id.btn_record_auth};
        Class<?>[] screens = {ShortVideoActivity.class, AlbumSelectActivity.class, AlbumSelectActivity.class,
                ShortVideoRecordActivity.class, ShortVideoRecordActivity.class, ShortVideoRecordActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // Taking the next started intent also removes it, so each round sees only the intent
            // from its own click.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }
}
