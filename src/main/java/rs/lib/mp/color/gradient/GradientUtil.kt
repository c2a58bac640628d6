/*
 * Samples a sorted list of stops. Positions before the first stop or past the last take that
 * stop's values, and positions between two stops mix linearly. An empty list throws from first().
 */
package rs.lib.mp.color.gradient

import rs.lib.mp.color.AlphaColor
import rs.lib.mp.color.ColorUtil

object GradientUtil {
    /** Writes the colour and alpha of [stops] (sorted by ratio) at [position] (0-255) into [out]. */
    @JvmStatic
    fun sample(stops: List<DrawGradientData>, position: Float, out: AlphaColor) {
        val first = stops.first()
        if (position <= first.ratio) {
            out.color = first.color; out.alpha = first.alpha
            return
        }
        for (i in 1 until stops.size) {
            val a = stops[i - 1]
            val b = stops[i]
            if (position <= b.ratio) {
                // Equal ratios would divide by zero, so the later stop is taken. Stops at 0 and
                // 200 with position 50 give t 0.25.
                val t = if (b.ratio == a.ratio) 1f else (position - a.ratio) / (b.ratio - a.ratio)
                out.color = ColorUtil.mix(a.color, b.color, t)
                out.alpha = a.alpha + (b.alpha - a.alpha) * t
                return
            }
        }
        val last = stops.last()
        out.color = last.color; out.alpha = last.alpha
    }
}
