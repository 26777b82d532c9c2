/*
 * Subclasses implement the two-argument handleMessage, which receives a strong reference to the
 * owner for the length of one message. The one-argument override is final, so no subclass can
 * bypass the owner check.
 */
package cn.calsaza.nativeui.common.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner weakly, so pending messages never keep the owner alive. Messages
 * that arrive after the owner is gone are dropped.
 */
public abstract class HNWeakHandler<T> extends Handler {

    private final WeakReference<T> mOwner;

    public HNWeakHandler(Looper looper, T owner) {
        super(looper);
        mOwner = new WeakReference<>(owner);
    }

    @Override
    public final void handleMessage(Message msg) {
        // Reading the reference once into a local keeps the owner from being collected between the
        // check and the call.
        T owner = mOwner.get();
        if (owner != null) {
            handleMessage(owner, msg);
        }
    }

    protected abstract void handleMessage(T owner, Message msg);
}
