package yo.host;

import rs.lib.mp.Threads;
import rs.lib.mp.thread.ThreadController;

/**
 * The app host: one instance, made on first use. Its controller runs work on the main thread.
 */
public final class Host {
    private static Host instance;
    public final ThreadController controller = Threads.getMain();

    private Host() {
    }

    public static synchronized Host getInstance() {
        if (instance == null) {
            instance = new Host();
        }
        return instance;
    }

    public static Host geti() {
        return getInstance();
    }
}
