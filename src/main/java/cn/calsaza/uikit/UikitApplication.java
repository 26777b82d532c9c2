/*
 * Runs once per process before any screen: it initializes account utilities with the application
 * context, then Fresco, so image views work from the first activity on.
 */
package cn.calsaza.uikit;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import cn.calsaza.function.util.AccountUtils;

public class UikitApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AccountUtils.init(this);
        // SimpleDraweeView 加载前必须先初始化 Fresco；不依赖 native 库的配置
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        // This must be set on the builder before build(), since only the built config reaches
        // Fresco.
        builder.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(this, builder.build());
    }
}
