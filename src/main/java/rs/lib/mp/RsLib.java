package rs.lib.mp;

import android.os.HandlerThread;

import rs.lib.mp.thread.ThreadController;

/**
 * The library's shared services.
 */
public final class RsLib {
    private static ThreadController threadController;

    private RsLib() {
    }

    /** The background thread for loading work, started on first use. */
    public static synchronized ThreadController getThreadController() {
        if (threadController == null) {
            HandlerThread thread = new HandlerThread("rs.lib.thread");
            thread.start();
            threadController = new ThreadController(thread.getLooper());
        }
        return threadController;
    }
}
