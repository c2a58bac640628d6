/*
 * Float helpers. smoothStep eases 0..1 with zero slope at both ends, e.g. 0.25 gives 0.15625.
 */
package rs.lib.mp.android.gl

object MathUtils {
    /** Hermite smoothing of x in 0..1. */
    @JvmStatic
    fun smoothStep(x: Float): Float = x * x * (3f - 2f * x)

    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float): Float = if (value < min) min else if (value > max) max else value

    @JvmStatic
    fun mix(a: Float, b: Float, t: Float): Float = a + (b - a) * t
}
