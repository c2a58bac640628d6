package rs.lib.mp;

/**
 * What the app runs in. isDebug is set at app start from the app's debuggable flag.
 */
public final class Environment {
    public static boolean isDebug;

    private Environment() {
    }
}
