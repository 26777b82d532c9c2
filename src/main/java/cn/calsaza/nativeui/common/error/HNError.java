/*
 * Lets callers read an error's text without knowing its class; NoThrowError implements it.
 */
package cn.calsaza.nativeui.common.error;

/**
 * An error handed to HNCallback.onFail; msg() is the text to show or log.
 */
public interface HNError {

    String msg();
}
