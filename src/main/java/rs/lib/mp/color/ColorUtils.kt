package rs.lib.mp.color

/** Colour matrices (4x5, rows r, g, b, a; the fifth column is the offset) of the display tree. */
object ColorUtils {
    @JvmStatic
    fun identityMatrix(): FloatArray {
        val m = FloatArray(20)
        m[0] = 1f; m[6] = 1f; m[12] = 1f; m[18] = 1f
        return m
    }

    /** Makes [m] multiply the colours by the rgb [color] and the alpha by [alpha]. */
    @JvmStatic
    fun setTint(m: FloatArray, color: Int, alpha: Float) {
        m.fill(0f)
        m[0] = (color shr 16 and 0xff) / 255f
        m[6] = (color shr 8 and 0xff) / 255f
        m[12] = (color and 0xff) / 255f
        m[18] = alpha
    }
}
