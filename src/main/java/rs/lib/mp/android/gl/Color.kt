package rs.lib.mp.android.gl

/**
 * An RGB colour with components in 0..1.
 */
class Color(@JvmField var r: Float, @JvmField var g: Float, @JvmField var b: Float) {
    /** From a 0xRRGGBB integer; the alpha byte is ignored. */
    constructor(rgb: Int) : this(((rgb shr 16) and 0xFF) / 255f, ((rgb shr 8) and 0xFF) / 255f, (rgb and 0xFF) / 255f)

    fun multiply(c: Color) = Color(r * c.r, g * c.g, b * c.b)

    fun scale(s: Float) = Color(r * s, g * s, b * s)

    fun add(c: Color) = Color(r + c.r, g + c.g, b + c.b)
}
