package rs.lib.mp.color

object ColorUtil {
    /** Channel-wise product of two rgb colours. */
    @JvmStatic
    fun multiply(a: Int, b: Int): Int {
        val r = (a shr 16 and 0xff) * (b shr 16 and 0xff) / 255
        val g = (a shr 8 and 0xff) * (b shr 8 and 0xff) / 255
        val bl = (a and 0xff) * (b and 0xff) / 255
        return (r shl 16) or (g shl 8) or bl
    }

    /** The rgb colour [t] of the way from [a] to [b]. */
    @JvmStatic
    fun mix(a: Int, b: Int, t: Float): Int {
        fun ch(s: Int) = ((a shr s and 0xff) + ((b shr s and 0xff) - (a shr s and 0xff)) * t).toInt() and 0xff
        return (ch(16) shl 16) or (ch(8) shl 8) or ch(0)
    }

    /** Writes rgb (0-1) and [alpha] into the first four floats of [v]. */
    @JvmStatic
    fun toVector(v: FloatArray, rgb: Int, alpha: Float) {
        v[0] = (rgb shr 16 and 0xff) / 255f
        v[1] = (rgb shr 8 and 0xff) / 255f
        v[2] = (rgb and 0xff) / 255f
        v[3] = alpha
    }

    /**
     * Fills the 4x5 colour matrix [ct]: colours are lit by [light] and then covered by the argb [cover]
     * (its alpha is how much), the cover taken [weight] times (0 none, 1 full).
     */
    @JvmStatic
    fun lightAndCover(ct: FloatArray, light: Int, cover: Int, weight: Float) {
        val a = (cover ushr 24) / 255f * weight
        ct.fill(0f)
        ct[0] = (light shr 16 and 0xff) / 255f * (1 - a)
        ct[6] = (light shr 8 and 0xff) / 255f * (1 - a)
        ct[12] = (light and 0xff) / 255f * (1 - a)
        ct[18] = 1f
        ct[4] = (cover shr 16 and 0xff) / 255f * a
        ct[9] = (cover shr 8 and 0xff) / 255f * a
        ct[14] = (cover and 0xff) / 255f * a
    }
}
