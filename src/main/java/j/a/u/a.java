package j.a.u;

/** A seeded random generator: the same seed gives the same numbers. */
public final class a {
    private final java.util.Random random;

    public a(float seed) {
        random = new java.util.Random(Float.floatToIntBits(seed));
    }

    /** The next number in [0, 1). */
    public float c() {
        return random.nextFloat();
    }
}
