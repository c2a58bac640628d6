package rs.lib.mp;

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
            threadController = new ThreadController("rs.lib.thread");
        }
        return threadController;
    }
}
