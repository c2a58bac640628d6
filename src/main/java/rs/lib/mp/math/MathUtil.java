package rs.lib.mp.math;

public final class MathUtil {
    private MathUtil() {
    }

    /** A random value from min to max. */
    public static float randomRange(float min, float max) {
        return min + (float) Math.random() * (max - min);
    }

    public static int interpolate(int start, int end, float fraction) {
        return (int) (start + (end - start) * fraction);
    }
}
