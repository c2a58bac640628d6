package rs.lib.mp.util;

/** A seeded random generator: the same seed gives the same numbers. */
public final class SeededRandom {
    private final java.util.Random random;

    public SeededRandom(float seed) {
        random = new java.util.Random(Float.floatToIntBits(seed));
    }

    /** The next number in [0, 1). */
    public float nextFloat() {
        return random.nextFloat();
    }
}
