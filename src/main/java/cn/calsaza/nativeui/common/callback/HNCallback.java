/*
 * Generic in the success value T and the error E; HNClientFactory uses it with Void and HNError.
 */
package cn.calsaza.nativeui.common.callback;

/**
 * Result of an asynchronous call: exactly one of the two methods is called.
 */
public interface HNCallback<T, E> {

    void onSuccess(T t);

    void onFail(E e);
}
