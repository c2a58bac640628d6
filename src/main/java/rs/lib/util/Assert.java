package rs.lib.util;

/**
 * Checks that throw when a condition the code relies on does not hold.
 */
public final class Assert {
    private Assert() {
    }

    public static void notNull(Object value, String message) {
        if (value == null) {
            throw new IllegalStateException(message);
        }
    }
}
