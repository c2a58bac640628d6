package rs.lib.mp.thread;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs work on the thread of one Android looper.
 */
public final class ThreadController {
    private final Handler handler;

    public ThreadController(Looper looper) {
        handler = new Handler(looper);
    }

    public void post(Function0<Unit> block) {
        handler.post(block::invoke);
    }

    public boolean isCurrentThread() {
        return handler.getLooper().isCurrentThread();
    }

    public void queueEvent(Function0<Unit> block) {
        post(block);
    }
}
