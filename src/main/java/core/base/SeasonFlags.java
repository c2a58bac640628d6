package core.base;

/**
 * Seasonal holidays the landscapes dress up for. Set by the host; read by the landscapes when they
 * stage their scenes.
 */
public final class SeasonFlags {
    public static boolean newYear;
    public static boolean halloween;

    private SeasonFlags() {
    }
}
