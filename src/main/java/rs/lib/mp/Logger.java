package rs.lib.mp;

/**
 * Second name the code uses for the log; hands on to {@link Log}.
 */
public final class Logger {
    private Logger() {
    }

    public static void log(String message) {
        Log.info(message);
    }

    public static void log(String tag, String message) {
        Log.info(tag + ": " + message);
    }

    public static void debug(String message) {
        Log.debug(message);
    }

    /** A message of a tag; with args, the message is a format for them. */
    public static void debug(String tag, String message, Object... args) {
        Log.debug(tag + ": " + (args.length > 0 ? String.format(message, args) : message));
    }

    public static void error(String message) {
        Log.error(message);
    }

    public static void info(String tag, String message) {
        Log.info(tag + ": " + message);
    }

    /** Puts a value into the reports of the faults that follow. */
    public static void addData(String key, Object value) {
        ErrorReporter.Companion.setParam(key, String.valueOf(value));
    }

    public static void error(Throwable e) {
        ErrorReporter.Companion.report(e);
    }
}
