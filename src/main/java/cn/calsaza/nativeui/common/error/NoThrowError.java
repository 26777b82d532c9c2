/*
 * Carries a failure as a value, made of a code and msg plus the Throwable when one caused it.
 */
package cn.calsaza.nativeui.common.error;

/**
 * An error that is reported through a callback instead of being thrown: either a code with its
 * text (an HTTP status or the server's state), or the Throwable of a failed transport.
 */
public class NoThrowError implements HNError {

    private final int mCode;
    private final String mMsg;
    private final Throwable mThrowable;

    public NoThrowError(int code, String msg) {
        mCode = code;
        mMsg = msg;
        mThrowable = null;
    }

    public NoThrowError(Throwable throwable) {
        // -1 marks a failed transport. HNClientFactory also uses -1 for a missing body, so the
        // code alone does not tell the two cases apart.
        mCode = -1;
        // A null throwable is accepted and leaves msg null.
        mMsg = throwable == null ? null : throwable.getMessage();
        mThrowable = throwable;
    }

    public int code() {
        return mCode;
    }

    @Override
    public String msg() {
        return mMsg;
    }

    @Override
    public String toString() {
        // The throwable part is added only when there is one.
        return "NoThrowError{code=" + mCode + ", msg=" + mMsg + (mThrowable == null ? "" : ", throwable=" + mThrowable) + "}";
    }
}
