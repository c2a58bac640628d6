package rs.lib.mp.time;

/** Time arithmetic and conversions. */
public final class TimeMath {
    private TimeMath() {
    }

    /** Where the time is within its period of minutes, 0 (start) to 1 (end). */
    public static float periodPhase(long timeMs, int minutes) {
        long period = minutes * 60000L;
        return Math.floorMod(timeMs, period) / (float) period;
    }

    /** The time in whole seconds. */
    public static long toSeconds(long timeMs) {
        return timeMs / 1000;
    }
}
