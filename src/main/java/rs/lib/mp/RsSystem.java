package rs.lib.mp;

import rs.lib.mp.thread.ThreadController;

/**
 * Access to the system's threads.
 */
public final class RsSystem {
    private RsSystem() {
    }

    public static ThreadController getMainThreadController() {
        return Threads.getMain();
    }
}
