/*
 * Wraps a message so that toString, and therefore string concatenation, yields the message itself.
 */
package cn.calsaza.nativeui.common.error;

/**
 * An error described by its text alone.
 */
public class BaseError {

    private final String mMessage;

    public BaseError(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
