/*
 * Holds the eight hill distances, nearest first; getHeights returns the same array on every call.
 */
package app.landscape2;

public final class HillHeights {
    private static final float[] heights;

    public static final float[] getHeights() {
        return heights;
    }

    static {
        heights = new float[]{2000.0F, 2000.0F, 2500.0F, 4000.0F, 4000.0F, 6000.0F, 6000.0F, 10000.0F};
    }
}
