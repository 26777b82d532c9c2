/*
 * Pairs an item's data with the callback the screen invokes after handling it, so the list item
 * learns the outcome.
 */
package cn.calsaza.uikit.common.callback;

/**
 * 列表条目交给页面处理的操作：数据和处理完成后的回调
 */
public class SVResult<T> {

    private T mData;
    private SVOperateCallback mCallback;

    public SVResult(T data, SVOperateCallback callback) {
        mData = data;
        mCallback = callback;
    }

    public SVResult(T data, OnResultListener listener) {
        // Adapts the listener to SVOperateCallback: true calls success and false calls failure,
        // each with an empty message, so only the outcome is carried.
        this(data, success -> {
            if (success) {
                listener.success("");
            } else {
                listener.failure("");
            }
        });
    }

    public T getData() {
        return mData;
    }

    public SVOperateCallback getCallback() {
        return mCallback;
    }

    public interface OnResultListener {

        void success(String result);

        void failure(String errMsg);
    }
}
