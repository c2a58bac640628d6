package rs.lib.mp.thread;

import android.os.Looper;

/**
 * Asserts that the caller runs on the main thread.
 */
public final class ThreadChecker {
    private ThreadChecker() {
    }

    public static void check() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not the main thread: " + Thread.currentThread().getName());
        }
    }
}
