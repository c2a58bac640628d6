package rs.lib.mp;

import android.os.Looper;

import rs.lib.mp.thread.ThreadController;

/**
 * The app's thread controllers.
 */
public final class Threads {
    private static ThreadController main;

    private Threads() {
    }

    public static synchronized ThreadController getMain() {
        if (main == null) {
            main = new ThreadController(Looper.getMainLooper());
        }
        return main;
    }
}
