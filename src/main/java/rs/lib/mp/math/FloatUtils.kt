package rs.lib.mp.math

object FloatUtils {
    /** Equal values, or both NaN. */
    @JvmStatic
    fun isEqual(a: Float, b: Float): Boolean = a == b || (a.isNaN() && b.isNaN())
}
