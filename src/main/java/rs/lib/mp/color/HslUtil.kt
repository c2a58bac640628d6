/*
 * Converts between packed 0xRRGGBB integers and Hsl with every component in 0..1. rgbToHsl fills a
 * caller's Hsl, and hslToRgb builds each channel from the hue shifted by a third.
 */
package rs.lib.mp.color

object HslUtil {
    @JvmStatic
    fun rgbToHsl(rgb: Int, out: Hsl) {
        val r = (rgb shr 16 and 0xff) / 255f
        val g = (rgb shr 8 and 0xff) / 255f
        val b = (rgb and 0xff) / 255f
        val max = maxOf(r, g, b)
        val min = minOf(r, g, b)
        val l = (max + min) / 2
        out.lightness = l
        if (max == min) {
            out.hue = 0f; out.saturation = 0f
            return
        }
        val d = max - min
        // For pure red, max is 1, min is 0 and l is 0.5, so s = 1 / (1 + 0) = 1.
        out.saturation = if (l > 0.5f) d / (2 - max - min) else d / (max + min)
        out.hue = when (max) {
            // Hue is counted in sixths of the circle, and adding 6 keeps red-led hues with g < b
            // positive before the division by 6.
            r -> (g - b) / d + (if (g < b) 6 else 0)
            g -> (b - r) / d + 2
            else -> (r - g) / d + 4
        } / 6
    }

    @JvmStatic
    fun hslToRgb(hsl: Hsl): Int {
        val l = hsl.lightness
        val s = hsl.saturation
        if (s == 0f) {
            val v = (l * 255).toInt()
            return (v shl 16) or (v shl 8) or v
        }
        val q = if (l < 0.5f) l * (1 + s) else l + s - l * s
        val p = 2 * l - q
        fun hue(t0: Float): Int {
            var t = t0
            if (t < 0) t += 1
            if (t > 1) t -= 1
            val v = when {
                t < 1f / 6 -> p + (q - p) * 6 * t
                t < 0.5f -> q
                t < 2f / 3 -> p + (q - p) * (2f / 3 - t) * 6
                else -> p
            }
            return (v * 255 + 0.5f).toInt().coerceIn(0, 255)
        }
        // Red reads the hue a third ahead and blue a third behind, and hue() wraps t back into
        // 0..1.
        return (hue(hsl.hue + 1f / 3) shl 16) or (hue(hsl.hue) shl 8) or hue(hsl.hue - 1f / 3)
    }
}
