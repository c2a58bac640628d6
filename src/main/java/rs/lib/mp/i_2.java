package rs.lib.mp;

/**
 * Global animation time: the wall clock is divided by d, so a d above 1 slows every animation.
 */
public final class i_2 {
    public static double d = 1;

    private i_2() {
    }
}
