/*
 * Level methods prefix the message with a letter and the tag "yo", and tag and format helpers pass
 * a built message on to info or debug. Every line ends in print, which writes it to standard
 * output and to LogBuffer.
 */
package rs.lib.mp;

/**
 * The app's log, written to standard output (logcat's place under the host here).
 */
public final class Log {
    private Log() {
    }

    public static void info(String message) {
        print("I/yo: " + message);
    }

    public static void debug(String message) {
        print("D/yo: " + message);
    }

    public static void warning(String message) {
        print("W/yo: " + message);
    }

    public static void error(String message) {
        print("E/yo: " + message);
    }

    /**
     * Logs only the throwable's toString, or "null" for a null one, with no stack trace.
     */
    public static void error(Throwable e) {
        error(String.valueOf(e));
    }

    public static void log(String tag, String message) {
        info(tag + ": " + message);
    }

    public static void trace(String tag, String message) {
        debug(tag + ": " + message);
    }

    public static void logf(String tag, String format, Object... args) {
        log(tag, String.format(format, args));
    }

    private static void print(String line) {
        System.out.println(line);
        LogBuffer.add(line);
    }
}
