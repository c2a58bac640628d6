package rs.lib.mp.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A thread with a message loop that runs the work posted to it in order.
 */
public final class ThreadController {
    private final Handler handler;

    public ThreadController(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void post(Runnable r) {
        handler.post(r);
    }

    public boolean isCurrentThread() {
        return handler.getLooper().isCurrentThread();
    }
}
