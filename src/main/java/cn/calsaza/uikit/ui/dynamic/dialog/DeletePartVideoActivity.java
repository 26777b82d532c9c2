/*
 * Confirmation screen for removing the last recorded part: it holds no state and talks back only
 * through the default EventBus, so whichever screen subscribes to EventOnDeleteVideoPart does the
 * deleting.
 */
package cn.calsaza.uikit.ui.dynamic.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseActivity;
import cn.calsaza.uikit.common.event.EventOnDeleteVideoPart;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks whether to delete the last recorded part; yes posts EventOnDeleteVideoPart. Either answer
 * closes the screen.
 */
public class DeletePartVideoActivity extends BaseActivity {

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, DeletePartVideoActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_part_video);
        getView(R.id.tv_cancel).setOnClickListener(v -> finish());
        getView(R.id.tv_delete).setOnClickListener(v -> {
            // The event is posted first and the screen closes after; cancel closes without
            // posting.
            EventBus.getDefault().post(new EventOnDeleteVideoPart());
            finish();
        });
    }
}
