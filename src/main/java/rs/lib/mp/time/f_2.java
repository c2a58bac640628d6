package rs.lib.mp.time;

/** Time conversions. */
public final class f_2 {
    private f_2() {
    }

    /** The time in whole seconds. */
    public static long p(long timeMs) {
        return timeMs / 1000;
    }
}
