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

    /** Maps v from inMin..inMax onto outMin..outMax, clamped to the ends: 8 in 4..12 gives 0.75 of 0.5..1. */
    public static float mapRange(float v, float inMin, float inMax, float outMin, float outMax) {
        float t = Math.max(0f, Math.min(1f, (v - inMin) / (inMax - inMin)));
        return outMin + (outMax - outMin) * t;
    }
}
