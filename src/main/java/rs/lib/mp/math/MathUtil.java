package rs.lib.mp.math;

public final class MathUtil {
    private MathUtil() {
    }

    public static int interpolate(int start, int end, float fraction) {
        return (int) (start + (end - start) * fraction);
    }
}
