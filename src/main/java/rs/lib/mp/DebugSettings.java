package rs.lib.mp;

/**
 * Debug switches, read from system properties: {@code yo.debug} makes a debug build,
 * {@code yo.mockShowcase} makes a debug build read the showcase from the bundled asset instead of the server.
 */
public final class DebugSettings {
    public static boolean isDebug = Boolean.getBoolean("yo.debug");
    public static boolean isUsingMockShowcase = Boolean.getBoolean("yo.mockShowcase");

    private DebugSettings() {
    }
}
