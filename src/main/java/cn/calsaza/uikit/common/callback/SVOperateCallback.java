/*
 * Implementers need only onResult; onSuccess and onFail funnel into it, and onSuccess drops its
 * data.
 */
package cn.calsaza.uikit.common.callback;

/**
 * 短视频操作（点赞、关注）的结果回调，只关心成功与否
 */
public interface SVOperateCallback {

    void onResult(boolean success);

    default void onSuccess(Object data) {
        onResult(true);
    }

    default void onFail() {
        onResult(false);
    }
}
