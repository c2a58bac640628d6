package rs.lib.mp.n0;

/** Time arithmetic. */
public final class i_2 {
    private i_2() {
    }

    /** Where the time is within its period of minutes, 0 (start) to 1 (end). */
    public static float C(long timeMs, int minutes) {
        long period = minutes * 60000L;
        return Math.floorMod(timeMs, period) / (float) period;
    }
}
