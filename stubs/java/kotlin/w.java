// Stand-in: shrunk name of kotlin.Unit; a holds the Unit singleton.
package kotlin;

public final class w {
    public static final Unit a = Unit.INSTANCE;

    private w() {
    }
}
