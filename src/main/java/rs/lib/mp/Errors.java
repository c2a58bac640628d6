package rs.lib.mp;

/** Reports an error that does not stop the app. */
public final class Errors {
    private Errors() {
    }

    public static void report(Throwable e) {
        ErrorReporter.instance.report(e);
    }
}
