package rs.lib.mp.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs work on the thread of one Android looper: a given one, or a thread with a message loop of its
 * own that runs the work posted to it in order.
 */
public final class ThreadController {
    private final Handler handler;

    public ThreadController(Looper looper) {
        handler = new Handler(looper);
    }

    public ThreadController(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void post(Function0<Unit> block) {
        handler.post(block::invoke);
    }

    public void post(Runnable r) {
        handler.post(r);
    }

    public boolean isCurrentThread() {
        return handler.getLooper().isCurrentThread();
    }

    public void queueEvent(Function0<Unit> block) {
        post(block);
    }
}
