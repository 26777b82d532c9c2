/*
 * Common refresh entry points for list adapters: replace content from a list, from a map of items
 * to flags, or from site text settings.
 */
package cn.calsaza.uikit.base;

import android.support.annotation.NonNull;

import java.util.List;
import java.util.Map;

import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;

/**
 * 列表适配器的公共刷新方法
 */
public interface BaseRecyclerAdapter<T> {

    void refresh(List<T> data);

    void refresh(Map<T, Boolean> data);

    void refreshText(@NonNull TextSiteConfigResp textSiteConfigResp);
}
