/*
 * Runs a callback on a Handler's thread and blocks the caller until it has finished. On the
 * handler's own looper the callback runs inline; otherwise a one-use instance holding the callback
 * and a latch is posted and awaited.
 */
package com.garbevan.api.networklmpl.tcp.lib;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

public class InvokeKnock implements Runnable {

    private Runnable    mCallback;
    private CountDownLatch mCount;

    private InvokeKnock() {
    }

    public void run() {
        try {
            mCallback.run();
        } catch (Throwable e) {
            Log.e("InvokeKnock", "error in callback.", e);
        }
        // Reached even when the callback throws, so the waiting caller is released.
        mCount.countDown();
    }

    public static void call(Handler h, Runnable callback) {
        if (Looper.myLooper() == h.getLooper()) {
            try {
                callback.run();
            } catch (Throwable e) {
                Log.e("InvokeKnock", "error in callback.", e);
            }
        } else {
            InvokeKnock iw = new InvokeKnock();
            iw.mCallback = callback;
            iw.mCount = new CountDownLatch(1);
            // A refused post would never count down the latch, so return instead of waiting.
            if (!h.post(iw)) {
                Log.w("InvokeKnock", "handler did not accept the callback.");
                return;
            }
            try {
                iw.mCount.await();
            } catch (InterruptedException e) {
                Log.d("InvokeKnock", "calling thread is interrupted while waiting.");
                Thread.currentThread().interrupt();
            }
        }
    }
}
