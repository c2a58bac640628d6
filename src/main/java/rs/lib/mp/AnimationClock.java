package rs.lib.mp;

/**
 * Global animation time: the wall clock is divided by the divisor, so a divisor above 1 slows every
 * animation.
 */
public final class AnimationClock {
    public static double divisor = 1;

    private AnimationClock() {
    }
}
